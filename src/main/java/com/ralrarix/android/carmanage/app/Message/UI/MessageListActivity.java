/*
 * Shows the user's messages as a paged, pull-to-refresh list, and opens a screen chosen by each
 * message's code when a row is tapped. initView sets up a one-column list, starts with an empty
 * array at page 1 with 10 rows per page, and loads the first page. initEvent wires pull-down to
 * reload from page 1 and pull-up to fetch the next page. getData appends each answered page to
 * array, which is the single list backing the adapter, and advances pageNum. Tapping an unread row
 * also calls putRead, which tells the server and redraws the row as read.
 */
package com.ralrarix.android.carmanage.app.Message.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.LogUtil;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.milanix.android.asukaandroid.widget.listViews.CommonHolder;
import com.milanix.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.CarManage.UI.Driver.DriverCarDetailActivity;
import com.ralrarix.android.carmanage.app.CarManage.UI.Manage.UI.ManageCarDetailActivity;
import com.ralrarix.android.carmanage.app.CarRepair.UI.RepairApplyDetailActivity;
import com.ralrarix.android.carmanage.app.CarRepair.UI.RepairDetailActivity;
import com.ralrarix.android.carmanage.app.PersonManage.UI.PersonManageListActivity;
import com.ralrarix.android.carmanage.app.UseCarPlan.UI.PlanDetailActivity;
import com.ralrarix.android.carmanage.utils.DividerItemDecoration;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.UrlConfig;

@ContentView(R.layout.comm_refresh_recycleview)
public class MessageListActivity extends MilanixActivity {
    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * Every message loaded so far, in page order. Only a pull-down refresh clears it, and it is
     * handed whole to the list after each change.
     */
    private JSONArray array;
    /**
     * pageNum is the next page to ask for and starts at 1; pageSize stays at 10.
     */
    private int pageNum,pageSize;
    @Override
    protected void initView() {
        // A grid with one span lays the rows out in a single column.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,1));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 1, false));
        recyclerView.setAdapter(new Adaper());
        array = new JSONArray();
       pageNum = 1;
       pageSize = 10;
        // The first page is requested here, so the list fills without the user pulling.
        getData();
    }

