/*
 * Shows one vehicle's details loaded by the "id" extra, lets the user approve or reject a pending
 * binding application, and opens related record lists or unbinds the vehicle. initView reads the
 * id, wires the picture grid to picList and then calls getData. The GET_CAR_INFO response fills
 * the text and image views and the picture ids, sets recordId from vehicleApply, and runs a state
 * switch that decides which panels appear. pass and nopass send recordId to CHECK_BIND_CAR, so
 * they depend on getData having returned a vehicleApply. Approval and rejection hand the id and
 * new state back through setResult; unbindCar instead sends the vehicle id to UNBIND and
 * broadcasts "update".
 */
package com.ralrarix.android.carmanage.app.CarManage.UI.Manage.UI;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import com.ralrarix.android.carmanage.Dialog.BaseEditDialog;
import com.ralrarix.android.carmanage.Dialog.BaseTextDialog;
import com.ralrarix.android.carmanage.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.AddOil.UI.AddOilListActivity;
import com.ralrarix.android.carmanage.app.CarAccident.UI.AccidentListActivity;
import com.ralrarix.android.carmanage.app.CarPeccancy.UI.PeccancyLisyActivity;
import com.ralrarix.android.carmanage.app.CarRepair.UI.RepairListActivity;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 用户管理的车辆详情
 */
