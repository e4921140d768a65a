/*
 * Shows one accident record, fetched by the "id" in the intent extras, as text fields plus a
 * four-column grid of picture tiles. initView reads the id and posts the request. The success
 * callback parses the reply, fills every field and stores the picture names in array before
 * handing them to the grid. The grid then calls getItemViewHolder and onBindData, which read array
 * by position. Tapping a tile opens the image browser on the whole list at that tile's position.
 */
package com.ralrarix.android.carmanage.app.CarAccident.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

@ContentView(R.layout.activity_accident_detail)
public class AccidentDetailActivity extends MilanixActivity implements UITableViewDelegate {

    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.describe)
    private TextView describe;
    @ViewInject(R.id.fixedLossPerson)
    private TextView fixedLossPerson;
    @ViewInject(R.id.result)
    private TextView result;
    @ViewInject(R.id.apply_time)
    private TextView apply_time;
    @ViewInject(R.id.remark)
    private TextView remark;
    @ViewInject(R.id.car_num)
    private TextView car_num;
    @ViewInject(R.id.driver)
    private TextView driver;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.duty)
    private TextView duty;
    @ViewInject(R.id.car_switch)
    private TextView car_switch;
    @ViewInject(R.id.bruise_switch)
    private TextView bruise_switch;
    @ViewInject(R.id.money)
    private TextView money;
    @ViewInject(R.id.ll_money)
    private LinearLayout ll_money;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Picture names from the last successful reply. It is shared by onBindData, which reads one
     * name per position, and by the tile click, which passes the whole array on. It stays null
     * until a reply has arrived.
     */
    private JSONArray array;

    @Override
    protected void initView() {
        // Without extras no request is sent, so the fields keep their layout defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String id = bundle.getString("id");
            getData(id);
        }
        // A grid with four picture tiles per row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);
    }

    private void getData(String id) {
        EGRequestParams para = new EGRequestParams();
        // The server looks the record up by this single "id" body parameter.
        para.addBodyParameter("id", id);
        HttpHelper.post(this, UrlConfig.ACCIDENT_DETAIL, para, new HttpHelper.Ok() {


            @Override
            public void success(String str) {
                JSONObject object = JSON.parseObject(str);

                car_num.setText(object.getString("plateNumber"));
                driver.setText(object.getString("driverName"));
                date.setText(object.getString("happenTime"));
                address.setText(object.getString("happenPlace"));
                describe.setText(object.getString("content"));

                // The server sends picture names comma-separated. split drops trailing empty
                // pieces, so "a,b," gives two tiles; no pictures (missing or empty) give none.
                String strPictures = object.getString("pictures");
                // Each name becomes one grid entry, in the order the server listed them.
                String[] pictures = StringUtils.isEmpty(strPictures) ? new String[0] : strPictures.split(",");
                array = new JSONArray();
                for (int i = 0; i < pictures.length; i++) {
                    array.add(pictures[i]);
                }
                recyclerView.setDataSource(array);
                fixedLossPerson.setText(object.getString("fixedLossPerson"));
                result.setText(object.getString("result"));
                apply_time.setText(object.getString("applyTime"));
                remark.setText(object.getString("remark"));

                // getIntValue yields 0 when "ratio" is absent, which gives the no-fault label.
                // Tracing values: 0 keeps the amount row as the layout left it; 30 picks the minor
                // label; 70 the major label; 100 or more the full-responsibility label. A negative
                // value lands in the under-50 branch. Every non-zero branch reveals ll_money and
                // shows "amount"; nothing here hides the row again.
                int ratio = object.getIntValue("ratio");
                if (ratio == 0) {
                    duty.setText("无责");
                } else if (ratio < 50) {
                    duty.setText("次要责任");
                    ll_money.setVisibility(View.VISIBLE);
                    money.setText(object.getString("amount"));
                } else if (ratio < 100) {
                    duty.setText("主要责任");
                    ll_money.setVisibility(View.VISIBLE);
                    money.setText(object.getString("amount"));
                } else {
                    duty.setText("全责");
                    ll_money.setVisibility(View.VISIBLE);
                    money.setText(object.getString("amount"));
                }

                // Only an exact 1 shows the yes text, so a missing field (read as 0) or any other
                // number shows no.
                car_switch.setText(object.getIntValue("isVehicle") == 1 ? "是" : "否");
                bruise_switch.setText(object.getIntValue("isCasualties") == 1 ? "是" : "否");
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Each tile is inflated from item_pic and wrapped in the holder below, which finds its
        // ImageView once.
        View view = LayoutInflater.from(this).inflate(R.layout.item_pic, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {
        final ViewHolder holder = (ViewHolder) hoderView;
        // The tile URL is BASE_IMAGE_URL with the picture name appended as-is, with no separator
        // added.
        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + array.get(position).toString());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The full name list travels with the tapped position, so the browser opens on
                // this picture and can page to the others in album mode.
                bundle.putSerializable("images", array);
                bundle.putInt("position", position);
                bundle.putString("image_type", "image_album");
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });
    }

    /**
     * Caches the tile's ImageView. Its own click and long-click hooks do nothing, because taps go
     * through the listener set in onBindData.
     */
    private class ViewHolder extends BaseViewHolder {
        private ImageView pic;

        public ViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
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
