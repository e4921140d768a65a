/*
 * Shows one refuelling record. initView reads the record id from the intent extras and passes it
 * to getData. getData posts the id to the oil-info endpoint, and its success callback fills the
 * text fields and both picture lists. initView also sets up two four-column picture grids, each
 * backed by its own list, beforeList and afterList. Tapping a tile opens the image browser with
 * that grid's whole list and the tapped position.
 */
package com.ralrarix.android.carmanage.app.AddOil.UI;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 加油详情
 */
@ContentView(R.layout.activity_oil_detail)
public class AddOilDetailActivity extends MilanixActivity {
    @ViewInject(R.id.car_num)
    private TextView car_num;
    @ViewInject(R.id.drive_distance)
    private TextView drive_distance;
    @ViewInject(R.id.distance)
    private TextView distance;
    @ViewInject(R.id.oil)
    private TextView oil;
    @ViewInject(R.id.unit_price)
    private TextView unit_price;
    @ViewInject(R.id.money)
    private TextView money;
    @ViewInject(R.id.oil_capacity)
    private TextView oil_capacity;
    @ViewInject(R.id.oil_station)
    private TextView oil_station;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.before_recyclerView)
    private RecyclerView before_recyclerView;
    @ViewInject(R.id.after_recyclerView)
    private RecyclerView after_recyclerView;
    @ViewInject(R.id.after_distance)
    private TextView after_distance;
    /**
     * Holds the "id" of each entry in the reply's pictureList. A tile's image URL is
     * BASE_IMAGE_URL followed by that id.
     */
    private List<String> beforeList;
    /**
     * Holds the pieces of the reply's comma-separated gonePictures string, used the same way as
     * beforeList entries.
     */
    private List<String> afterList;

    @Override
    protected void initView() {
        // Without extras no request is sent, so the text fields keep their layout values and both
        // grids stay empty.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            String id=bundle.getString("id");
            getData(id);
        }
        initBeforeRecyclerView();
        initAfterRectclerView();
    }

    /**
     * 初始化加油前图片
     */
    private void initBeforeRecyclerView() {
        // The list object created here is the one the success callback fills and the one passed to
        // setDataSource.
        beforeList=new ArrayList<>();
        // Span count 4 puts four thumbnails in each row of the grid.
        before_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        before_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                // Inflated without attaching to parent; the grid adds the view itself.
                View view= LayoutInflater.from(AddOilDetailActivity.this).inflate(R.layout.item_pic,null,false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, final int position) {
                ViewHolder holder=(ViewHolder)hoderView;
                // The image URL is built by concatenation, so an id "p1" loads BASE_IMAGE_URL +
                // "p1".
                ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL+beforeList.get(position));
                holder.pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The cast works because beforeList is an ArrayList, which is
                        // Serializable. The browser gets the whole list so it can page through
                        // every before-refuel picture.
                        bundle.putSerializable("images", (Serializable) beforeList);
                        // position is captured when the tile is bound, so the browser opens at the
                        // tapped picture.
                        bundle.putInt("position", position);
                        bundle.putString("image_type", "image_album");
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });
    }

    /**
     * 初始化加油后图片
     */
    private void initAfterRectclerView(){
        afterList=new ArrayList<>();
        after_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        after_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view= LayoutInflater.from(AddOilDetailActivity.this).inflate(R.layout.item_pic,null,false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, final int position) {
                ViewHolder holder=(ViewHolder)hoderView;
                // Same URL rule as the before grid, applied to an entry split from gonePictures.
                ImageUtil.ShowIamge(holder.pic,UrlConfig.BASE_IMAGE_URL+afterList.get(position));
                holder.pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The browser gets the after list, so paging stays within the after-refuel
                        // pictures.
                        bundle.putSerializable("images", (Serializable) afterList);
                        bundle.putInt("position", position);
                        bundle.putString("image_type", "image_album");
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msg, JSONObject obj) {

    }

    /**
     * 加油信息
     * @param id
     */
    private void getData(String id){
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("id",id);
        HttpHelper.post(this, UrlConfig.OIL_INFO, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                JSONObject object=JSON.parseObject(str);
                car_num.setText(object.getString("plateNumber"));
                // The cast to int drops the fraction, so a surplusMileage of 1234.9 shows as
                // "1234". fastjson's getDoubleValue yields 0 for a missing key, which shows as
                // "0".
                drive_distance.setText(""+(int)object.getDoubleValue("surplusMileage"));
                distance.setText(""+(int)object.getDoubleValue("currentMileage"));
                oil.setText(object.getString("oilCodeName"));
                // Kept as float so decimals show, e.g. 7.25 stays "7.25", unlike the truncated
                // mileage and money fields.
                unit_price.setText(""+(float)object.getDoubleValue("unitPrice"));
                // Truncated like the mileages, so a totalPrice of 300.8 shows "300".
                money.setText(""+(int)object.getDoubleValue("totalPrice"));
                // Oil capacity is shown as the raw string, with no number conversion.
                oil_capacity.setText(object.getString("oilCapacity"));
                oil_station.setText(object.getString("stationName"));
                // The time is read under the key "oliTime", the same key the history list uses.
                date.setText(object.getString("oliTime"));
                after_distance.setText(""+(int)object.getDoubleValue("planMileage"));
                //初始化加油前图片
                JSONArray beforeArray=object.getJSONArray("pictureList");
                // When pictureList is missing, the before grid never gets a data source.
                if(beforeArray!=null){
                    for(int i=0;i<beforeArray.size();i++){
                        // Each element is cast to JSONObject, and only its "id" field is kept.
                        JSONObject beforeObject=(JSONObject)beforeArray.get(i);
                        beforeList.add(beforeObject.getString("id"));
                    }
                    before_recyclerView.setDataSource(beforeList);
                }
                //初始化加油后图片
                // A record without after-refuel pictures (field missing or empty) shows no tile.
                String gone=object.getString("gonePictures");
                // Splitting on commas turns "a1,b2" into two tiles, "a1" and "b2".
                String [] gonePictures=StringUtils.isEmpty(gone)?new String[0]:gone.split(",");
                for(int i=0;i<gonePictures.length;i++){
                    afterList.add(gonePictures[i]);
                }
                // Called even with an empty list, so the after grid always gets a data source once
                // the reply arrives.
                after_recyclerView.setDataSource(afterList);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * 图片项
     */
    private class ViewHolder extends BaseViewHolder {
        /**
         * Thumbnail view looked up once per holder and reused on every bind.
         */
        private ImageView pic;
        public ViewHolder(View itemView) {
            super(itemView);
            pic=(ImageView)itemView.findViewById(R.id.pic);
        }
        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            // Returns false, so a long press is not consumed.
            return false;
        }
    }
}
