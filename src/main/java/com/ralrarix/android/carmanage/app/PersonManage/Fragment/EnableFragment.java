/*
 * Shows a paged, pull-to-refresh list of people in states 2 or 4 and lets a user whose roleType is
 * not 1 switch a person between those two states. getData posts the current pageNum, appends each
 * non-empty page to the shared array and hands the whole array to the recycler. A refresh, an
 * "update" message or a "person_manage" message empties the array and resets pageNum to 1 before
 * fetching again. For roleType 1 nothing loads until a message supplies a department id, which
 * every later request then carries. turn posts one row's new state and, on success, writes it into
 * that row's object and rebinds the list.
 */
package com.ralrarix.android.carmanage.app.PersonManage.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.utils.DividerItemDecoration;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

@ContentView(R.layout.comm_refresh_recycleview)
public class EnableFragment extends MilanixFragment {

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;

    /**
     * Holds every row loaded so far, across pages; turn changes these row objects in place.
     */
    JSONArray array;
    /**
     * The next page to ask for, starting at 1; it advances only when a page returns rows, so after
     * an empty page the next load-more asks for the same page again.
     */
    private int pageNum;
    /** Counts the list requests; only the latest one's answer is shown. */
    private int requests;
    JSONObject user;
    /**
     * Department from the last "person_manage" message; it is null until one arrives and is sent
     * only for roleType 1.
     */
    private String deptId;

    @Override
    protected void initView(View view) {
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1, false));
        recyclerView.setAdapter(new Adaper());

        pageNum = 1;

        array = new JSONArray();
        user = PreferencesUtil.getInstatnce(getActivity()).getUser();
        // roleType 1 requests need a department id, so their first load waits for a
        // "person_manage" message; all other users load page 1 at once.
        if (user.getIntValue("roleType") != 1) {
            getData();
        }
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 on an empty list, while load-more below keeps both
                // so the next page is appended.
                array.clear();
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {
        // The action is chosen by the message object's own "type" field, not by the type
        // parameter.
        if ("update".equals(object.getString("type"))) {
            array.clear();
            pageNum = 1;
            getData();
        } else if ("person_manage".equals(object.getString("type"))) {
            deptId = object.getString("id");
            array.clear();
            pageNum = 1;
            // An empty department id clears the shown list without sending a request.
            if (StringUtils.isEmpty(deptId)) {
                recyclerView.setData(array);
            } else {
                getData();
            }
        }
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("pageNum", "" + pageNum);
        para.addBodyParameter("pageSize", "10");
        // Only states 2 and 4 are listed, the same two states the row buttons switch between.
        para.addBodyParameter("states", "2,4");
        if (user.getIntValue("roleType") == 1) {
            para.addBodyParameter("deptId", deptId);
        }
        // Every getData call, load-more included, bumps the counter, so an earlier request still
        // in flight becomes stale.
        final int request = ++requests;
        HttpHelper.post((MilanixActivity) getActivity(), UrlConfig.MANAGE_GET_USER_MESSAGE, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                // A refresh or department change since this request was sent makes its answer
                // stale: it would add another page or department to the list.
                if (request != requests) {
                    return;
                }
                // Example: page 1 returns 10 rows, so array holds 10 and pageNum becomes 2 for the
                // next load-more.
                JSONArray jsonArray = JSON.parseArray(str);
                if (jsonArray != null && jsonArray.size() > 0) {
                    array.addAll(jsonArray);
                    pageNum++;
                }
                // setData runs even for an empty answer, so a list cleared by refresh is shown
                // empty.
                recyclerView.setData(array);
            }

            @Override
            public void complete(String str) {
                // Stopping the refresh indicator here, not in success, keeps it outside the
                // stale-answer check.
                recyclerView.endRefresh();
            }
        });
    }

    /**
     * position indexes array; the request sends the row's id and the target state, and on success
     * the local row is updated instead of refetching the list.
     */
    private void turn(int position, int state) {
        JSONObject jsonObject = (JSONObject) array.get(position);
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", jsonObject.getString("id"));
        para.addBodyParameter("state", "" + state);
        HttpHelper.post((MilanixActivity) getActivity(), UrlConfig.DRIVER_TURN, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                showSuccess(jsonObject.getString("empName") + (state == 2 ? "已启用" : "已禁用"));
                // Because this object is the one held in array, the next bind colours the buttons
                // from the new state.
                jsonObject.put("state", state);
                recyclerView.setData(array);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    private class Adaper extends BaseRecyclerAdapter {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {

            private ImageView head;
            private TextView title;
            private LinearLayout ll_turn;
            private TextView turn_on;
            private TextView turn_off;
            private TextView tel;

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_person_manage);
                head = (ImageView) itemView.findViewById(R.id.head);
                title = (TextView) itemView.findViewById(R.id.title);
                ll_turn = (LinearLayout) itemView.findViewById(R.id.ll_turn);
                turn_on = (TextView) itemView.findViewById(R.id.turn_on);
                turn_off = (TextView) itemView.findViewById(R.id.turn_off);
                tel = (TextView) itemView.findViewById(R.id.tel);
            }

            @Override
            public void bindData(final JSONObject jsonObject) {
                // The avatar address is the base image URL followed by the row's avatarUrl.
                ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_URL + jsonObject.getString("avatarUrl"));
                title.setText(jsonObject.getString("empName"));
                tel.setText(jsonObject.getString("mobile"));
                final int state = jsonObject.getIntValue("state");
                // State 2 highlights turn_on and greys turn_off; any other state does the reverse.
                if (state == 2) {
                    turn_on.setTextColor(Color.parseColor("#ff8b36"));
                    turn_on.setBackgroundResource(R.drawable.orange_stroke_bg);
                    turn_off.setTextColor(Color.parseColor("#bbbbbb"));
                    turn_off.setBackgroundResource(R.drawable.gray_stroke_bg);
                } else {
                    turn_off.setTextColor(Color.parseColor("#ff8b36"));
                    turn_off.setBackgroundResource(R.drawable.orange_stroke_bg);
                    turn_on.setTextColor(Color.parseColor("#bbbbbb"));
                    turn_on.setBackgroundResource(R.drawable.gray_stroke_bg);
                }
                turn_on.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // state is the value at bind time, so clicking the button that is already
                        // active does nothing; roleType 1 users cannot switch at all.
                        if (user.getIntValue("roleType") != 1 && state != 2) {
                            turn(getPosition(), 2);
                        }
                    }
                });
                turn_off.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user.getIntValue("roleType") != 1 && state != 4) {
                            turn(getPosition(), 4);
                        }
                    }
                });
            }
        }
    }
}
