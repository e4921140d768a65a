/*
 * Shows one car's details for a driver, works out its binding status, and lets a bound car be
 * unbound. initView reads the car id from the intent extras, sets up a four-column picture grid
 * and calls getData once. getData posts the id to GET_CAR_INFO and fills the plate, licence number
 * and images, pictures and date. It then derives a status label from the top-level "state" and,
 * for state 2, from the nested "vehicleApply" record. That status decides whether the bound
 * employee's details and the unbind button appear. Unbinding goes through a confirmation dialog,
 * then posts the id to UNBIND, broadcasts "update" and closes.
 */
package com.ralrarix.android.carmanage.app.CarManage.UI.Driver;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.carmanage.Dialog.BaseTextDialog;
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
 * 驾驶员的车辆详情
 */

@ContentView(R.layout.activity_car_detail)
public class DriverCarDetailActivity extends MilanixActivity implements UITableViewDelegate {

    @ViewInject(R.id.car_num)
    private TextView car_num;
    @ViewInject(R.id.xsz_num)
    private TextView xsz_num;
    @ViewInject(R.id.xsz_positive)
    private ImageView xsz_positive;
    @ViewInject(R.id.xsz_impositive)
    private ImageView xsz_impositive;
    @ViewInject(R.id.state)
    private TextView state;
    @ViewInject(R.id.ll_reason)
    private LinearLayout ll_reason;
    @ViewInject(R.id.reason)
    private TextView reason;
    @ViewInject(R.id.ll_bind_user)
    private LinearLayout ll_bind_user;
    /**
     * Taken from the launching intent. The same id is sent to both GET_CAR_INFO and UNBIND.
     */
    private String id;
    @ViewInject(R.id.apply_date)
    private TextView apply_date;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Picture ids that become image URLs once BASE_IMAGE_URL is put in front. Shared by the grid
     * and the browser.
     */
    private List<String> picList;
    private String strXszPositive;
    private String strXzsImpositive;
    @ViewInject(R.id.driver_name)
    private TextView driver_name;
    @ViewInject(R.id.driver_tel)
    private TextView driver_tel;
    @ViewInject(R.id.driver_num)
    private TextView driver_num;
    @ViewInject(R.id.driver_positive)
    private ImageView driver_positive;
    @ViewInject(R.id.driver_impositive)
    private ImageView driver_impositive;
    /**
     * Made visible only when the car's state is 4 (bound).
     */
    @ViewInject(R.id.unbind)
    private Button unbind;

