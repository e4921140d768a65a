/*
 * Lists the repair records of one repair application, whose id arrives as "id" and is sent as
 * repairApplyId, one record per row. Each row first shows the plate and picture passed in the
 * intent. The record's vehicle object overrides them when present, and the row adds the record
 * date and completion state. Tapping a row opens RepairDetailActivity with the record's own id.
 * Users with roleType 2 get an add item that opens RepairAddActivity. It is shown only while no
 * records exist or the first record is unfinished, so the menu is rebuilt after every load.
 */
package com.ralrarix.android.carmanage.app.CarRepair.UI;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

/**
 * 维修历史列表
 */
@ContentView(R.layout.comm_recycleview)
public class RepairHistoryListActivity extends MilanixActivity implements UITableViewDelegate {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Repair application id, not a record id.
     */
    private String id;
    private String carNum;
    /**
     * Picture id appended to BASE_IMAGE_URL as each row's fallback thumbnail; it may be null.
     */
    private String image;

    private JSONArray array;

    @Override
    protected void initView() {
        // Single column, so the grid manager acts as a vertical list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            carNum = bundle.getString("carNum");
            image = bundle.getString("image");
            getData();
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {
        // Reloads when the object's "type" field equals "update"; the type argument is not
        // examined.
        if ("update".equals(object.getString("type"))) {
            getData();
        }
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("repairApplyId", id);
        HttpHelper.post(this, UrlConfig.REPAIR_RECORD_LIST, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                // The whole list comes in one reply and replaces array; there is no paging here.
                array = JSON.parseArray(str);
                recyclerView.setDataSource(array);
                invalidateOptionsMenu();
            }

            @Override
            public void complete(String str) {

            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before the first reply array is null, so a roleType 2 user sees the add item at once
        // through the else branch.
        if (PreferencesUtil.getInstatnce(this).getUser().getIntValue("roleType") == 2) {
            if (array != null && array.size() > 0) {
                // Only the first record decides. A first record with isComplete 0 shows the item,
                // and one with isComplete 1 hides it, whatever the later records hold.
                JSONObject object = (JSONObject) array.get(0);
                if (object.getIntValue("isComplete") == 0) {
                    getMenuInflater().inflate(R.menu.menu_add, menu);
                }
            } else {
                getMenuInflater().inflate(R.menu.menu_add, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tb_add:
                Bundle bundle = new Bundle();
                bundle.putString("carNum", carNum);
                bundle.putString("id", id);
                startActivity(RepairAddActivity.class, "添加维修记录", bundle);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_repair, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        final JSONObject object = (JSONObject) array.get(position);
        // Defaults from the intent extras; the vehicle block below may replace them.
        holder.carNum.setText(carNum);
        holder.date.setText(object.getString("createTime"));
        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + image);
        // Values other than 0 and 1 leave the state view unchanged.
        switch (object.getIntValue("isComplete")) {
            case 0:
                holder.state.setText("未修好");
                holder.state.setTextColor(Color.parseColor("#ff1c1c"));
                break;
            case 1:
                holder.state.setText("维修完成");
                holder.state.setTextColor(Color.parseColor("#666666"));
                break;
        }
        // A nested vehicle overrides the plate. Its first picture, if any, overrides the
        // thumbnail.
        JSONObject vehicle = object.getJSONObject("vehicle");
        if (vehicle != null) {
            holder.carNum.setText(vehicle.getString("plateNumber"));
            JSONArray pictureList = vehicle.getJSONArray("pictureList");
            if (pictureList != null && pictureList.size() > 0) {
                JSONObject pic = (JSONObject) pictureList.get(0);
                ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + pic.getString("id"));
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Opens the detail of this record, not of the application.
                bundle.putString("id", object.getString("id"));
                startActivity(RepairDetailActivity.class, "维修记录详情", bundle);
            }
        });
    }

    private class ViewHolder extends BaseViewHolder {
        private ImageView pic;
        private TextView state;
        private TextView date;
        private TextView carNum;

        public ViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            state = (TextView) itemView.findViewById(R.id.state);
            date = (TextView) itemView.findViewById(R.id.date);
            carNum = (TextView) itemView.findViewById(R.id.car_num);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
