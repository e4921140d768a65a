/*
 * Fetches the cars available for binding and shows each as a plate number with an optional
 * thumbnail in a one-column list. The request carries no body parameters. The parsed array is kept
 * in a field and read by position in onBindData, which also wires each row's tap to return that
 * car and finish. Row handling and result keys match the oil-grade picker; only the type value and
 * the fields read differ.
 */
package com.ralrarix.android.carmanage.app.CarManage.UI.Driver;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

/**
 * 车辆列表: the cars of the driver's department that he may apply to bind (the server knows him
 * by his token). A tap hands the car back to the add-car screen with "type" "car", "name" (the
 * plate) and "id" (the vehicle id).
 */
@ContentView(R.layout.activity_unbind_car_list)
public class UnbindCarListActivity extends MilanixActivity implements UITableViewDelegate
{

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Set only in the success callback; rows are bound from it by position.
     */
    private JSONArray array;

    @Override
    protected void initView()
    {
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        getData();
    }

    @Override
    protected void initEvent()
    {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object)
    {

    }

    private void getData()
    {
        EGRequestParams para = new EGRequestParams();
        // On success the response body is parsed as a JSON array and becomes the list's data
        // source; the complete callback does nothing here.
        HttpHelper.post(this, UrlConfig.GET_BIND_CAR, para, new HttpHelper.Ok()
        {
            @Override
            public void success(String str)
            {
                array = JSON.parseArray(str);
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String str)
            {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with a null parent, so the inflater does not apply the layout params of the XML
        // root.
        View view = LayoutInflater.from(this).inflate(R.layout.item_unbind_car, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position)
    {
        ViewHolder holder = (ViewHolder) hoderView;
        final JSONObject object = (JSONObject) array.get(position);
        holder.carNum.setText(object.getString("plateNumber"));
        // The thumbnail is the first of the car's comma-separated picture ids, when it has any.
        String pictures = object.getString("pictures");
        if (!StringUtils.isEmpty(pictures))
        {
            // Example: pictures "a1,b2" shows a1; a value with no comma shows the whole value.
            ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + pictures.split(",")[0]);
        }
        // The listener captures this row's object and is replaced on every bind, so a recycled
        // holder always returns the car it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("type", "car");
                intent.putExtra("name", object.getString("plateNumber"));
                intent.putExtra("id", object.getString("id"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Holds the thumbnail and plate views; its own click handlers do nothing, so taps are handled
     * only by the listener set in onBindData.
     */
    private class ViewHolder extends BaseViewHolder
    {
        private ImageView pic;
        private TextView carNum;

        public ViewHolder(View itemView)
        {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            carNum = (TextView) itemView.findViewById(R.id.car_num);
        }

        @Override
        public void onClick(View view)
        {

        }

        @Override
        public boolean onLongClick(View view)
        {
            return false;
        }
    }
}