    @Override
    protected void initView() {
        // Without extras, id stays null and getData still posts it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        picList = new ArrayList<>();
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4);
        recyclerView.getRecyclerView().setLayoutManager(manager);
        recyclerView.setDelegate(this);
        // The adapter is given picList before loading, so success only has to fill the list and
        // set it again.
        recyclerView.setDataSource(picList);
        getData();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String observer, JSONObject jsonObject) {

    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpHelper.post(this, UrlConfig.GET_CAR_INFO, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                JSONObject object = JSON.parseObject(str);

                car_num.setText(object.getString("plateNumber"));
                xsz_num.setText(object.getString("licenseNumber"));
                strXszPositive = object.getString("licenseNumberFace");
                ImageUtil.ShowIamge(xsz_positive, UrlConfig.BASE_IMAGE_URL + strXszPositive);
                strXzsImpositive = object.getString("licenseNumberBack");
                ImageUtil.ShowIamge(xsz_impositive, UrlConfig.BASE_IMAGE_URL + strXzsImpositive);
                // Shows licenseDate first. If a vehicleApply record is present, its applyTime
                // overwrites this below.
                apply_date.setText(object.getString("licenseDate"));
                JSONArray array = object.getJSONArray("pictureList");
                // Ids are appended without clearing first. getData is called only from initView,
                // so the list starts empty.
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject jsonObject = (JSONObject) array.get(i);
                        picList.add(jsonObject.getString("id"));
                    }
                }
                recyclerView.setDataSource(picList);

                JSONObject vehicleApply = object.getJSONObject("vehicleApply");
                if (vehicleApply != null) {
                    apply_date.setText(vehicleApply.getString("applyTime"));
                }
                // True for top-level states 1, 3 and 4, and for state 2 whose nested apply state
                // is 1 or 3. Only then is the bound-employee section filled.
                Boolean isShowApply = false;
                int iState = object.getIntValue("state");
                // A state not listed here leaves the status text and colour as the layout set
                // them.
                switch (iState) {
                    case 1:
                        state.setText("待审批");
                        state.setTextColor(Color.parseColor("#fe944d"));
                        isShowApply=true;
                        break;
                    // For state 2 the label comes from the apply record. For example, state 2 with
                    // vehicleApply.state 3 shows "驳回" with the approveContent reason and sets
                    // isShowApply. With no apply record it shows "未绑定".
                    case 2:
                        if (vehicleApply == null) {
                            state.setText("未绑定");
                            state.setTextColor(Color.parseColor("#bcbcbc"));
                        } else {
                            int vState = vehicleApply.getIntValue("state");
                            switch (vState) {
                                case 1:
                                    state.setText("待审批");
                                    state.setTextColor(Color.parseColor("#fe944d"));
                                    isShowApply=true;
                                    break;
                                case 2:
                                    state.setText("未绑定");
                                    state.setTextColor(Color.parseColor("#bcbcbc"));
                                    break;
                                case 3:
                                    state.setText("驳回");
                                    state.setTextColor(Color.parseColor("#bcbcbc"));
                                    ll_reason.setVisibility(View.VISIBLE);
                                    reason.setText(vehicleApply.getString("approveContent"));
                                    isShowApply=true;
                                    break;
                            }
                        }
                        break;
                    // Same rejected display as the nested case, but chosen by the top-level state,
                    // with the reason read from vehicleApply.
                    case 3:
                        state.setText("驳回");
                        state.setTextColor(Color.parseColor("#bcbcbc"));
                        ll_reason.setVisibility(View.VISIBLE);
                        reason.setText(vehicleApply.getString("approveContent"));
                        isShowApply=true;
                        break;
                    // The only state that reveals the unbind button, which leads to onUnbind.
                    case 4:
                        isShowApply=true;
                        state.setText("已绑定");
                        state.setTextColor(Color.parseColor("#a7a7a7"));
                        unbind.setVisibility(View.VISIBLE);
                        break;
                    // Disabled. isShowApply stays false, so no employee details are shown.
                    case 9:
                        state.setText("禁用");
                        state.setTextColor(Color.parseColor("#999999"));
                        break;
                }

                if(isShowApply) {
                    JSONObject bindEmployee = object.getJSONObject("bindEmployee");
                    // When bindEmployee is missing, ll_bind_user stays hidden even if the status
                    // called for it.
                    if(bindEmployee!=null) {
                        ll_bind_user.setVisibility(View.VISIBLE);
                        driver_name.setText(bindEmployee.getString("empName"));
                        driver_tel.setText(bindEmployee.getString("mobile"));
                        driver_num.setText(bindEmployee.getString("driverLicenseCode"));
                        // Driver-licence images use the same BASE_IMAGE_URL prefix as the car's
                        // pictures.
                        ImageUtil.ShowIamge(driver_positive, UrlConfig.BASE_IMAGE_URL + bindEmployee.getString("driverLicenseFace"));
                        ImageUtil.ShowIamge(driver_impositive, UrlConfig.BASE_IMAGE_URL + bindEmployee.getString("driverLicenseBack"));
                    }
                }

            }

            @Override
            public void complete(String str) {

            }
        });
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
        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + picList.get(position));
        // The tap is caught on the image itself. It opens the browser on the full list at the
        // position captured when the row was bound.
        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("images", (Serializable) picList);
                bundle.putInt("position", position);
                bundle.putString("image_type", "image_album");
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });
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

    @Event(R.id.xsz_positive)
    private void onXszPositive(View view) {
        Bundle bundle = new Bundle();
        // The path string is stored with putSerializable under "path", alongside the "image_photo"
        // type for a single image.
        bundle.putSerializable("path", strXszPositive);
        bundle.putString("image_type", "image_photo");
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    @Event(R.id.xsz_impositive)
    private void onXszImpositive(View view) {
        Bundle bundle = new Bundle();
        // Path for the back-side licence image, filled in by getData. It is null if the load has
        // not succeeded.
        bundle.putSerializable("path", strXzsImpositive);
        bundle.putString("image_type", "image_photo");
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    @Event(R.id.unbind)
    private void onUnbind(View view) {
        // Declared final so both anonymous listeners can dismiss this dialog.
        final BaseTextDialog dialog = new BaseTextDialog(this, R.style.MyDialog);
        // The confirmation names the car using whatever car_num currently shows.
        dialog.setMessage("确定解除绑定" + car_num.getText().toString() + "吗？");
        dialog.setYesOnclickListener("确定", new BaseTextDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                // The dialog is closed before the request starts. Cancelling only closes it and
                // sends nothing.
                dialog.dismiss();
                unbindCar();
            }
        });
        dialog.setNoOnclickListener("取消", new BaseTextDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void unbindCar() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        // Posts the id as "id", the same key getData uses for GET_CAR_INFO.
        HttpHelper.post(this, UrlConfig.UNBIND, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                showSuccess("解绑成功");
                // Sends an "update" message with an empty payload before closing this screen. This
                // activity's own oberserMsg handles nothing.
                sendObseverMsg("update", new JSONObject());
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });
    }
}
