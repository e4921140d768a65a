/*
 * Collects a new car's plate number, brand/model text, registration date, up to 8 vehicle photos
 * and the front and back licence images, then posts them to UrlConfig.MANAGER_ADD_CAR. Picker
 * buttons set index and open a FileUtil dialog; onActivityResult reads the chosen paths and hands
 * them to upfile, which uploads each file and stores the server-returned id. Grid photos upload
 * one at a time: an UP_PIC message uploads toUpPic at upPosition, and each successful upload
 * advances upPosition and sends the next message. onCommit checks the fields in a fixed order,
 * posts the form, sends an "update" message and finishes. A custom plate keyboard from
 * KeyboardUtil is hidden before other actions and on back or home.
 */
package com.ralrarix.android.carmanage.app.CarManage.UI.Manage.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ralrarix.android.carmanage.Dialog.DateSelectDialog2;
import com.ralrarix.android.carmanage.Dialog.OnDateSelectListener;
import com.ralrarix.android.carmanage.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.UserCenter.Models.PicModel;
import com.ralrarix.android.carmanage.utils.CarNumberUtil;
import com.ralrarix.android.carmanage.utils.FileUtil;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.KeyboardUtil;
import com.ralrarix.android.carmanage.utils.TimerHelper;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ContentView(R.layout.activity_manage_add_car)
public class AddCarActivity extends MilanixTakePhotoActivity implements UITableViewDelegate {