@ContentView(R.layout.activity_car_detail)
public class ManageCarDetailActivity extends MilanixActivity implements UITableViewDelegate {
    /**
     * Vehicle id taken from the launching intent; sent to GET_CAR_INFO and UNBIND and put in the
     * result bundle after a review.
     */
    private String id;
    /**
     * Id of the vehicleApply record from the last GET_CAR_INFO response; it stays null when the
     * response has no vehicleApply.
     */
    private String recordId;
    /**
     * Holds picture ids, not full URLs; each one is prefixed with BASE_IMAGE_URL when drawn, and
     * the same list is handed whole to the image browser.
     */
    private List<String> picList;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.car_num)
    private TextView car_num;
    @ViewInject(R.id.xsz_num)
    private TextView xsz_num;
    @ViewInject(R.id.apply_date)
    private TextView apply_date;
    @ViewInject(R.id.xsz_positive)
    private ImageView xsz_positive;
    @ViewInject(R.id.xsz_impositive)
    private ImageView xsz_impositive;
    /**
     * Relative paths of the license front and back as returned by the server, kept so the click
     * handlers can open them; both are null until getData succeeds.
     */
    private String strXszPositive;
    private String strXzsImpositive;
    @ViewInject(R.id.state)
    private TextView state;
    @ViewInject(R.id.car_message)
    private LinearLayout car_message;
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
    @ViewInject(R.id.ll_reason)
    private LinearLayout ll_reason;
    @ViewInject(R.id.reason)
    private TextView reason;
    @ViewInject(R.id.unbind)
    private Button unbind;
    @ViewInject(R.id.ll_check)
    private LinearLayout ll_check;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @ViewInject(R.id.ll_bind_user)
    private LinearLayout ll_bind_user;

    /**
     * When there are no extras, id stays null and getData still posts it.
     */
    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        picList = new ArrayList<>();
        // Four pictures per row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);
        // The empty list is registered now, so getData can add to this same object and set it
        // again to refresh.
        recyclerView.setDataSource(picList);

        // Users whose stored roleType is 1 never see the bottom action bar.
        if (PreferencesUtil.getInstatnce(this).getUser().getIntValue("roleType") == 1) {
            ll_bottom.setVisibility(View.GONE);
        }
        // Called last, so the list and delegate are in place before the response can arrive.
        getData();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msg, JSONObject jsonObject) {

    }

    /**
     * Every view value on this screen after launch comes from this success callback; panels not
     * named in a switch branch keep the visibility the layout gives them.
     */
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
                apply_date.setText(object.getString("licenseDate"));
                // Each pictureList entry is an object of which only "id" is kept; a missing array
                // leaves the grid empty.
                JSONArray array = object.getJSONArray("pictureList");
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject jsonObject = (JSONObject) array.get(i);
                        picList.add(jsonObject.getString("id"));
                    }
                }
                recyclerView.setDataSource(picList);

                // When an application record exists its applyTime overwrites the licenseDate
                // written above, so apply_date shows the application time, not the license date.
                JSONObject vehicleApply = object.getJSONObject("vehicleApply");
                if (vehicleApply != null) {
                    recordId = vehicleApply.getString("id");
                    apply_date.setText(vehicleApply.getString("applyTime"));
                }
                // Decides whether the bound-employee panel is filled: set by outer states 1, 3 and
                // 4, and by inner states 1 and 3 under outer state 2.
                Boolean isShowApply = false;
                /***
                ****1-待审批，2-按申请记录的状态显示，3-驳回，4-已绑定，9-禁用
                */
                int iState = object.getIntValue("state");
                // getIntValue gives 0 for a missing state, which matches no case and leaves the
                // label as the layout has it.
                switch (iState) {
                    case 1: {
                        state.setText("待审批");
                        state.setTextColor(Color.parseColor("#fe944d"));
                        ll_check.setVisibility(View.VISIBLE);
                        isShowApply = true;
                    }
                    break;
                    case 2: {
                        // With no application record the vehicle is shown as unbound, and this
                        // break leaves the outer switch.
                        if (vehicleApply == null) {
                            state.setText("未绑定");
                            state.setTextColor(Color.parseColor("#bcbcbc"));
                            break;
                        }

                        // Example: outer state 2 with vehicleApply.state 3 shows the rejected
                        // label and approveContent, just like outer state 3; inner values other
                        // than 1, 2 and 3 change nothing.
                        int vState = vehicleApply.getIntValue("state");
                        switch (vState) {
                            case 1: {
                                state.setText("待审批");
                                state.setTextColor(Color.parseColor("#fe944d"));
                                ll_check.setVisibility(View.VISIBLE);
                                isShowApply = true;
                            }
                            break;
                            case 2: {
                                state.setText("未绑定");
                                state.setTextColor(Color.parseColor("#bcbcbc"));
                                ll_check.setVisibility(View.GONE);
                            }
                            break;
                            case 3: {
                                state.setText("驳回");
                                state.setTextColor(Color.parseColor("#bcbcbc"));
                                ll_reason.setVisibility(View.VISIBLE);
                                reason.setText(vehicleApply.getString("approveContent"));
                                isShowApply = true;
                            }
                            break;
                        }
                    }
                    break;
                    case 3: {
                        state.setText("驳回");
                        state.setTextColor(Color.parseColor("#bcbcbc"));
                        ll_reason.setVisibility(View.VISIBLE);
                        // Outer state 3 still shows the reason panel without a vehicleApply, but
                        // its text is then left unset.
                        if (vehicleApply != null) {
                            reason.setText(vehicleApply.getString("approveContent"));
                        }
                        isShowApply = true;
                    }
                    break;
                    // Only this state shows car_message and the unbind button, and onUnbind reads
                    // driver_name, which is filled below because isShowApply is true.
                    case 4: {
                        isShowApply = true;
                        state.setText("已绑定");
                        state.setTextColor(Color.parseColor("#a7a7a7"));
                        car_message.setVisibility(View.VISIBLE);
                        unbind.setVisibility(View.VISIBLE);
                    }
                    break;
                    case 9: {
                        state.setText("禁用");
                        state.setTextColor(Color.parseColor("#999999"));
                    }
                    break;
                }
                // bindEmployee is optional; when it is absent ll_bind_user keeps its layout
                // visibility and the driver fields stay empty.
                if (isShowApply) {
                    JSONObject bindEmployee = object.getJSONObject("bindEmployee");
                    if (bindEmployee != null) {
                        ll_bind_user.setVisibility(View.VISIBLE);
                        driver_name.setText(bindEmployee.getString("empName"));
                        driver_tel.setText(bindEmployee.getString("mobile"));
                        driver_num.setText(bindEmployee.getString("driverLicenseCode"));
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

    /**
     * Inflates item_pic with no parent and wraps it in this class's ViewHolder, which onBindData
     * then casts back.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_pic, null, false);
        return new ViewHolder(view);
    }

    /**
     * The tap opens the browser with the whole picList and the tapped index in "image_album" mode,
     * unlike the license handlers, which pass one "path" in "image_photo" mode.
     */
    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + picList.get(position));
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

    /**
     * Passes the stored relative path, not a full URL; before getData returns it is null.
     */
    @Event(R.id.xsz_positive)
    private void onXszPositive(View view) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("path", strXszPositive);
        bundle.putString("image_type", "image_photo");
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    @Event(R.id.xsz_impositive)
    private void onXszImpositive(View view) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("path", strXzsImpositive);
        bundle.putString("image_type", "image_photo");
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    /**
     * pass runs only after the user confirms, and the dialog is dismissed before the request is
     * sent.
     */
    @Event(R.id.pass)
    private void onPass(View view) {
        final BaseTextDialog dialog = new BaseTextDialog(this, R.style.MyDialog);
        dialog.setMessage("确定审核通过吗？");
        dialog.setTitle("提示");
        dialog.setYesOnclickListener("确定", new BaseTextDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                dialog.dismiss();
                pass();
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

    /**
     * An empty or blank reason keeps the dialog open with a warning; otherwise the trimmed text
     * goes to nopass.
     */
    @Event(R.id.nopass)
    private void onNopass(View view) {
        final BaseEditDialog dialog = new BaseEditDialog(this, R.style.MyDialog);
        dialog.setMessage("请输入不通过理由");
        dialog.setTitle("提示");
        dialog.setYesOnclickListener("确定", new BaseEditDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                String strMessage = dialog.getMessage().toString().trim();
                if (StringUtils.isEmpty(strMessage)) {
                    showWarning("请输入不通过理由");
                } else {
                    dialog.dismiss();
                    nopass(strMessage);
                }
            }
        });
        dialog.setNoOnclickListener("取消", new BaseEditDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Clearing this flag after show lets the input method interact with the dialog's text
        // field.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Posts state "2" for recordId; on success it returns the vehicle id and state 2 with
     * RESULT_OK and closes this screen.
     */
    private void pass() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", recordId);
        para.addBodyParameter("state", "2");
        HttpHelper.post(this, UrlConfig.CHECK_BIND_CAR, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                showSuccess("已通过审核");
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putInt("state", 2);//操作状态
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Same as pass, but with state "3" and the entered reason sent as approveContent.
     */
    private void nopass(String message) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", recordId);
        para.addBodyParameter("state", "3");
        para.addBodyParameter("approveContent", message);
        HttpHelper.post(this, UrlConfig.CHECK_BIND_CAR, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                showSuccess("已不通过审核");
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putInt("state", 3);//操作状态
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Each record-list screen gets the plate number as it now appears in car_num, so before
     * getData succeeds it gets the layout's own text.
     */
    @Event(R.id.oil)
    private void onOil(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("plateNumber", car_num.getText().toString());
        startActivity(AddOilListActivity.class, "加油记录", bundle);
    }

    @Event(R.id.repair)
    private void onRepair(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("plateNumber", car_num.getText().toString());
        startActivity(RepairListActivity.class, "车辆维修", bundle);
    }

    @Event(R.id.peccancy)
    private void onPeccancy(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("plateNumber", car_num.getText().toString());
        startActivity(PeccancyLisyActivity.class, "违章记录", bundle);
    }

    @Event(R.id.accident)
    private void onAccident(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("plateNumber", car_num.getText().toString());
        startActivity(AccidentListActivity.class, "事故列表", bundle);
    }

    /**
     * The confirmation text is built from the shown driver name and plate number.
     */
    @Event(R.id.unbind)
    private void onUnbind(final View view) {
        final BaseTextDialog dialog = new BaseTextDialog(this, R.style.MyDialog);
        dialog.setMessage("确定解除" + driver_name.getText().toString() + "绑定的" + car_num.getText().toString() + "吗？");
        dialog.setYesOnclickListener("确定", new BaseTextDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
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

    /**
     * Sends the vehicle id, not recordId; on success it notifies observers with "update" and an
     * empty object, then finishes without setting a result.
     */
    private void unbindCar() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpHelper.post(this, UrlConfig.UNBIND, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                showSuccess("解绑成功");
                sendObseverMsg("update", new JSONObject());
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Taps are handled by the listener set in onBindData; the holder's own onClick does nothing
     * and onLongClick returns false, so long presses are not consumed.
     */
    private class ViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView pic;

        public ViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
