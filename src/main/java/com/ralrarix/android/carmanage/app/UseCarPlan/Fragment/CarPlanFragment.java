/*
 * Shows a paged, pull-to-refresh list of car-use plans in one state, taken from the "state"
 * argument. Each row shows the plate, the first vehicle picture, the time range and a coloured
 * state label, and tapping a row opens the plan's detail page with its id. getData posts pageNum,
 * pageSize and the state, appends each non-empty page to the shared array and rebinds. A refresh,
 * an "update" message or a "car_plan" message restarts from page 1. For roleType 1 nothing loads
 * until a department id arrives by message, and requests carry it.
 */
package com.ralrarix.android.carmanage.app.UseCarPlan.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.ralrarix.android.carmanage.app.UseCarPlan.UI.PlanDetailActivity;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

@ContentView(R.layout.comm_refresh_recycleview)
public class CarPlanFragment extends MilanixFragment {

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;

    /**
     * Holds every plan row loaded so far, across pages.
     */
    JSONArray array;
    /**
     * The "state" argument, or 0 when there are no arguments; requests ask for type + 1.
     */
    private int type;
    /**
     * The next page to ask for, starting at 1; it advances only when a page returns rows, so an
     * empty page is asked for again on the next load-more.
     */
    private int pageNum;
    /** Counts the list requests; only the latest one's answer is shown. */
    private int requests;
    /**
     * Rows asked for per page, 10.
     */
    private int pageSize;
    JSONObject user;
    /**
     * Department from the last "car_plan" message; it is null until one arrives and is sent only
     * for roleType 1.
     */
    private String deptId;

    @Override
    protected void initView(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("state");
        }

        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(new Adaper());

        pageNum = 1;
        pageSize = 10;

        array = new JSONArray();
        user = PreferencesUtil.getInstatnce(getActivity()).getUser();
        // roleType 1 requests need a department id, so their first load waits for a "car_plan"
        // message; all other users load page 1 at once.
        if (user.getIntValue("roleType") != 1) {
            getData();
        }
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 on an empty list, while load-more keeps both so the
                // next page is appended.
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
        } else if ("car_plan".equals(object.getString("type"))) {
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
        para.addBodyParameter("pageSize", "" + pageSize);
        // Example: a "state" argument of 1 sends states "2", which the row label shows with the
        // second case below.
        para.addBodyParameter("states", "" + (type + 1));
        if (user.getIntValue("roleType") == 1) {
            para.addBodyParameter("deptId", deptId);
        }
        // Every getData call, load-more included, bumps the counter, so an earlier request still
        // in flight becomes stale.
        final int request = ++requests;
        HttpHelper.post((MilanixActivity) getActivity(), UrlConfig.GET_PLAN_LIST, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                // A refresh or department change since this request was sent makes its answer
                // stale: it would add another page or department to the list.
                if (request != requests) {
                    return;
                }
                // Example: page 1 returns 10 plans, so array holds 10 and pageNum becomes 2.
                JSONArray jsonArray = JSON.parseArray(str);
                if (jsonArray != null && jsonArray.size() > 0) {
                    array.addAll(jsonArray);
                    pageNum++;
                }
                // setData runs even for an empty answer, so a cleared list is shown empty.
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

    private class Adaper extends BaseRecyclerAdapter {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {

            private ImageView pic;
            private TextView car_num;
            private TextView date;
            private TextView state;

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_plan);
                pic = (ImageView) itemView.findViewById(R.id.pic);
                car_num = (TextView) itemView.findViewById(R.id.car_num);
                date = (TextView) itemView.findViewById(R.id.date);
                state = (TextView) itemView.findViewById(R.id.state);
            }

            @Override
            public void bindData(final JSONObject jsonObject) {
                car_num.setText(jsonObject.getString("plateNumber"));
                JSONArray vehiclePictureList = jsonObject.getJSONArray("vehiclePictureList");
                // Only the first picture is shown. Rows without pictures show the placeholder, so a
                // recycled view drops the picture it showed before.
                if (vehiclePictureList != null && vehiclePictureList.size() > 0) {
                    ImageUtil.ShowIamge(pic, UrlConfig.BASE_IMAGE_URL + vehiclePictureList.get(0).toString());
                } else {
                    ImageUtil.ShowIamge(pic, null);
                }
                // The range is startTime and endTime joined by a separator character.
                date.setText(jsonObject.getString("startTime") + "至" + jsonObject.getString("endTime"));
                int iState = jsonObject.getIntValue("state");
                // States 1, 2 and 3 each set their own label and colour; any other state leaves
                // both as they were.
                switch (iState) {
                    case 1:
                        state.setText("待领取");
                        state.setTextColor(Color.parseColor("#fe0c0c"));
                        break;
                    case 2:
                        state.setText("已领取");
                        state.setTextColor(Color.parseColor("#fe8527"));
                        break;
                    case 3:
                        state.setText("已完成");
                        state.setTextColor(Color.parseColor("#a7a7a7"));
                        break;
                }
                // A tap opens the plan detail page and passes the plan's id under "id".
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", jsonObject.getString("id"));
                        startActivity(PlanDetailActivity.class, "用车计划详情", bundle);
                    }
                });
            }
        }
    }
}