    @ViewInject(R.id.car_num)
    private EditText car_num;
    @ViewInject(R.id.xsz_num)
    private EditText xsz_num;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.xsz_positive)
    private ImageView xsz_positive;
    @ViewInject(R.id.xsz_impositive)
    private ImageView xsz_impositive;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Grid data source. Photo entries hold the uploaded id in url; while fewer than 8 photos are
     * shown, the last entry is an add placeholder with isAdd true.
     */
    private List<PicModel> picList;
    /**
     * Paths from the latest multi-photo pick, uploaded in list order by the UP_PIC chain.
     */
    private List<String> toUpPic;
    private int index;
    /**
     * Position in toUpPic of the next file to upload. A new pick resets it to 0 and only a
     * successful upload advances it, so the chain continues only while uploads succeed.
     */
    private int upPosition;
    private final int UP_PIC = 1;

    /**
     * Server id of the licence front image, read by onCommit. It is also passed to the
     * single-select dialog as the current image.
     */
    private String strXszPositive;
    private String strXszImpositive;
    /**
     * Created lazily on the first touch of the plate field; every hide call checks it for null
     * first.
     */
    private KeyboardUtil keyboardUtil;

    @Override
    protected void initView() {

        // The grid starts with only the placeholder, so a size of 1 means no photos; onCommit's
        // size < 2 check relies on this.
        picList = new ArrayList<>();
        PicModel model0 = new PicModel();
        model0.setIsAdd(true);
        picList.add(model0);

        // Four columns per row; the fully laid-out grid manager lets the list size itself to all
        // its rows.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(picList);
    }

    @Override
    protected void initEvent() {

        // On the first touch this builds the custom keyboard. On later touches it reshows it and
        // suppresses the system soft keyboard again.
        car_num.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(AddCarActivity.this, car_num);
                    keyboardUtil.hideSoftInputMethod();//隐藏系统键盘
                    keyboardUtil.showKeyboard();
                } else {
                    keyboardUtil.showKeyboard();
                    keyboardUtil.hideSoftInputMethod();
                    //隐藏软件盘
                    hideSoftInput(AddCarActivity.this, car_num);
                }

                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement work normally.
                return false;
            }
        });
        car_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the plate field loses focus, the custom keyboard is closed so it does not
                // cover other inputs.
                if (!hasFocus) {
                    if (keyboardUtil != null && keyboardUtil.isShow()) {
                        keyboardUtil.hideKeyboard();
                    }
                }
            }
        });

        // The watcher only logs each text change and never alters the text.
        car_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("字符变换前", s + "-" + start + "-" + count + "-" + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("字符变换中", s + "--" + start + "-" + before + "-" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("字符变换后", "afterTextChanged");
            }
        });
    }

    @Override
    protected void oberserMsg(String key, JSONObject value) {
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int type) {
        // Every item uses the same layout; the type argument is ignored.
        View parentView = LayoutInflater.from(this).inflate(R.layout.item_add_pic, null, false);
        return new ViewHolder(parentView);
    }

    /**
     * Created as a field, so it is bound to the main thread's looper. Each UP_PIC message starts
     * one upload; the size check ends the chain once every picked path has been sent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UP_PIC:
                    if (upPosition < toUpPic.size()) {
                        upfile(toUpPic.get(upPosition), 1);
                    }
                    break;
            }
        }
    };

    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {

        // The cast holds because getItemViewHolder only ever returns this class's ViewHolder.
        ViewHolder holder = (ViewHolder) hoderView;
        final PicModel model = picList.get(position);

        if (model.isAdd()) {
            holder.pic.setImageResource(R.mipmap.tjzp_ico);
        } else {
            ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + model.getUrl());
        }

        // The placeholder cannot be deleted, so its delete icon is hidden.
        holder.delete.setVisibility(model.isAdd() ? View.GONE : View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A full grid of 8 photos has no placeholder, so deleting one adds the placeholder
                // back. For example, deleting position 3 of 8 photos leaves 7 photos plus the
                // placeholder. Otherwise the placeholder is already last and a plain removal is
                // enough.
                if(picList.size() == 8 && !picList.get(7).isAdd()){
                    picList.remove(position);
                    PicModel temp = new PicModel();
                    temp.setIsAdd(true);
                    picList.add(temp);
                }else {
                    picList.remove(position);
                }
                // Resetting the data source redraws the grid; the positions captured by the other
                // items' listeners are refreshed by the rebind.
                recyclerView.setDataSource(picList);
            }
        });
        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (keyboardUtil != null && keyboardUtil.isShow()) {
                    keyboardUtil.hideKeyboard();
                }

                if (model.isAdd()) {
                    index = 1;
                    // The size includes the placeholder, so 9 minus the size equals 8 minus the
                    // photo count. For example, 3 photos plus the placeholder give 4 entries,
                    // leaving 5 more picks.
                    FileUtil.showSelectDialog(AddCarActivity.this, "", 9 - picList.size());
                } else {
                    Bundle bundle = new Bundle();
                    // Only the uploaded ids are sent; because the placeholder is always last, the
                    // tapped position indexes the same photo in that list.
                    bundle.putSerializable("images", (Serializable) getPicList());
                    bundle.putInt("position", position);
                    bundle.putString("image_type", "image_album");
                    startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with REQUEST_PHOTO carrying a "PHOTOS" path list are handled; anything
        // else is ignored.
        if (REQUEST_PHOTO == requestCode && RESULT_OK == resultCode && data.getStringArrayListExtra("PHOTOS") != null) {
            ArrayList<String> path = data.getStringArrayListExtra("PHOTOS");
            // index records which picker was opened: 1 for the photo grid, 2 for the licence
            // front, 3 for the licence back. Each upload carries its own kind to upfile, so a pick
            // started while uploads are pending doesn't change where their results go.
            switch (index) {
                case 1:
                    upPosition = 0;
                    toUpPic = path;
                    handler.sendEmptyMessage(UP_PIC);
                    break;
                case 2:
                case 3:
                    // The licence pickers are single-select, so only the first path is uploaded.
                    upfile(path.get(0), index);
                    break;
            }
        }
    }

    @Event(R.id.date)
    private void onDate(View view) {
        if (keyboardUtil != null && keyboardUtil.isShow()) {
            keyboardUtil.hideKeyboard();
        }
        new DateSelectDialog2(this, Calendar.getInstance(), new OnDateSelectListener() {
            @Override
            public void onDateSelect(Calendar calendar) {
                // The date is stored only as yyyy-MM-dd text in the TextView, which onCommit reads
                // back and sends unchanged.
                date.setText(TimerHelper.getFromatDate("yyyy-MM-dd", calendar.getTimeInMillis()));
            }
        }).show();
    }

    @Event(R.id.xsz_positive)
    private void onXszPositive(View view) {
        if (keyboardUtil != null && keyboardUtil.isShow()) {
            keyboardUtil.hideKeyboard();
        }
        index = 2;
        // Passes the current front image id to the single-select dialog, which may be empty before
        // the first upload.
        FileUtil.showSelectSingleDialog(this, strXszPositive);
    }

    @Event(R.id.xsz_impositive)
    private void onXszImpositive(View view) {
        if (keyboardUtil != null && keyboardUtil.isShow()) {
            keyboardUtil.hideKeyboard();
        }
        index = 3;
        FileUtil.showSelectSingleDialog(this, strXszImpositive);
    }

    /**
     * Only looks up the picture and delete views; onBindData attaches the click handlers, so the
     * overrides here do nothing.
     */
    private class ViewHolder extends BaseViewHolder {
        private ImageView pic;
        private ImageView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

    }

    /**
     * Collects the ids of the photo entries in grid order and skips the placeholder; the image
     * browser receives this list.
     */
    private List<String> getPicList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < picList.size(); i++) {
            PicModel model = picList.get(i);
            if (!model.isAdd()) {
                list.add(model.getUrl());
            }
        }
        return list;
    }

    /**
     * Joins the photo ids with commas and skips the placeholder, so ids a and b give "a,b". With
     * no photos the result is empty.
     */
    private String getPicStr() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < picList.size(); i++) {
            PicModel model = picList.get(i);
            if (!model.isAdd()) {
                if (StringUtils.isEmpty(sb.toString())) {
                    sb.append(model.getUrl());
                } else {
                    sb.append("," + model.getUrl());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Posts the file as the multipart "file" field and takes the "id" of the first object in the
     * JSON array response. kind decides where that id goes: 1 for the grid, 2 for the licence
     * front, 3 for the licence back.
     */
    private void upfile(String url, final int kind) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("file", new File(url));
        HttpHelper.post(this, UrlConfig.UP_FILE, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONArray jsonArray = JSON.parseArray(response);
                JSONObject jb = (JSONObject) jsonArray.get(0);
                switch (kind) {
                    case 1:
                        // The next upload is queued before this result is added to the grid, so a
                        // batch uploads one file after another in pick order.
                        upPosition = upPosition + 1;
                        handler.sendEmptyMessage(UP_PIC);
                        PicModel picModel = new PicModel();
                        picModel.setIsAdd(false);
                        picModel.setUrl(jb.getString("id"));
                        // Inserts before the last entry so the add placeholder stays at the end.
                        // With 7 photos plus placeholder the list reaches 9 entries, and index 8
                        // is the placeholder, which is dropped to cap the grid at 8 photos. A full
                        // grid (no placeholder) takes no more.
                        if (picList.get(picList.size() - 1).isAdd()) {
                            picList.add(picList.size() - 1, picModel);
                        }
                        if (picList.size() == 9) {
                            picList.remove(8);
                        }
                        // Resetting the data source redraws the grid with the new photo.
                        recyclerView.setDataSource(picList);
                        break;
                    case 2:
                        strXszPositive = jb.getString("id");
                        ImageUtil.ShowIamge(xsz_positive, UrlConfig.BASE_IMAGE_URL + strXszPositive);
                        break;
                    case 3:
                        strXszImpositive = jb.getString("id");
                        ImageUtil.ShowIamge(xsz_impositive, UrlConfig.BASE_IMAGE_URL + strXszImpositive);
                        break;
                }

            }

            @Override
            public void complete(String errMsg) {

            }
        });
    }

    @Event(R.id.commit_2)
    private void onCommit(View view) {

        String strCarNum = car_num.getText().toString().trim();
        if (StringUtils.isEmpty(strCarNum)) {
            showWarning("请输入车牌号");
            return;
        }
        if (!CarNumberUtil.isCarnumberNO(strCarNum)) {
            showWarning("车牌号输入不正确");
            return;
        }
        String strXszNum = xsz_num.getText().toString().trim();
        if (StringUtils.isEmpty(strXszNum)) {
            showWarning("请输入品牌型号");
            return;
        }
        String strDate = date.getText().toString();
        if (StringUtils.isEmpty(strDate)) {
            showWarning("请选择注册日期");
            return;
        }
        // A size below 2 means only the placeholder is left, so no photo has been uploaded.
        if (picList.size() < 2) {
            showWarning("请上传车辆照片");
            return;
        }
        if (StringUtils.isEmpty(strXszPositive)) {
            showWarning("请上传行驶证正面照片");
            return;
        }
        if (StringUtils.isEmpty(strXszImpositive)) {
            showWarning("请上传行驶证反面照片");
            return;
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("plateNumber", strCarNum);
        para.addBodyParameter("licenseNumber", strXszNum);
        para.addBodyParameter("licenseDate", strDate);
        // Photos are sent as the comma-joined id string, and the licence images as their single
        // ids.
        para.addBodyParameter("pictures", getPicStr());
        para.addBodyParameter("licenseNumberFace", strXszPositive);
        para.addBodyParameter("licenseNumberBack", strXszImpositive);
        HttpHelper.post(this, UrlConfig.MANAGER_ADD_CAR, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                showSuccess("添加成功");
                // An "update" message with an empty payload is broadcast before the screen closes.
                sendObseverMsg("update", new JSONObject());
                finish();
            }

            @Override
            public void complete(String errMsg) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home first closes the custom keyboard if it is open, and only finishes on the next
        // press. Returning true consumes every menu item.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (keyboardUtil != null && keyboardUtil.isShow()) {
                    keyboardUtil.hideKeyboard();
                } else {
                    finish();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back works like home. The method returns false for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboardUtil != null && keyboardUtil.isShow()) {
                keyboardUtil.hideKeyboard();
            } else {
                finish();
            }
        }
        return false;
    }
}
