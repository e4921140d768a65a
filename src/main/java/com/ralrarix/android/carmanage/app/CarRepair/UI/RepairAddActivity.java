/*
 * Builds a repair record from an amount, photos, a done or not-done choice and an optional remark,
 * and posts it to REPAIR_RECORD_ADD along with the id it was started with. Photos are held in
 * picArray and shown in a four-column grid whose last cell is an add tile until eight photos fill
 * it. An album result starts an upload chain: onActivityResult stores the paths, the handler
 * uploads one path, and each successful upload adds the returned id to the grid and asks the
 * handler for the next path. On commit the photo ids are joined with commas. A successful post
 * sends "update" to observers and closes the screen.
 */
package com.ralrarix.android.carmanage.app.CarRepair.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.ralrarix.android.carmanage.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.UserCenter.Models.PicModel;
import com.ralrarix.android.carmanage.utils.FileUtil;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets the album result through the take-photo base class (REQUEST_PHOTO in onActivityResult) and
 * serves as its own grid delegate, building cells in getItemViewHolder and filling them in
 * onBindData.
 */
@ContentView(R.layout.activity_repair_add)
public class RepairAddActivity extends MilanixTakePhotoActivity implements UITableViewDelegate{
  @ViewInject(R.id.car_num)
    private TextView car_num;
    @ViewInject(R.id.money)
    private EditText money;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Grid contents in display order. The add tile (isAdd true) is only ever the last entry, and
     * the list never grows past eight entries. It therefore holds either up to seven photos plus
     * the tile, or eight photos and no tile.
     */
    private List<PicModel> picArray;
    @ViewInject(R.id.rg)
    private RadioGroup rg;
    @ViewInject(R.id.ok)
    private RadioButton ok;
    @ViewInject(R.id.no)
    private RadioButton no;
    @ViewInject(R.id.remark)
    private TextView remark;
    private String carNum;
    private String id;
    private final int UP_PIC=1;
    /**
     * Index in toUpPic of the next path to upload. It is reset to 0 for each album result and
     * advanced only after a successful upload.
     */
    private int upPosition;
    private List<String> toUpPic;
    @Override
    protected void initView() {
        // Without extras, the plate label stays as laid out and id stays null until commit.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null)
        {
            car_num.setText(bundle.getString("carNum"));
            id=bundle.getString("id");
        }
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);
        picArray=new ArrayList<>();
        // The grid starts with only the add tile, so a photo cannot be opened until one is
        // uploaded.
        PicModel model=new PicModel();
        model.setIsAdd(true);
        picArray.add(model);
        recyclerView.setDataSource(picArray);
    }

    @Override
    protected void initEvent() {
        // Clears the other button on every change, so isComplete is "1" only while ok is checked.
        // Any checked id other than ok clears ok.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.ok)
                {
                    no.setChecked(false);
                }
                else
                {
                    ok.setChecked(false);
                }
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject objs) {

    }
    @Event(R.id.btn_commit)
    private void onCommit(View view)
    {
        String strMoney=money.getText().toString().trim();
        if(StringUtils.isEmpty(strMoney))
        {
            showWarning("请输入维修金额");
        }
        else
        {
            // The amount is sent as the double's string form, so an input of "120" is posted as
            // "120.0". Text that is no number, such as a lone ".", stops the commit with a warning.
            double price;
            try
            {
                price=Double.parseDouble(strMoney);
            }
            catch (NumberFormatException e)
            {
                showWarning("维修金额输入格式不正确");
                return;
            }
            // The remark is optional and is added to the request only when it is not blank after
            // trimming.
            String strRemark=remark.getText().toString().trim();
            EGRequestParams para=new EGRequestParams();
            para.addBodyParameter("repairApplyId",id);
            para.addBodyParameter("totalPrice",price+"");
            // Photos are not required on this screen. With none, pictures is posted as an empty
            // string.
            para.addBodyParameter("pictures", getPicStr(picArray));
            // Unless ok is checked, isComplete is posted as "0". This includes the case where
            // neither button has been touched.
            para.addBodyParameter("isComplete",ok.isChecked()?"1":"0");
            if(!StringUtils.isEmpty(strRemark))
            {
                para.addBodyParameter("remark",strRemark);
            }
            HttpHelper.post(this, UrlConfig.REPAIR_RECORD_ADD,para, new HttpHelper.Ok() {
                @Override
                public void success(String rsp) {
                    showSuccess("添加成功");
                    // Sent before finish so that screens listening for "update" can refresh after
                    // the record is added.
                    sendObseverMsg("update",new JSONObject());
                    finish();
                }

                @Override
                public void complete(String rsp) {

                }
            });
        }

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so the add tile and the photos share one cell layout. onBindData
        // decides which one a cell shows.
        View view= LayoutInflater.from(this).inflate(R.layout.item_add_pic,null,false);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {
        ViewHolder holder= (ViewHolder) hoderView;
        final PicModel model=picArray.get(position);
        if(model.isAdd())
        {
            holder.pic.setImageResource(R.mipmap.tjzp_ico);
        }
        else
        {
            ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL+model.getUrl());
        }
        // The delete icon is hidden on the add tile, so a delete click always removes a photo.
        holder.delete.setVisibility(model.isAdd()==true?View.GONE:View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full grid (eight photos, no tile) gets its add tile back after a delete. For
                // example, deleting from eight photos leaves seven photos plus the tile, so the
                // list again holds eight entries. Otherwise only the photo is removed, and a tile
                // that is already there stays last.
                if(picArray.size()==8&&picArray.get(picArray.size()-1).isAdd()==false)
                {
                    picArray.remove(position);
                    PicModel model=new PicModel();
                    model.setIsAdd(true);
                    picArray.add(model);
                }
                else
                {
                    picArray.remove(position);
                }
                recyclerView.setDataSource(picArray);
            }
        });
        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(model.isAdd())
                {
                    // Because the add tile is counted in the list size, 9 minus the size equals 8
                    // minus the photo count. For example, three photos plus the tile give 9 - 4 =
                    // 5.
                    FileUtil.showSelectDialog(RepairAddActivity.this, "", 9 - picArray.size());
                }
                else
                {
                    Bundle bundle=new Bundle();
                    // The add tile is always last, so a photo's grid position is also its index in
                    // the id list passed to the browser.
                    bundle.putSerializable("images",(Serializable) getPicList(picArray));
                    bundle.putInt("position",position);
                    bundle.putString("image_type","image_album");
                    startActivity(ImageBrowserActivity.class,"图片浏览",bundle);
                }
            }
        });

    }
    private class ViewHolder extends BaseViewHolder
    {
        private ImageView pic;
        private ImageView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            pic= (ImageView) itemView.findViewById(R.id.pic);
            delete=(ImageView)itemView.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
    Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case UP_PIC:
                    // The chain ends once upPosition passes the last path. No further upload is
                    // made until the next album result.
                    if(upPosition<toUpPic.size())
                    {
                        upfile(toUpPic.get(upPosition));
                    }
                    break;
            }
        }
    };
    private void upfile(String path)
    {
        EGRequestParams params = new EGRequestParams();
        File image = new File(path);
        params.addBodyParameter("file", image);
        HttpHelper.post(this, UrlConfig.UP_FILE, params, new HttpHelper.Ok() {
            @Override
            public void success(String rsp) {
                // The upload reply is read as a JSON array. The "id" of its first element is
                // stored as the photo's url and is later shown as BASE_IMAGE_URL plus that id.
                JSONArray array= JSON.parseArray(rsp);
                JSONObject object= (JSONObject) array.get(0);
                // Only this success callback advances the index and posts the next UP_PIC, so the
                // files are sent one after another, never in parallel.
                upPosition++;
                handler.sendEmptyMessage(UP_PIC);
                PicModel model =new PicModel();
                model.setIsAdd(false);
                model.setUrl(object.getString("id"));
                // The new photo is inserted just before the trailing add tile. A full grid (eight
                // photos, no add tile) takes no more, so no uploaded photo is pushed out.
                if(picArray.get(picArray.size()-1).isAdd())
                {
                    picArray.add(picArray.size()-1,model);
                }
                // Reaching nine entries means the eighth photo was just placed before the tile.
                // For example, seven photos plus the tile become eight photos plus the tile, and
                // removing index 8 drops the tile.
                if(picArray.size()==9)
                {
                    picArray.remove(8);
                }
                recyclerView.setDataSource(picArray);
            }

            @Override
            public void complete(String rsp) {

            }
        });
    }
    /**
     * Returns the ids of all photos in grid order and skips the add tile. The parameter shadows
     * the field of the same name.
     */
    private List<String> getPicList(List<PicModel> picArray)
    {
        List<String> pics=new ArrayList<>();
        for(int i=0;i<picArray.size();i++)
        {
            PicModel model=picArray.get(i);
            if(!model.isAdd())
            {
                pics.add(model.getUrl());
            }
        }
        return pics;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){

            //在相册中选取
            if (REQUEST_PHOTO == requestCode) {
                if(data.getStringArrayListExtra("PHOTOS")!=null)
                {
                    ArrayList<String> path = data.getStringArrayListExtra("PHOTOS");
                    // A new album result restarts the chain at the first of the new paths.
                    upPosition=0;
                    toUpPic=path;
                    handler.sendEmptyMessage(UP_PIC);
                }
            }
        }
    }
    private String getPicStr(List<PicModel> picList)
    {
        // Joins the ids of all non-tile entries with commas. For example, ids a and b give "a,b".
        // A grid with only the add tile gives "".
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<picList.size();i++)
        {
            PicModel model=picList.get(i);
            if(!model.isAdd())
            {
                if(StringUtils.isEmpty(sb.toString()))
                {
                    sb.append(model.getUrl());
                }
                else
                {
                    sb.append("," + model.getUrl());
                }

            }
        }
        return sb.toString();
    }
}
