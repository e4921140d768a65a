/*
 * Lets a driver pick a car, view its licence details and pictures, and submit a request to bind to
 * it. Tapping the car-number row opens UnbindCarListActivity; onActivityResult takes back the
 * chosen car's "name" and "id", stores the id and calls getData. getData posts that id to
 * GET_CAR_INFO and fills the licence number, both licence images and the picture grid. onCommit
 * posts the same id to BIND_CAR. Picture ids in carArray and the two licence image paths are
 * shared fields, later read by the click handlers that open ImageBrowserActivity.
 */
package com.ralrarix.android.carmanage.app.CarManage.UI.Driver;

import android.content.Intent;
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
import com.milanix.android.asukaandroid.view.annotation.Event;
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

@ContentView(R.layout.activity_driver_add_car)
public class AddCarActivity extends MilanixActivity implements UITableViewDelegate {

    @ViewInject(R.id.car_num)
    private TextView car_num;
    @ViewInject(R.id.car_recyclerView)
    private RecyclerView car_recyclerView;
    /**
     * Holds picture ids, not full URLs. The same list instance is the grid's data source and the
     * "images" extra passed to the browser.
     */
    private List<String> carArray;
    @ViewInject(R.id.xsz_num)
    private TextView xsz_num;
    @ViewInject(R.id.xsz_positive)
    private ImageView xsz_positive;
    @ViewInject(R.id.xsz_impositive)
    private ImageView xsz_impositive;
    /**
     * Stays null until a car comes back from the picker; getData and onCommit both send it.
     */
    private String id;
    @ViewInject(R.id.ll_car)
    private LinearLayout ll_car;
    /**
     * Set only in a successful getData and read by the tap handlers, so before a load they are
     * null.
     */
    private String strXszPositive;
    private String strXszImpositive;

    @Override
    protected void initView() {
        carArray = new ArrayList<>();
        // Four columns per row in the picture grid.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4);
        car_recyclerView.getRecyclerView().setLayoutManager(manager);
        car_recyclerView.setDelegate(this);
        // Registers the empty list so the grid shows nothing until a car's details load.
        car_recyclerView.setDataSource(carArray);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String observer, JSONObject jsonObject) {

    }

    /**
     * Only called from onActivityResult, once id holds the chosen car.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpHelper.post(this, UrlConfig.GET_CAR_INFO, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                JSONObject object = JSON.parseObject(str);
                // The car section is shown only here, which is why onActivityResult checks its
                // visibility to tell whether a load has succeeded.
                ll_car.setVisibility(View.VISIBLE);
                xsz_num.setText(object.getString("licenseNumber"));
                strXszPositive = object.getString("licenseNumberFace");
                ImageUtil.ShowIamge(xsz_positive, UrlConfig.BASE_IMAGE_URL + strXszPositive);
                strXszImpositive = object.getString("licenseNumberBack");
                ImageUtil.ShowIamge(xsz_impositive, UrlConfig.BASE_IMAGE_URL + strXszImpositive);
                JSONArray array = object.getJSONArray("pictureList");
                // Cleared before refilling, so picking a second car replaces the first car's
                // pictures instead of adding to them.
                carArray.clear();
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject jsonObject = (JSONObject) array.get(i);
                        carArray.add(jsonObject.getString("id"));
                    }
                }
                // Passes the list again so the grid refreshes with the new ids.
                car_recyclerView.setDataSource(carArray);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Event(R.id.ll_car_num)
    private void onCarNum(View view) {
        // The picker returns its choice through onActivityResult.
        startActivityForResult(UnbindCarListActivity.class, "车辆列表", null);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_pic, null, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        // The image URL is BASE_IMAGE_URL followed by the picture id at this position.
        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + carArray.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The position is captured when the row is bound, so the browser opens at the
                // tapped picture within the full list.
                bundle.putInt("position", position);
                bundle.putSerializable("images", (Serializable) carArray);
                bundle.putString("image_type", "image_album");
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });
    }

    @Event(R.id.xsz_positive)
    private void onXszPositive(View view) {
        Bundle bundle = new Bundle();
        // Sends one path rather than a list, so the browser is told "image_photo" instead of
        // "image_album".
        bundle.putString("path", strXszPositive);
        bundle.putString("image_type", "image_photo");
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    @Event(R.id.xsz_impositive)
    private void onXszImpositive(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("path", strXszImpositive);
        bundle.putString("image_type", "image_photo");
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    private class ViewHolder extends BaseViewHolder {

        private ImageView pic;

        public ViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one with no data leaves the current car and its details unchanged.
        if (resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The name is updated even when the same car is chosen again and no reload
                // follows.
                car_num.setText(bundle.getString("name"));
                // Details are reloaded when a different car is chosen, or when the last load
                // failed and the car section is still hidden. The returned bundle must contain
                // "id", or this comparison throws.
                if (!bundle.getString("id").equals(id) || ll_car.getVisibility() != View.VISIBLE) {
                    id = bundle.getString("id");
                    getData();
                }
            }
        }
    }

    @Event(R.id.commit)
    private void onCommit(View view) {
        // Until a car has been chosen, only a warning is shown and nothing is sent.
        if (StringUtils.isEmpty(id)) {
            showWarning("请选择车辆");
        } else {
            EGRequestParams para = new EGRequestParams();
            // The server key here is "vehicleId", while GET_CAR_INFO uses "id" for the same value.
            para.addBodyParameter("vehicleId", id);
            HttpHelper.post(this, UrlConfig.BIND_CAR, para, new HttpHelper.Ok() {
                @Override
                public void success(String str) {
                    // The message names the car from car_num and says the request awaits
                    // administrator review. The screen then closes.
                    showSuccess("已申请"+car_num.getText()+"，请等待管理员审核");
                    finish();
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }
}