    /**
     * Posts the current pageNum and pageSize to the message list endpoint and reads the answer as
     * a JSON array of messages. A non-empty page is appended and moves pageNum on: after pages 1
     * and 2 of 10 rows, array holds 20 and the next call asks for page 3. A null or empty result
     * leaves pageNum unchanged, so a later pull-up asks for the same page again.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("pageNum", pageNum + "");
        para.addBodyParameter("pageSize", pageSize + "");
        HttpHelper.post(this, UrlConfig.MESSAGE_LIST, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONArray jsonArray = JSON.parseArray(response);
                if (jsonArray != null && jsonArray.size() > 0) {
                    array.addAll(jsonArray);
                    pageNum++;
                }
                // The list is redrawn even when nothing was added, so a refresh that returns no
                // rows shows an empty list.
                recyclerView.setData(array);

            }

            @Override
            public void complete(String response) {
                // Stops the pull-down or pull-up indicator that this request was started from.
                recyclerView.endRefresh();
            }
        });
    }
    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // pageNum and array are reset before getData reads them, so the reload starts from
                // page 1 on an empty list instead of appending to the old rows.
                pageNum = 1;
                array.clear();
                getData();
            }
            @Override
            public void onLoadMore() {
                // Load-more reuses pageNum as the last non-empty page left it.
                getData();
            }
        });

    }
    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }

    /**
     * Builds one CardHolder per row from item_message; the row data comes from the array passed to
     * setData.
     */
    private class Adaper extends BaseRecyclerAdapter {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            private ImageView dot,iv;
            private TextView title,content,date;
            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_message);
                dot = (ImageView) itemView.findViewById(R.id.dot);
                iv = (ImageView) itemView.findViewById(R.id.iv);
                title = (TextView) itemView.findViewById(R.id.title);
                content = (TextView) itemView.findViewById(R.id.content);
                date = (TextView) itemView.findViewById(R.id.date);
            }
            @Override
            public void bindData(final JSONObject jsonObject) {
                // isRead 1 hides the unread dot. Any other value shows it, including a missing
                // field, which fastjson reads as 0.
                if(jsonObject.getIntValue("isRead")==1){
                    dot.setVisibility(View.GONE);
                }else{
                dot.setVisibility(View.VISIBLE);
                }
                final String code = jsonObject.getString("code");
                if(code.equals("001")||code.equals("002")){//系统消息，版本升级公告
                    iv.setImageResource(R.mipmap.xx_ico1);
                }else{
                    iv.setImageResource(R.mipmap.xx_ico2);
                }
                title.setText(jsonObject.getString("title"));
                date.setText(jsonObject.getString("dateTime"));
                content.setText(jsonObject.getString("content"));
                // The listener captures this row's object and code, so a recycled holder gets a
                // fresh listener on every bind.
                itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Every case sends the message's targetId under id. The cases that open
                        // SystemMessageActivity also pass the message text under content. Their
                        // second argument is either fixed text or, for codes 122 to 125, the
                        // message's own title.
                        bundle.putString("id",jsonObject.getString("targetId"));
                        switch (code){
                            case "001"://系统消息
                                bundle.putString("content",jsonObject.getString("content"));
                                startActivity(SystemMessageActivity.class,"系统消息",bundle);
                                break;
                            case "002"://版本升级公告
                                bundle.putString("content",jsonObject.getString("content"));
                                startActivity(SystemMessageActivity.class,"版本升级",bundle);
                                break;
                            case "101":
                                break;
                            case "102"://审核结果
                                bundle.putString("content",jsonObject.getString("content"));
                                startActivity(SystemMessageActivity.class,"审核结果",bundle);
                                break;
                            case "111"://人员管理
                                startActivity(PersonManageListActivity.class,"人员管理");
                                break;
                            case "112"://审核结果
                                bundle.putString("content",jsonObject.getString("content"));
                                startActivity(SystemMessageActivity.class,"审核结果",bundle);
                                break;
                            case "113":
                                break;
                            case "121"://车辆详情
                                startActivity(ManageCarDetailActivity.class,"车辆详情",bundle);
                                break;
                            case "122":
                                bundle.putString("content",jsonObject.getString("content"));
                                startActivity(SystemMessageActivity.class,jsonObject.getString("title"),bundle);
                                break;
                            case "123":
                                bundle.putString("content",jsonObject.getString("content"));
                                startActivity(SystemMessageActivity.class,jsonObject.getString("title"),bundle);
                                break;
                            case "124":
                                bundle.putString("content",jsonObject.getString("content"));
                                startActivity(SystemMessageActivity.class,jsonObject.getString("title"),bundle);
                                break;
                            case "125":
                                bundle.putString("content",jsonObject.getString("content"));
                                startActivity(SystemMessageActivity.class,jsonObject.getString("title"),bundle);
                                break;
                            case "126"://车辆详情
                                startActivity(DriverCarDetailActivity.class,"车辆详情",bundle);
                                break;
                            case "131"://　车辆维修
                                startActivity(RepairApplyDetailActivity.class,"维修申请",bundle);
                                break;
                            case "132"://　车辆维修
                                startActivity(RepairApplyDetailActivity.class,"维修详情",bundle);
                                break;
                            case "133"://　车辆维修
                                startActivity(RepairApplyDetailActivity.class,"维修申请",bundle);
                                break;
                            case "134"://　车辆维修
                                startActivity(RepairDetailActivity.class,"维修单详情",bundle);
                                break;
                            case "141"://　用车计划
                            case "142"://　用车计划
                            case "143"://　用车计划
                                startActivity(PlanDetailActivity.class,"用车计划详情",bundle);

                                break;
                        }
                        // Codes that open no screen still reach this point, so tapping any unread
                        // message marks it read. Only isRead 0 triggers the request, so a row
                        // already read sends nothing.
                        int isRead = jsonObject.getIntValue("isRead");
                        if(isRead == 0){
                            putRead(jsonObject);
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts the message's own id, not its targetId, to the read endpoint. On success it sets
     * isRead to 1 on the tapped row's object and passes array to the list again. The row is then
     * redrawn with its dot hidden, and a second tap skips this call.
     */
    private void putRead(final JSONObject jsonObject) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", jsonObject.getString("id"));
        HttpHelper.postNoProcess(this, UrlConfig.READ, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                jsonObject.put("isRead",1);
                recyclerView.setData(array);
                LogUtil.e("已设置已读");
            }

            @Override
            public void complete(String response) {
            }
        });
    }
}
