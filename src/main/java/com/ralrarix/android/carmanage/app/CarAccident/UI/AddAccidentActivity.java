/*
 * Records a new vehicle accident: it gathers the vehicle, driver, time, place, description,
 * photos, assessor, responsibility ratio, payout and outcome, then posts them as one form to the
 * accident-add endpoint. The vehicle comes from the launching intent or a later "car" selection
 * result, and the driver name and id come from the user stored in preferences. Photos are picked,
 * then uploaded one by one through a handler-driven chain, and each returned id is added to
 * picArray. picArray also feeds the four-column grid. On a successful submit the screen sends an
 * "update" observer message and closes.
 */
package com.ralrarix.android.carmanage.app.CarAccident.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixTakePhotoActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.carmanage.Dialog.DateTimeSelectDialog2;
import com.ralrarix.android.carmanage.Dialog.OnDateSelectListener;
import com.ralrarix.android.carmanage.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.UserCenter.Models.PicModel;
import com.ralrarix.android.carmanage.utils.FileUtil;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.TimerHelper;
import com.ralrarix.android.carmanage.utils.UrlConfig;
import com.ralrarix.android.carmanage.views.WiperSwitch;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 新增事故
 */

@ContentView(R.layout.activity_add_accident)
public class AddAccidentActivity extends MilanixTakePhotoActivity implements UITableViewDelegate {

