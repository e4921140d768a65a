/*
 * Collects one refuel record and posts it to the server. The record holds range and odometer
 * readings, the fuel grade, unit price, amount, station, time, and photos taken before and after
 * refuelling. Each photo grid is a PicModel list that ends in an "add" tile while it holds fewer
 * than eight photos. Tapping that tile sets index to name the grid and opens the picker.
 * onActivityResult hands the picked paths to the handler, which uploads them one at a time; each
 * successful upload adds the returned id to the grid named by index and queues the next path.
 * Editing the price or the amount recomputes the fuel quantity, and onCommit checks that value and
 * the other inputs before sending the form and telling observers to refresh.
 */
package com.ralrarix.android.carmanage.app.AddOil.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.ralrarix.android.carmanage.Dialog.DateTimeSelectDialog2;
import com.ralrarix.android.carmanage.Dialog.OnDateSelectListener;
import com.ralrarix.android.carmanage.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.UserCenter.Models.PicModel;
import com.ralrarix.android.carmanage.utils.FileUtil;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.TimerHelper;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ContentView(R.layout.activity_add_oil)
public class AddOilActivity extends MilanixTakePhotoActivity {
    @ViewInject(R.id.before_recyclerView)
    private RecyclerView before_recyclerView;
    @ViewInject(R.id.after_recyclerView)
    private RecyclerView after_recyclerView;
    /**
     * Photos for the before-refuel grid. An entry with isAdd true is the add tile and always sits
     * last; other entries keep as url the id that the upload returned. The grid holds at most
     * eight photos, and the add tile is dropped when the eighth arrives.
     */
    private List<PicModel> beforeArray;
    /**
     * Photos for the after-refuel grid, kept under the same rules as beforeArray.
     */
    private List<PicModel> afterArray;
    /**
     * Which grid the current picker result and its uploads belong to: 1 for before, 2 for after.
     * It is set when an add tile is tapped and read in each upload success.
     */
    private int index ;
    @ViewInject(R.id.distance)
    private EditText distance;
    @ViewInject(R.id.after_distance)
    private EditText after_distance;
    /**
     * Grade id, set only from the oil type list result; onCommit sends nothing while it is empty.
     */
    private String oilId;
    @ViewInject(R.id.oil_type)
    private TextView oil_type;
    @ViewInject(R.id.date)
    private TextView date;

    @ViewInject(R.id.drive_distance)
    private EditText drive_distance;
    @ViewInject(R.id.car_num)
    private TextView car_num;

    @ViewInject(R.id.oil_capacity)
    private TextView oil_capacity;
    @ViewInject(R.id.unit_price)
    private EditText unit_price;

    @ViewInject(R.id.money)
    private EditText money;

    @ViewInject(R.id.station_name)
    private EditText station_name;

    /**
     * Both are read from the launch extras and stay null if there are none; carName is shown on
     * screen and posted as plateNumber.
     */
    private String carId ;
    private String carName;

    /**
     * Paths from the latest picker result, uploaded in order by the handler and replaced by each
     * new result.
     */
    private List<String> toUpPic;
    /**
     * Position in toUpPic of the next path to upload; it is reset to 0 for each picker result and
     * advanced only when an upload succeeds.
     */
    private int upPosition;
    /**
     * Message code that asks the handler to upload the path at upPosition.
     */
    private final int UP_PIC = 1;

