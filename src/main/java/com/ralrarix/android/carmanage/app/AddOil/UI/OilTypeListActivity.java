/*
 * Loads the oil-grade entries from the dictionary service and shows them as a one-column list.
 * Tapping a row returns its name and id to the caller as a result and closes the screen. The
 * response array is kept in a field so that onBindData can read the row for each position; the
 * list delegate asks this activity for both holders and bindings.
 */
package com.ralrarix.android.carmanage.app.AddOil.UI;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.UrlConfig;

/**
 * 油品类型: the oil grades of the dictionary. A tap hands the grade back to the caller with
 * "type" "oil", "name" and "id".
 */
@ContentView(R.layout.activity_oil_type_list)
public class OilTypeListActivity extends MilanixActivity implements UITableViewDelegate
{

    /**
     * The dictionary type code of the oil grades.
     */
    public static final String OIL_TYPE_CODE = "oilType";

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Null until the request succeeds; the list receives its data source only at that point, and
     * rows are bound from this same array by position.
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
        para.addBodyParameter("typeCode", OIL_TYPE_CODE);
        // Posts typeCode=oilType. On success the body is parsed as a JSON array and handed to the
        // list; the complete callback does nothing here.
        HttpHelper.post(this, UrlConfig.GET_DIC, para, new HttpHelper.Ok()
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
        // Inflated with a null parent, so the inflater does not apply the layout params of the
        // row's XML root.
        View view = LayoutInflater.from(this).inflate(R.layout.item_oil_type, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position)
    {
        ViewHolder holder = (ViewHolder) hoderView;
        // Each entry must be a JSON object carrying itemName and id.
        final JSONObject object = (JSONObject) array.get(position);
        holder.name.setText(object.getString("itemName"));
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns RESULT_OK with type oil, name and id; the car picker uses the same three
                // keys with type car.
                Intent intent = new Intent();
                intent.putExtra("type", "oil");
                intent.putExtra("name", object.getString("itemName"));
                intent.putExtra("id", object.getString("id"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private class ViewHolder extends BaseViewHolder
    {
        private TextView name;

        public ViewHolder(View itemView)
        {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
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