    @ViewInject(R.id.car_num)
    private TextView car_num;
    @ViewInject(R.id.driver)
    private TextView driver;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.address)
    private EditText address;
    @ViewInject(R.id.describe)
    private EditText describe;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.fixed_loss_person)
    private EditText fixed_loss_person;
    @ViewInject(R.id.process)
    private TextView process;
    @ViewInject(R.id.duty)
    private TextView duty;
    @ViewInject(R.id.seekBar)
    private SeekBar seekBar;
    @ViewInject(R.id.ll_money)
    private LinearLayout ll_money;
    @ViewInject(R.id.money)
    private EditText money;
    @ViewInject(R.id.car_switch)
    private WiperSwitch car_switch;
    @ViewInject(R.id.bruise_switch)
    private WiperSwitch bruise_switch;
    @ViewInject(R.id.result)
    private EditText result;
    @ViewInject(R.id.remark)
    private EditText remark;

    /**
     * Mirror the two switch positions through their change listeners and default to false until
     * toggled. They are sent as the "1"/"0" flags isVehicle and isCasualties.
     */
    private Boolean carSwitchState = false;
    private Boolean bruiseSwitchState = false;

    /**
     * Stored login user. Its realName fills the driver field and is sent as driverName, and its id
     * is sent as driverId.
     */
    JSONObject user;
    /**
     * Filled from the "plateNumber"/"vehicleId" intent extras and overwritten by a "car" result in
     * onActivityResult. Both are sent unchanged on commit.
     */
    private String carId, carNum;
    /**
     * Grid data made of uploaded photo ids plus one trailing item with isAdd true, which is the
     * add placeholder. The placeholder is dropped only when eight photos fill the grid, so the
     * list holds at most eight photos.
     */
    private List<PicModel> picArray;

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            carNum = bundle.getString("plateNumber");
            car_num.setText(carNum);
            carId = bundle.getString("vehicleId");
        }

        user = PreferencesUtil.getInstatnce(this).getUser();
        driver.setText(user.getString("realName"));
        // With only the placeholder, the list size is 1. onCommit treats that size as "no photos".
        picArray =new ArrayList<>();
        PicModel p =new PicModel();
        p.setIsAdd(true);
        picArray.add(p);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(picArray);
    }

    @Override
    protected void oberserMsg(String msgid, JSONObject object) {

    }

    @Override
    protected void initEvent() {
        // Maps the ratio to a responsibility label. Zero means no responsibility and hides the
        // payout row. 1–49 is secondary, 50–99 is primary, and 100 or more is full responsibility.
        // Every non-zero value shows the payout row.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 30 shows "30%", the secondary-responsibility label and the
                // payout field.
                process.setText(progress + "%");
                if (progress == 0) {
                    duty.setText("无责");
                    ll_money.setVisibility(View.GONE);
                } else {
                    if (progress < 50) {
                        duty.setText("次要责任");
                        ll_money.setVisibility(View.VISIBLE);
                    } else {
                        if (progress < 100) {
                            duty.setText("主要责任");
                            ll_money.setVisibility(View.VISIBLE);
                        } else {
                            duty.setText("全责");
                            ll_money.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        car_switch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                carSwitchState = checkState;
            }
        });
        bruise_switch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                bruiseSwitchState = checkState;
            }
        });
    }

    /**
     * Opens the date-time dialog at the current moment and writes the chosen time into the date
     * field. onCommit later sends that text as happenTime.
     */
    @Event(R.id.date)
    private void onDate(View view) {
        new DateTimeSelectDialog2(this, Calendar.getInstance(), new OnDateSelectListener() {
            @Override
            public void onDateSelect(Calendar calendar) {
                // The pattern gives text such as "2020-01-31 14:05:00", which is sent as-is.
                date.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", calendar.getTimeInMillis()));
            }
        }).show();
    }

    /**
     * Checks fields in screen order and stops at the first failure with a warning, so nothing is
     * posted until every required value is present. The remark is the only optional text.
     */
    @Event(R.id.commit)
    private void onCommit(View view) {
        String strDate = date.getText().toString();
        if (StringUtils.isEmpty(strDate)) {
            showWarning("请选择时间");
            return;
        }
        String strAddress = address.getText().toString().trim();
        if (StringUtils.isEmpty(strAddress)) {
            showWarning("请输入发生地点");
            return;
        }
        String strDescribe = describe.getText().toString().trim();
        if (StringUtils.isEmpty(strDescribe)) {
            showWarning("请输入事故说明");
            return;
        }
        // Size 1 means only the add placeholder is left, so at least one uploaded photo is
        // required.
        if(picArray.size()<=1){
            showWarning("请上传事故照片");
            return;
        }
        String fixedLossPerson = fixed_loss_person.getText().toString();
        if (StringUtils.isEmpty(fixedLossPerson)) {
            showWarning("请输入定损人");
            return;
        }
        // The payout is required and parsed only when some responsibility is assigned. At zero,
        // whatever is in the hidden money field is ignored.
        int progress = seekBar.getProgress();
        String strMoney = money.getText().toString().trim();
        // Stays 0.00 when progress is 0. In that case no amount is sent at all.
        Double dMoney = 0.00;
        if (progress > 0) {
            if (StringUtils.isEmpty(strMoney)) {
                showWarning("请输入赔付金额");
                return;
            } else {
                try {
                    dMoney = Double.parseDouble(strMoney);
                } catch (Exception e) {
                    showWarning("赔付金额输入格式不正确");
                    return;
                }
            }
        }
        String strResult = result.getText().toString().trim();
        if(StringUtils.isEmpty(strResult)){
            showWarning("请输入处理结果");
            return;
        }
        String strRemark = remark.getText().toString().trim();
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("vehicleId", carId);
        para.addBodyParameter("plateNumber", carNum);
        para.addBodyParameter("driverName", user.getString("realName"));
        para.addBodyParameter("driverId", user.getString("id"));
        para.addBodyParameter("happenTime", strDate);
        para.addBodyParameter("happenPlace", strAddress);
        para.addBodyParameter("content", strDescribe);
        para.addBodyParameter("pictures", getPicStr(picArray));
        para.addBodyParameter("fixedLossPerson", fixedLossPerson);
        // The ratio goes out as the raw progress integer, such as "30", not as the "30%" label.
        para.addBodyParameter("ratio", progress+"");
        // Double-to-string conversion normalises the input: "100" is sent as "100.0" and "12.50"
        // as "12.5".
        if (progress > 0)
            para.addBodyParameter("amount", dMoney+"");
        para.addBodyParameter("isVehicle", carSwitchState ? "1" : "0");
        para.addBodyParameter("isCasualties", bruiseSwitchState ? "1" : "0");
        para.addBodyParameter("result", strResult);
        para.addBodyParameter("remark", strRemark);
        // Only the success callback acts. It reports success, notifies observers with an empty
        // "update" message so other screens can refresh, and closes this screen.
        HttpHelper.post(this, UrlConfig.ACCIDENT_ADD, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                showSuccess("添加成功！");
                sendObseverMsg("update",new JSONObject());
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // REQUEST_PHOTO is the photo-picker result. Any other OK result is read as a
            // selection that carries a "type"; only "car" is handled, and it replaces the plate
            // text and vehicle id.
            if (REQUEST_PHOTO == requestCode) {
                // The extra holds the local file paths chosen in the picker. They are uploaded in
                // list order.
                if(data.getStringArrayListExtra("PHOTOS")!=null){
                    ArrayList<String> path =data.getStringArrayListExtra("PHOTOS");
                    // A new batch restarts at index 0 and replaces any earlier path list before
                    // the first upload is triggered.
                    upPosition = 0;
                    toUpPic = path;
                    handler.sendEmptyMessage(UP_PIC);
                }
            }else {
                Bundle bundle = null;
                if (data != null && (bundle = data.getExtras()) != null) {
                    String type = bundle.getString("type");
                    if ("car".equals(type)) {
                        carNum = bundle.getString("name");
                        car_num.setText(carNum);
                        carId = bundle.getString("id");
                    }
                }
            }

        }
    }


    /**
     * toUpPic is the current batch of local paths, and upPosition is the index of the next one to
     * upload. Both are shared by the handler and the upload callback.
     */
    private List<String> toUpPic;//批量上传图片
    private int upPosition;//批量上传图片所在位置
    private final int UP_PIC = 1;

    /**
     * Drives the upload chain. Each UP_PIC message uploads the path at upPosition, and the
     * upload's success callback posts the next UP_PIC.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UP_PIC:
                    // Once upPosition reaches the batch size, no further upload is started, which
                    // ends the chain.
                    if (upPosition < toUpPic.size()) {
                        upfile(toUpPic.get(upPosition));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts one file as the "file" body part. The server's reply is read as a JSON array whose
     * first object's "id" becomes the photo reference.
     */
    private void upfile(String path) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("file", new File(path));
        HttpHelper.post(this, UrlConfig.UP_FILE, params, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                JSONArray array = JSON.parseArray(str);
                JSONObject file = (JSONObject) array.get(0);
                // The next upload is requested only from this success path, so a batch advances
                // strictly one file at a time.
                upPosition++;
                handler.sendEmptyMessage(UP_PIC);
                PicModel p =new PicModel();
                p.setIsAdd(false);
                p.setUrl(file.getString("id"));
                // Inserting at size-1 keeps the "add" placeholder as the last item while photos
                // are being added. A full grid (eight photos, no placeholder) takes no more.
                if(picArray.get(picArray.size()-1).isAdd()){
                    picArray.add(picArray.size()-1, p);
                }
                // Trace: with seven photos and the placeholder (size 8), one more insert gives
                // size 9. Index 8 is then the placeholder, and removing it leaves eight photos.
                if(picArray.size()==9){
                    picArray.remove(8);
                }
                AddAccidentActivity.this.recyclerView.setDataSource(picArray);

            }

            @Override
            public void complete(String str) {

            }
        });
    }


    /**
     * Only holds the image and delete views. All click handling is attached in onBindData, so its
     * own click methods do nothing.
     */
    private class ViewHolder extends BaseViewHolder {

        private ImageView pic, delete;

        public ViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * Every cell, placeholder or photo, uses the same item layout, and onBindData tells them
     * apart.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_add_pic, null, false);
        return new ViewHolder(view);
    }

    /**
     * The placeholder shows the add icon with no delete button. A photo loads from the image base
     * URL plus its stored id and can be deleted.
     */
    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {
        ViewHolder viewHolder = (ViewHolder) hoderView;
        final PicModel model = picArray.get(position);
        if (model.isAdd()) {
            viewHolder.pic.setImageResource(R.mipmap.tjzp_ico);
        } else {
            ImageUtil.ShowIamge(viewHolder.pic, UrlConfig.BASE_IMAGE_URL +model.getUrl());
        }
        viewHolder.delete.setVisibility(model.isAdd()? View.GONE : View.VISIBLE);
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: with eight photos and no placeholder, deleting one leaves seven, so a
                // placeholder is appended to allow adding again. In any other case the placeholder
                // is already last and stays there.
                if(picArray.size()==8&&!picArray.get(picArray.size()-1).isAdd()){
                    //如果size为8 并且最后一项不是添加按钮
                    picArray.remove(position);
                    PicModel p = new PicModel();
                    p.setIsAdd(true);
                    picArray.add(p);
                }else{
                    picArray.remove(position);
                }
                AddAccidentActivity.this.recyclerView.setDataSource(picArray);
            }
        });
        viewHolder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.isAdd()) {
                    // The picker limit is the number of free slots. For example, three photos plus
                    // the placeholder (size 4) allow 9 - 4 = 5, which brings the total back to
                    // eight.
                    FileUtil.showSelectDialog(AddAccidentActivity.this, "", 9 - picArray.size());
                } else {
                    Bundle bundle = new Bundle();
                    // Because the placeholder is always last, a photo's grid position equals its
                    // index in this id list, so the browser opens at the tapped photo.
                    bundle.putSerializable("images", (Serializable) getPicList(picArray));
                    bundle.putInt("position", position);
                    bundle.putString("image_type", "image_album");
                    startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                }
            }
        });
    }
    /**
     * Returns the photo ids in grid order and leaves out the placeholder.
     */
    private List<String> getPicList(List<PicModel> picList){
        List<String> array =new ArrayList<>();
        for(int i=0;i<picList.size();i++){
            PicModel p =picList.get(i);
            if(!p.isAdd()){
                array.add(p.getUrl());
            }
        }
        return array;
    }
    /**
     * Joins the photo ids with commas and skips the placeholder, so ids a and b with the
     * placeholder give "a,b". It returns an empty string when there are no photos.
     */
    private String getPicStr(List<PicModel> picList){
        StringBuffer sb= new StringBuffer();
        for(int i=0;i<picList.size();i++){
            PicModel p =picList.get(i);
            if(!p.isAdd()){
                if(StringUtils.isEmpty(sb.toString())){
                    sb.append(p.getUrl());
                }else{
                    sb.append(","+p.getUrl());
                }

            }
        }
        return sb.toString();
    }
}
