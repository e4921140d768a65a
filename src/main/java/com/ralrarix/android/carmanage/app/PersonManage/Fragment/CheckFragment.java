/*
 * Lists drivers' applications for review in a paged, pull-to-refresh list and lets a reviewer pass
 * or refuse each one. The list asks only for states 1 and 3; rows in state 1 show pass and refuse
 * buttons, and other rows show a refused label. Users whose roleType is not 1 load the list at
 * start and may act on rows. roleType 1 users load nothing until a person_manage message supplies
 * a department id, which is then sent with every request, and their pass and refuse taps are
 * ignored. Passing reloads the list from page 1, while refusing updates the row in place.
 */
package com.ralrarix.android.carmanage.app.PersonManage.Fragment;

import android.content.Context;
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
import com.milanix.android.asukaandroid.MilanixFragment;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.milanix.android.asukaandroid.widget.listViews.CommonHolder;
import com.milanix.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.carmanage.Dialog.BaseEditDialog;
import com.ralrarix.android.carmanage.Dialog.BaseTextDialog;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.utils.DividerItemDecoration;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

@ContentView(R.layout.comm_refresh_recycleview)
public class CheckFragment extends MilanixFragment {

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * Rows loaded so far, in page order. The adapter is given this same array after each change,
     * and onPass, onRefuse and the set methods index into it by row position.
     */
    JSONArray array;
    /**
     * Next page to request. It starts at 1 and moves on only after a non-empty page.
     */
    private int pageNum;
    /** Counts the list requests; only the latest one's answer is shown. */
    private int requests;
    /**
     * Department chosen through oberserMsg; it is only sent when roleType is 1.
     */
    private String deptId;
    /**
     * Stored user, read once in initView. Its roleType decides both how the list loads and whether
     * reviewing is allowed.
     */
    private JSONObject user;
    @Override
    protected void initView(View view) {
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this.getActivity(),1));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1, false));
        recyclerView.setAdapter(new Adaper());
        pageNum = 1;
        array = new JSONArray();
        user = PreferencesUtil.getInstatnce(getActivity()).getUser();
        // roleType 1 waits for a department before loading anything.
        if(user.getIntValue("roleType")!=1){
            getData();
        }
    }
    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Clearing and resetting before getData makes the reload start from page 1 on an
                // empty list.
                array.clear();
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Fetches pageNum as the last non-empty page left it.
                getData();
            }
        });

    }
    @Override
    protected void oberserMsg(String type, JSONObject object) {
        // Each person_manage message starts the list over: the old rows are cleared and the page
        // is reset before any new request. An empty id shows an empty list without asking the
        // server.
        if ("person_manage".equals(object.getString("type"))) {
            deptId = object.getString("id");
            array.clear();
            pageNum = 1;
            if(StringUtils.isEmpty(deptId)) {
                recyclerView.setData(array);
            }else{
                getData();
            }
        }
    }
    /**
     * Posts the page number, a page size of 10 and states 1,3 to the user-message endpoint, plus
     * deptId for roleType 1. For example, after two full pages pageNum is 3 and array holds 20
     * rows. An empty page leaves pageNum as it is, so the next pull-up asks for it again.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("pageNum", pageNum + "");
        para.addBodyParameter("pageSize", "10");
        para.addBodyParameter("states", "1,3");
        if(user.getIntValue("roleType")==1) {
            para.addBodyParameter("deptId", deptId);
        }
        final int request = ++requests;
        HttpHelper.post((MilanixActivity) getActivity(), UrlConfig.MANAGE_GET_USER_MESSAGE, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // A refresh or department change since this request was sent makes its answer
                // stale: it would add another page or department to the list.
                if (request != requests) {
                    return;
                }
                JSONArray jsonArray = JSON.parseArray(response);
                if (jsonArray != null && jsonArray.size() > 0) {
                    array.addAll(jsonArray);
                    pageNum++;
                }
                // Redrawn even when nothing was added, so a refresh that finds nothing shows an
                // empty list.
                recyclerView.setData(array);

            }

            @Override
            public void complete(String response) {
                recyclerView.endRefresh();
            }
        });
    }

    /**
     * One CardHolder per row, inflated from item_person_manage.
     */
    private class Adaper extends BaseRecyclerAdapter {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            private ImageView head;
            private TextView title, pass, refuse, tel, unpass;
            private LinearLayout ll_apply, ll_turn;
            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_person_manage);
                head = (ImageView) itemView.findViewById(R.id.head);
                title = (TextView) itemView.findViewById(R.id.title);
                ll_apply = (LinearLayout) itemView.findViewById(R.id.ll_apply);
                pass = (TextView) itemView.findViewById(R.id.pass);
                refuse = (TextView) itemView.findViewById(R.id.refuse);
                tel = (TextView) itemView.findViewById(R.id.tel);
                unpass = (TextView) itemView.findViewById(R.id.unpass);
                ll_turn = (LinearLayout) itemView.findViewById(R.id.ll_turn);
            }
            @Override
            public void bindData(final JSONObject jsonObject) {
                // ll_turn is hidden on every bind, so no row in this list shows it.
                ll_turn.setVisibility(View.GONE);
                title.setText(jsonObject.getString("empName")+"申请成为驾驶员");
                tel.setText(jsonObject.getString("mobile"));
                // Only state 1 offers the pass and refuse buttons. A row in any other state, such
                // as the state 3 rows this query returns, shows the unpass label instead.
                if(jsonObject.getIntValue("state")==1){
                    ll_apply.setVisibility(View.VISIBLE);
                    unpass.setVisibility(View.GONE);
                }else{
                    ll_apply.setVisibility(View.GONE);
                    unpass.setVisibility(View.VISIBLE);
                }
                pass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reviewing is only allowed when roleType is not 1. For roleType 1 the
                        // buttons still show, but taps do nothing.
                        if(user.getIntValue("roleType")!=1) {
                            // getPosition is read at click time. The dialog and request that
                            // follow use that index to pick the row before the request is sent.
                            onPass(getPosition());
                        }
                    }
                });
                refuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(user.getIntValue("roleType")!=1) {
                            onRefuse(getPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a confirm dialog naming the applicant. Confirming calls setPass with the same
     * position; cancelling only closes the dialog.
     */
    private void onPass(final int position) {
        final JSONObject object = (JSONObject)array.get(position);
        final BaseTextDialog dialog = new BaseTextDialog(getActivity(), R.style.MyDialog);
        dialog.setMessage("确定"+object.getString("empName")+"通过成为驾驶员？");
        dialog.setYesOnclickListener("确定", new BaseTextDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                setPass(position);
                dialog.dismiss();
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
     * state 2 is the passed state. The reloaded list no longer holds the row because the query
     * only asks for states 1 and 3.
     */
    private void setPass(final int position) {
        // The row is looked up again at confirm time, by the same position that onPass used.
        final JSONObject object = (JSONObject)array.get(position);
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", object.getString("id"));
        para.addBodyParameter("state", "2");
        HttpHelper.post((MilanixActivity)getActivity(), UrlConfig.DRIVER_CHECK, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // The passed applicant leaves the server's list, so the list is loaded again from
                // page 1: removing the row alone would start the next page one applicant late.
                array.clear();
                pageNum = 1;
                getData();
                // Other observers get an update message with an empty object once the reload has
                // been started.
                sendObseverMsg("update",new JSONObject());
            }
            @Override
            public void complete(String response) {
            }
        });

    }
    /**
     * Works like onPass but uses an editable dialog, and the text typed into it is handed to
     * setRefuse as the reason.
     */
    private void onRefuse(final int position) {
        final JSONObject object = (JSONObject)array.get(position);
        final BaseEditDialog dialog = new BaseEditDialog(getActivity(), R.style.MyDialog);
        dialog.setMessage("确定"+object.getString("empName")+"不通过成为驾驶员？");
        dialog.setYesOnclickListener("确定", new BaseEditDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                setRefuse(position,dialog.getMessage());
                dialog.dismiss();
            }
        });
        dialog.setNoOnclickListener("取消", new BaseEditDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
       // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the dialog's text field.
       dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//在对话框显示后设置
    }
    /**
     * Posts the row's id with state 3 to the same review endpoint that setPass uses.
     */
    private void setRefuse(final int position, String content) {
        final JSONObject object = (JSONObject)array.get(position);
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", object.getString("id"));
        para.addBodyParameter("state", "3");
        // A blank reason sends no content parameter at all, rather than an empty one.
        if(!StringUtils.isEmpty(content)) {
            para.addBodyParameter("content", content);
        }
        HttpHelper.post((MilanixActivity)getActivity(), UrlConfig.DRIVER_CHECK, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // State 3 is still among the states the list asks for, so the row stays where it
                // is and page offsets do not shift. Changing its state locally and redrawing swaps
                // its buttons for the unpass label without a reload.
                object.put("state",3);
                recyclerView.setData(array);
            }
            @Override
            public void complete(String response) {
            }
        });

    }
}
