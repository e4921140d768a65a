/*
 * Fetches one repair record by id and fills read-only fields for plate, total price, completion
 * state, remark and creation time. It then splits the record's comma-separated picture ids into a
 * four-column thumbnail grid. The array field ties the grid to the image browser: onBindData reads
 * the id for each position, and a tap passes the whole array with the tapped position. When the
 * intent has no extras, nothing is requested.
 */
package com.ralrarix.android.carmanage.app.CarRepair.UI;

import android.graphics.Color;
import android.os.Bundle;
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
import com.ralrarix.android.carmanage.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

/**
 * 维修记录详情: one repair record, fetched by the "id" extra and shown read-only, with its photos
 * in a grid.
 */
@ContentView(R.layout.activity_repair_detail)
public class RepairDetailActivity extends MilanixActivity implements UITableViewDelegate
{

    @ViewInject(R.id.car_num)
    private TextView car_num;
    @ViewInject(R.id.price)
    private TextView price;
    @ViewInject(R.id.state)
    private TextView state;
    @ViewInject(R.id.remark)
    private TextView remark;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Picture ids from the latest response; the grid and the image browser both index into it.
     */
    private JSONArray array;

    @Override
    protected void initView()
    {
        // Four pictures per row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            getData(bundle.getString("id"));
        }
    }

    /**
     * Success fills every field from the parsed object and rebuilds array before handing it to the
     * grid, so a later call replaces the grid rather than appending to it.
     */
    private void getData(String id)
    {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpHelper.post(this, UrlConfig.REPAIR_RECORD_DETAIL, para, new HttpHelper.Ok()
        {
            @Override
            public void success(String str)
            {
                JSONObject object = JSON.parseObject(str);
                // The plate comes with the record's vehicle, as in the history list.
                JSONObject vehicle = object.getJSONObject("vehicle");
                // Falls back to a top-level plateNumber when the record has no vehicle object.
                car_num.setText(vehicle != null ? vehicle.getString("plateNumber") : object.getString("plateNumber"));
                price.setText(object.getString("totalPrice"));
                // getIntValue reads a missing or null isComplete as 0, so such records show as not
                // repaired in red; only exactly 1 shows as completed in grey.
                if (object.getIntValue("isComplete") == 1)
                {
                    state.setText("维修完成");
                    state.setTextColor(Color.parseColor("#666666"));
                } else
                {
                    state.setText("未修好");
                    state.setTextColor(Color.parseColor("#ff1c1c"));
                }
                remark.setText(object.getString("remark"));
                date.setText(object.getString("createTime"));

                // The record keeps its photos as comma-separated ids, as the add screen sent them.
                array = new JSONArray();
                String pictures = object.getString("pictures");
                // An empty or missing pictures value leaves the grid empty instead of producing
                // one blank id.
                if (!StringUtils.isEmpty(pictures))
                {
                    // Example: "p1,p2,p3" yields three grid cells, p1 to p3, in that order.
                    for (String picture : pictures.split(","))
                    {
                        array.add(picture);
                    }
                }
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String str)
            {

            }
        });
    }

    @Override
    protected void initEvent()
    {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object)
    {

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with a null parent, so the inflater does not apply the layout params of the
        // cell's XML root.
        View view = LayoutInflater.from(this).inflate(R.layout.item_pic, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int position)
    {
        ViewHolder holder = (ViewHolder) hoderView;
        // Each grid entry is a plain id string, so toString gives the id that is appended to the
        // image base URL.
        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + array.get(position).toString());
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                // Passing the whole list plus the tapped position lets the browser page through
                // every photo, starting at the tapped one. image_album is not the photo type, so
                // the browser takes its list branch.
                bundle.putSerializable("images", array);
                bundle.putInt("position", position);
                bundle.putString("image_type", "image_album");
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });
    }

    /**
     * Holds one thumbnail; its own click handlers are empty, and the tap listener comes from
     * onBindData.
     */
    private class ViewHolder extends BaseViewHolder
    {
        private ImageView pic;

        public ViewHolder(View itemView)
        {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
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