    @Override
    protected void initView() {
        // Without extras, the vehicle fields stay null and the plate text is left as the layout
        // has it.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle){
            carId = bundle.getString("vehicleId");
            carName = bundle.getString("name");
            car_num.setText(carName);
        }
        initBeforeRecyclerView();
        initAfterRecyclerView();
    }

    private void initBeforeRecyclerView() {
        // The grid starts with only the add tile, so a size of 1 means no photos; onCommit relies
        // on this.
        beforeArray = new ArrayList<>();
        PicModel model = new PicModel();
        model.setIsAdd(true);
        beforeArray.add(model);

        // Four cells per row.
        before_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        before_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(AddOilActivity.this).inflate(R.layout.item_add_pic,null,false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, final int position) {
                ViewHolder holder = (ViewHolder) hoderView;
                final PicModel model = beforeArray.get(position);
                if (model.isAdd()){
                    holder.pic.setImageResource(R.mipmap.tjzp_ico);
                }else {
                    ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                }
                // The add tile has no delete button.
                holder.delete.setVisibility(model.isAdd() ? View.GONE : View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Eight entries with no add tile at the end means the grid is full.
                        // Removing one photo must then bring the add tile back, e.g. [p1..p8]
                        // without p3 becomes [p1, p2, p4..p8, add]. In every other case the entry
                        // is simply removed.
                        if (beforeArray.size() == 8 && !beforeArray.get(beforeArray.size() - 1).isAdd()) {
                            beforeArray.remove(position);
                            PicModel model=new PicModel();
                            model.setIsAdd(true);
                            beforeArray.add(model);
                        } else {
                            beforeArray.remove(position);
                        }
                        before_recyclerView.setDataSource(beforeArray);
                    }
                });

                holder.pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (model.isAdd()){
                            // Marks the before grid as the target for the coming uploads.
                            index = 1;
                            // With the add tile present, size is the photo count plus one, so the
                            // picker limit is 8 minus the photos already shown, e.g. [p1, p2, add]
                            // allows 6.
                            FileUtil.showSelectDialog(AddOilActivity.this,"",9 - beforeArray.size());
                        }else {
                            Bundle bundle = new Bundle();
                            // getPicList drops the add tile. Because that tile is last, a photo's
                            // grid position equals its index in this list, so the browser opens at
                            // the tapped photo.
                            bundle.putSerializable("images", (Serializable) getPicList(beforeArray));
                            bundle.putInt("position", position);
                            bundle.putString("image_type", "image_album");
                            startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                        }
                    }
                });


            }
        });
        before_recyclerView.setDataSource(beforeArray);
    }


    private void initAfterRecyclerView(){
        // Mirrors the before grid but works on afterArray and sets index to 2.
        afterArray = new ArrayList<>();
        PicModel model = new PicModel();
        model.setIsAdd(true);
        afterArray.add(model);

        after_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        after_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(AddOilActivity.this).inflate(R.layout.item_add_pic,null,false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, final int position) {
                ViewHolder holder = (ViewHolder) hoderView;
                final PicModel model = afterArray.get(position);
                if (model.isAdd()){
                    holder.pic.setImageResource(R.mipmap.tjzp_ico);
                }else {
                    ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                }
                holder.delete.setVisibility(model.isAdd() ? View.GONE : View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (afterArray.size() == 8 && !afterArray.get(afterArray.size() - 1).isAdd()) {
                            afterArray.remove(position);
                            PicModel model=new PicModel();
                            model.setIsAdd(true);
                            afterArray.add(model);
                        } else {
                            afterArray.remove(position);
                        }
                        after_recyclerView.setDataSource(afterArray);
                    }
                });

                holder.pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (model.isAdd()){
                            // Marks the after grid as the target for the coming uploads.
                            index = 2;
                            FileUtil.showSelectDialog(AddOilActivity.this, "", 9 - afterArray.size());
                        }else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("images", (Serializable) getPicList(afterArray));
                            bundle.putInt("position", position);
                            bundle.putString("image_type", "image_album");
                            startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                        }
                    }
                });
            }
        });
        after_recyclerView.setDataSource(afterArray);
    }

    @Override
    protected void initEvent() {
        // Each watcher reads the other field, so editing either the price or the amount recomputes
        // the quantity from both.
        unit_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the derived capacity first, so a price or amount that gives none
                // (empty, zero or no number) never leaves an old one behind. The money watcher does
                // the same.
                oil_capacity.setText("");
                if (!StringUtils.isEmpty(s.toString().trim())){
                    String strMoney = money.getText().toString().trim();
                    if (!StringUtils.isEmpty(strMoney)){
                        Double dMoney = toNumber(strMoney);
                        // Zero amounts skip the division and leave the capacity empty.
                        if (dMoney != 0){
                            Double price = toNumber(s.toString().trim());
                            if (price != 0){
                                // Quantity is amount divided by price, rounded half-up to two
                                // decimals, e.g. 100 / 7.35 = 13.6054… gives 13.61.
                                double capacity = new BigDecimal(dMoney / price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                oil_capacity.setText("" + capacity);
                            }
                        }
                    }
                }else {
                    oil_capacity.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                oil_capacity.setText("");
                if (StringUtils.isEmpty(s.toString().trim())){
                    oil_capacity.setText("");
                }else {
                    String strPrice = unit_price.getText().toString().trim();
                    if (!StringUtils.isEmpty(strPrice)){
                        Double price = toNumber(strPrice);
                        // This watcher tests the price before the amount, the reverse of the price
                        // watcher; the result is the same.
                        if (price != 0){
                            Double dMoney = toNumber(s.toString());
                            if (dMoney != 0){
                                double capacity = new BigDecimal(dMoney / price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                oil_capacity.setText("" + capacity);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /** The number a price or amount field holds; text that is none, such as a lone ".", counts as 0. */
    private static double toNumber(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * This screen takes no action on observer messages; it only sends "update" after a successful
     * commit.
     */
    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }


    @Event(value = R.id.oil_type, type = View.OnClickListener.class)
    private void onOilType(View view) {
        // The chosen grade comes back through the non-photo branch of onActivityResult.
        startActivityForResult(OilTypeListActivity.class, "油品类型", null);
    }

    @Event(value = R.id.date, type = View.OnClickListener.class)
    private void onDate(View view) {
        new DateTimeSelectDialog2(this, Calendar.getInstance(), new OnDateSelectListener() {
            @Override
            public void onDateSelect(Calendar calendar) {
                // The date is kept only as this formatted text, and onCommit posts that exact text
                // as oliTime.
                date.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", calendar.getTimeInMillis()));
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            // REQUEST_PHOTO is handled as the photo picker result. Any other code with an OK
            // result is read as the oil type list result.
            if(REQUEST_PHOTO == requestCode){
                // Starts a new upload chain from the first picked path. index still names the grid
                // whose add tile opened the picker.
                if (data.getStringArrayListExtra("PHOTOS") != null) {
                    ArrayList<String> path = data.getStringArrayListExtra("PHOTOS");
                    upPosition = 0;
                    toUpPic = path;
                    handler.sendEmptyMessage(UP_PIC);
                }
            }else {
                if (null!= data) {
                    Bundle bundle = data.getExtras();
                    if (null != bundle) {
                        String type = bundle.getString("type");
                        // Only results tagged "oil" are taken; the name is shown and the id is
                        // kept for submission.
                        if ("oil".equals(type)){
                            oil_type.setText(bundle.getString("name"));
                            oilId = bundle.getString("id");
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns the urls of every entry except the add tile, in grid order.
     */
    private List<String> getPicList(List<PicModel> picList) {
        List<String> list = new ArrayList<>();
        for (int i = 0 ;i < picList.size() ; i++){
            PicModel model = picList.get(i);
            if (!model.isAdd()){
                list.add(model.getUrl());
            }
        }
        return list;
    }

    /**
     * Posts one local file as the "file" body field. On success the response is parsed as a JSON
     * array, and the "id" of its first object becomes the photo's url.
     */
    private void upfile(String path) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("file", new File(path));
        HttpHelper.post(this, UrlConfig.UP_FILE, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                JSONArray fileArray = JSON.parseArray(str);
                JSONObject object = (JSONObject) fileArray.get(0);
                switch (index){
                    case 1:
                        // The next upload is queued before this photo is placed, so the chain goes
                        // on whether or not the grid still has room.
                        upPosition++;
                        handler.sendEmptyMessage(UP_PIC);
                        PicModel picModel = new PicModel();
                        picModel.setIsAdd(false);
                        picModel.setUrl(object.getString("id"));
                        // The new photo goes just before the last entry, which while the list is
                        // below eight photos is the "add" tile. Example: [p1, p2, add] becomes
                        // [p1, p2, p3, add]. A full grid (eight photos, no add tile) takes no more.
                        if (beforeArray.get(beforeArray.size() - 1).isAdd()) {
                            beforeArray.add(beforeArray.size() - 1,picModel);
                        }
                        // After an insert, nine entries means eight photos plus the add tile, and
                        // removing index 8 drops the tile. For example, [p1..p7, add] plus p8
                        // gives [p1..p8, add], which becomes [p1..p8].
                        if (beforeArray.size() == 9) {
                            beforeArray.remove(8);
                        }
                        before_recyclerView.setDataSource(beforeArray);
                        break;
                    case 2:
                        upPosition++;
                        handler.sendEmptyMessage(UP_PIC);
                        PicModel picModel1 = new PicModel();
                        picModel1.setIsAdd(false);
                        picModel1.setUrl(object.getString("id"));
                        // Same placement rule as the before grid, applied to afterArray.
                        if (afterArray.get(afterArray.size() - 1).isAdd()) {
                            afterArray.add(afterArray.size() - 1,picModel1);
                        }
                        if (afterArray.size() == 9) {
                            afterArray.remove(8);
                        }
                        after_recyclerView.setDataSource(afterArray);
                        break;
                }

            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Event(value = R.id.commit, type = View.OnClickListener.class)
    private void onCommit(View view) {
        // Checks run in a fixed order, and the first failure shows its warning and returns, so the
        // user sees one problem at a time.
        String surplusMileage = drive_distance.getText().toString().trim();
        if (StringUtils.isEmpty(surplusMileage)){
            showWarning("请输入加油前可行驶公里数");
            return;
        }
        if (StringUtils.isEmpty(oilId)){
            showWarning("请选择油品标号");
            return;
        }
        String unitPrice = unit_price.getText().toString().trim();
        if (StringUtils.isEmpty(unitPrice)){
            showWarning("请输入单价");
            return;
        }
        String totalPrice = money.getText().toString().trim();
        if (StringUtils.isEmpty(totalPrice)){
            showWarning("请输入加油金额");
            return;
        }
        // This text is empty whenever the price or the amount is missing, zero or not a number, so
        // this check catches input the watchers could not divide.
        String oilCapacity = oil_capacity.getText().toString();
        if (StringUtils.isEmpty(oilCapacity)){
            showWarning("请核对油品单价和加油金额");
            return;
        }

        String stationName = station_name.getText().toString().trim();
        if (StringUtils.isEmpty(stationName)){
            showWarning("请输入加油站名称");
            return;
        }

        String strDate = date.getText().toString();
        if (StringUtils.isEmpty(strDate)){
            showWarning("请选择加油时间");
            return;
        }

        String currentMileage = distance.getText().toString().trim();
        if (StringUtils.isEmpty(currentMileage)){
            showWarning("请输入当前车辆公里数");
            return;
        }

        // Only the add tile is left, so no before photo has been uploaded.
        if (beforeArray.size() == 1){
            showWarning("请上传加油前可行驶公里数照片");
            return;
        }

        String planMileage = after_distance.getText().toString().trim();
        if (StringUtils.isEmpty(planMileage)){
            showWarning("请输入加油后可行驶公里数");
            return;
        }

        // Only the add tile is left, so no after photo has been uploaded.
        if (afterArray.size() == 1){
            showWarning("请上传加油后可行驶公里数照片");
            return;
        }

        // These body field names are what the request sends. Before photos go as pictures and
        // after photos as gonePictures, each a comma-joined list of ids.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("vehicleId",carId);
        para.addBodyParameter("plateNumber",carName);
        para.addBodyParameter("oliTime",strDate);
        para.addBodyParameter("oilCapacity",oilCapacity);
        para.addBodyParameter("oilCodeId",oilId);
        para.addBodyParameter("oilCodeName",oil_type.getText().toString());
        para.addBodyParameter("unitPrice",unitPrice);
        para.addBodyParameter("totalPrice",totalPrice);
        para.addBodyParameter("stationName",stationName);
        para.addBodyParameter("currentMileage",currentMileage);
        para.addBodyParameter("surplusMileage",surplusMileage);
        para.addBodyParameter("planMileage",planMileage);
        para.addBodyParameter("pictures",getPicStr(beforeArray));
        para.addBodyParameter("gonePictures",getPicStr(afterArray));
        HttpHelper.post(this, UrlConfig.ADD_OIL, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                showSuccess("加油成功");
                // Tells observers to refresh before this screen closes.
                sendObseverMsg("update",new JSONObject());
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Joins the ids of every entry except the add tile with commas. For example, [a, b, add] gives
     * "a,b", and a grid with no photos gives "".
     */
    private String getPicStr(List<PicModel> picList) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0 ;i < picList.size() ; i++){
            PicModel model = picList.get(i);
            if (!model.isAdd()){
                if (StringUtils.isEmpty(sb.toString())){
                    sb.append(model.getUrl());
                }else {
                    sb.append("," + model.getUrl());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Holds the photo and delete views of one cell. Clicks are wired in each grid's onBindData, so
     * this holder's own click methods do nothing.
     */
    private class ViewHolder extends BaseViewHolder {
        private ImageView pic, delete;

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

    // Uploads the selected photos one after another; each successful upload queues the next one.
    Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UP_PIC:
                    // The chain stops once every path has been tried. Because only an upload's
                    // success queues the next message, an upload that does not succeed ends the
                    // chain there.
                    if (upPosition < toUpPic.size()) {
                        upfile(toUpPic.get(upPosition));
                    }
                    break;
            }
        }
    };


}
