/*
 * Files a repair request for a car. It collects a reason and at least one photo and posts them to
 * REPAIR_APPLY together with the car's id and plate. The car comes from the launching intent and
 * can be replaced by a "car" result returned to onActivityResult. Photos are handled the same way
 * as on the record screen: picArray feeds a four-column grid that ends in an add tile, album paths
 * are uploaded one at a time through the handler, and each returned id joins the grid. A
 * successful post notifies "update" observers and finishes.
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
 * Acts as its own grid delegate. The take-photo base class supplies REQUEST_PHOTO, which lets
 * onActivityResult tell album results apart from a car pick.
 */
@ContentView(R.layout.activity_repair_apply)
public class RepairApplyActivity extends MilanixTakePhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.car_num)
    private TextView car_num;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Grid entries in display order, with the add tile kept last. The list holds at most eight
     * entries, so size 1 means only the tile is present and no photo has been uploaded.
     */
    private List<PicModel> picArray;
    @ViewInject(R.id.reason)
    private EditText reason;
    /**
     * What the handler receives to upload toUpPic at upPosition.
     */
    private final int UP_PIC=1;
    private int upPosition;
    private String carNum;
    /**
     * Album paths waiting for upload. They are replaced by each new album result.
     */
    private List<String> toUpPic;
    private String carId;
    @Override
    protected void initView() {
        // plateNumber and vehicleId come from the caller. carNum and carId can later be replaced
        // by a car picked on another screen.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null)
        {
            carNum=bundle.getString("plateNumber");
            car_num.setText(carNum);
            carId=bundle.getString("vehicleId");
        }
        // Four columns, with the add tile as the only starting cell.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);
        picArray=new ArrayList<>();
        PicModel model=new PicModel();
        model.setIsAdd(true);
        picArray.add(model);
        recyclerView.setDataSource(picArray);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject objs) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            // Album results start the upload chain from the first returned path.
            if (REQUEST_PHOTO == requestCode) //相册
            {
                if(data.getStringArrayListExtra("PHOTOS")!=null)
                {
                    ArrayList<String> path = data.getStringArrayListExtra("PHOTOS");
                    upPosition=0;
                    toUpPic=path;
                    handler.sendEmptyMessage(UP_PIC);
                }
            }
            else if(data!=null)//汽车选择
            {
                Bundle bundle=data.getExtras();
                if(bundle!=null)
                {
                    String type=bundle.getString("type");
                    if("car".equals(type))
                    {
                        // The picked car's plate replaces the starting one, label and posted
                        // plateNumber alike.
                        carNum=bundle.getString("name");
                        car_num.setText(carNum);
                        carId=bundle.getString("id");
                    }
                }
            }

        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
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
        // Only photos show the delete icon, so the delete handler never removes the add tile.
        holder.delete.setVisibility(model.isAdd()==true?View.GONE:View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With eight photos and no tile, deleting one brings the add tile back, which
                // leaves seven photos plus the tile. In every other case the photo is simply
                // removed.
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
                    // The count passed is 8 minus the number of photos, because the tile is
                    // included in the list size. For example, two photos plus the tile give 9 - 3
                    // = 6.
                    FileUtil.showSelectDialog(RepairApplyActivity.this, "", 9 - picArray.size());
                }
                else
                {
                    Bundle bundle=new Bundle();
                    // Photo positions match indexes in this id list because the tile only ever
                    // sits at the end.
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
                    // Stops once every path in toUpPic has been tried.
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
                // The first element of the reply array provides the id that is stored as the photo
                // url.
                JSONArray array= JSON.parseArray(rsp);
                JSONObject object= (JSONObject) array.get(0);
                // The next upload is requested only after this one succeeds, so uploads run
                // strictly in order.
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
                // Nine entries can only mean eight photos plus the tile. Removing index 8 drops
                // the tile, which leaves a full grid.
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
     * Collects the ids of photos in grid order for the image browser and leaves out the add tile.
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

    @Event(R.id.btn_commit)
    private void commit(View view)
    {
        String strReason=reason.getText().toString().trim();
        if(StringUtils.isEmpty(strReason))
        {
            showWarning("请输入维修原因");
        }
        else if(picArray.size()==1)
        {
            showWarning("请上传故障照片");
        }
        else
        {
            EGRequestParams para=new EGRequestParams();
            // carId and carNum hold the latest car pick, or the intent's values if no car was
            // picked.
            para.addBodyParameter("vehicleId",carId);
            para.addBodyParameter("plateNumber",carNum);
            para.addBodyParameter("content",strReason);
            para.addBodyParameter("pictures", getPicStr(picArray));
            HttpHelper.post(this, UrlConfig.REPAIR_APPLY,para, new HttpHelper.Ok() {
                @Override
                public void success(String rsp) {
                    showSuccess("已提交申请");
                    // Lets observing screens refresh before this one closes.
                    sendObseverMsg("update",new JSONObject());
                    finish();
                }

                @Override
                public void complete(String rsp) {

                }
            });
        }
    }
    /**
     * Builds the comma-separated id list posted as pictures. For example, ids a, b and c give
     * "a,b,c", and the add tile is skipped.
     */
    private String getPicStr(List<PicModel> picList)
    {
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
