/*
 * Shows one repair application, fetched by the "id" extra: its plate number, description and photo
 * grid, plus the rejection remark when it was rejected. The reply's state decides the rest. State
 * 1 with a stored user whose roleType is 3 shows the pass/reject bar, and states 2, 4 and 5 add a
 * menu item that opens RepairHistoryListActivity. Pass calls commitCheck with 2, and reject asks
 * for a reason and calls it with 3. A successful check reloads the detail and sends an "update"
 * message. The array field holds the photo list and is shared by the grid binding and getPic.
 */
package com.ralrarix.android.carmanage.app.CarRepair.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 维修详情
 */
@ContentView(R.layout.activity_repair_apply_detail)
public class RepairApplyDetailActivity extends MilanixActivity implements UITableViewDelegate {

    /**
     * The library RecyclerView wrapper, not the support class; its inner view is reached through
     * getRecyclerView().
     */
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.car_num)
    private TextView car_num;
    @ViewInject(R.id.reason)
    private TextView reason;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @ViewInject(R.id.ll_check)
    private LinearLayout ll_check;
    @ViewInject(R.id.check_reason)
    private TextView check_reason;

    /**
     * Application id from the intent. It is sent with both the detail and the check request and
     * forwarded to the history screen.
     */
    private String id;
    /**
     * Application state from the last detail reply. It stays 0 until the first reply, so
     * onCreateOptionsMenu inflates nothing before data arrives.
     */
    private int state;
    /**
     * The pictureList of the last detail reply. It backs onBindData and getPic and is null until
     * the first reply.
     */
    JSONArray array;

    @Override
    protected void initView() {
        // Four photos per grid row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras no request is made and the screen stays blank.
        if (bundle != null) {
            id = bundle.getString("id");
            getData();
        }
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpHelper.post(this, UrlConfig.REPAIR_DETAIL, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                JSONObject object = JSON.parseObject(str);
                car_num.setText(object.getString("plateNumber"));
                reason.setText(object.getString("content"));
                // Replaced on each reply, not appended, so the reload after a check redraws the
                // grid from scratch.
                array = object.getJSONArray("pictureList");
                recyclerView.setDataSource(array);
                JSONObject user = PreferencesUtil.getInstatnce(RepairApplyDetailActivity.this).getUser();
                state = object.getIntValue("state");
                // Both conditions are needed: state 1 with roleType 2 hides the bar, and state 2
                // with roleType 3 hides it too.
                if (state == 1 && user.getIntValue("roleType") == 3) {
                    ll_bottom.setVisibility(View.VISIBLE);
                } else {
                    ll_bottom.setVisibility(View.GONE);
                }
                // Only this branch touches ll_check, and it only shows it; nothing here hides it
                // again.
                if (state == 3) {
                    ll_check.setVisibility(View.VISIBLE);
                    check_reason.setText(object.getString("approveContent"));
                }
                // The menu depends on state, which is only known now, so it is rebuilt here.
                invalidateOptionsMenu();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only states 2, 4 and 5 get the repair history entry.
        if (state == 2 || state == 4 || state == 5) {
            getMenuInflater().inflate(R.menu.menu_repair_history, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tb_repair_history:
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                // The plate is read back from the displayed text, so it is the trimmed value of
                // the last reply.
                bundle.putString("carNum", car_num.getText().toString().trim());
                // Forwarded from this activity's own intent. The list screen sets it only when the
                // application had a vehicle picture, so it may be null.
                bundle.putString("image", getIntent().getStringExtra("image"));
                startActivity(RepairHistoryListActivity.class, "维修记录", bundle);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so no layout params come from the list.
        View view = LayoutInflater.from(this).inflate(R.layout.item_pic, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        // position indexes the same array that getPic walks, so the browser index matches the
        // tapped photo.
        final JSONObject object = (JSONObject) array.get(position);
        // The image URL is BASE_IMAGE_URL followed by the picture's id.
        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + object.getString("id"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The browser gets the start index and every picture id, not URLs. Tapping the
                // third photo opens at position 2.
                bundle.putInt("position", position);
                bundle.putString("image_type", "image_album");
                bundle.putSerializable("images",(Serializable) getPic());
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });
    }

    /**
     * Collects the picture ids in array order, one per element.
     */
    private List<String> getPic() {
        List<String> picList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = (JSONObject) array.get(i);
            picList.add(object.getString("id"));
        }
        return picList;
    }

    /**
     * Its own click callbacks do nothing; taps are handled by the listener set in onBindData.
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

    @Event(R.id.pass)
    private void onPass(View view) {
        final BaseTextDialog dialog = new BaseTextDialog(this, R.style.MyDialog);
        dialog.setMessage("确定审核通过吗？");
        dialog.setTitle("提示");
        dialog.setYesOnclickListener("确定", new BaseTextDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                dialog.dismiss();
                commitCheck(2, null);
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
     * Bound to the reject button. Confirming requires a non-blank reason.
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
                // A blank or whitespace-only reason shows a warning and leaves the dialog open.
                if (StringUtils.isEmpty(strMessage)) {
                    showWarning("请输入不通过理由");
                } else {
                    dialog.dismiss();
                    commitCheck(3, strMessage);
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
        // Cleared after show() so the dialog's text field can bring up the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * 审核提交
     *
     * @param state   审核状态
     * @param content 理由
     */
    private void commitCheck(final int state, String content) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        para.addBodyParameter("state", state + "");
        // The parameter state shadows the field. A reason is sent only for a rejection (3), never
        // for a pass (2).
        if (state == 3) {
            para.addBodyParameter("content", content);
        }
        HttpHelper.post(this, UrlConfig.REPAIR_CHECK, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                // Reloading refreshes state, which hides the check bar and rebuilds the menu. The
                // message then lets other screens react.
                getData();
                sendObseverMsg("update", new JSONObject());
            }

            @Override
            public void complete(String str) {

            }
        });
    }
}
