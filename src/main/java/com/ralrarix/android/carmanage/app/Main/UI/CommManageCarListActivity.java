/*
 * Lists cars by department as a paged, pull-to-refresh list and, on a tap, opens one of four list
 * screens chosen by the operationType extra. A user whose roleType is 1 gets a spinner: getDept
 * loads the departments, fills the spinner and starts the list for the first one, and each spinner
 * choice restarts the list for the chosen department. Other users see their own stored department.
 * getData numbers each request with the requests counter and drops answers from a superseded
 * request instead of appending them to the shared array.
 */
package com.ralrarix.android.carmanage.app.Main.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.milanix.android.asukaandroid.widget.listViews.CommonHolder;
import com.milanix.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.CarAccident.UI.AccidentListActivity;
import com.ralrarix.android.carmanage.app.CarPeccancy.UI.PeccancyLisyActivity;
import com.ralrarix.android.carmanage.app.CarRepair.UI.RepairListActivity;
import com.ralrarix.android.carmanage.app.UseCarPlan.UI.UseCarPlanAcyivity;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import org.angmarch.views.NiceSpinner;

/** 管理员车辆列表 */
@ContentView(R.layout.activity_repair_car_list)
public class CommManageCarListActivity extends MilanixActivity {
    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;

    @ViewInject(R.id.spinner)
    private NiceSpinner spinner;

    /**
     * Departments as returned by the server, in the same order as the spinner entries;
     * onItemSelected reads it by position.
     */
    private JSONArray deptArray;
    /**
     * Department shown for roleType 1; null until getDept succeeds, and an empty id means no list
     * is requested.
     */
    private String deptId;
    /**
     * Stored user, read here to choose between the spinner and a direct load of the user's own
     * department.
     */
    private JSONObject user;

    /**
     * Selects which screen a tap opens, 1 to 4; stays 0 without extras or key, and then taps open
     * nothing.
     */
    private int operationType;

    private int pageSize;
    private int pageNum;

    /**
     * Rows loaded so far across all fetched pages; shared by the adapter and getData.
     */
    JSONArray array;

    /** Counts the list requests; only the latest one's answer is shown. */
    private int requests;

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            operationType = bundle.getInt("operationType");
        }

        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);
        recyclerView.setData(array);

        pageNum = 1;
        pageSize = 10;

        user = PreferencesUtil.getInstatnce(this).getUser();

        // For roleType 1 the first list request has to wait for the department list, because
        // deptId is not known yet.
        if (user.getIntValue("roleType") == 1) {
            spinner.setVisibility(View.VISIBLE);
            getDept();
        } else {
            getData();
        }
    }

    /**
     * Fetches the departments for the stored user's id, fills the spinner and loads page 1 of the
     * first department.
     */
    private void getDept() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser().getString("id"));
        HttpHelper.post(
                this,
                UrlConfig.GET_DEPARTMENT_LIST,
                para,
                new HttpHelper.Ok() {
                    @Override
                    public void success(String response) {
                        deptArray = JSONObject.parseArray(response);

                        spinner.attachDataSource(deptArray);

                        // With no departments, no list request is sent and the list stays empty.
                        if (deptArray.size() > 0) {
                            JSONObject object = (JSONObject) deptArray.get(0);

                            deptId = object.getString("id");
                            pageNum = 1;
                            // Resets paging so the first department's page 1 starts a fresh list.
                            array.clear();
                            getData();
                        }
                    }

                    @Override
                    public void complete(String response) {}
                });
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(
                new RefreshCallBack() {
                    @Override
                    public void onRefresh() {
                        // Clearing before the request makes the new first page replace the old
                        // rows instead of being appended.
                        pageNum = 1;
                        array.clear();
                        getData();
                    }

                    @Override
                    public void onLoadMore() {
                        // Requests pageNum, which already points past the last page that returned
                        // rows.
                        getData();
                    }
                });

        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view, int position, long id) {
                        // position indexes deptArray directly, which matches because the spinner
                        // was filled from this same array.
                        JSONObject object = (JSONObject) deptArray.get(position);

                        deptId = object.getString("id");
                        pageNum = 1;
                        array.clear();

                        // A department without an id just shows the emptied list instead of
                        // sending a request.
                        if (StringUtils.isEmpty(deptId)) {
                            recyclerView.setData(array);
                        } else {
                            getData();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {}

    /**
     * Built as a field initializer, so it already exists when initView hands it to the list view.
     */
    private BaseRecyclerAdapter adapter =
            new BaseRecyclerAdapter() {
                @Override
                public CommonHolder setViewHolder(ViewGroup parent) {
                    return new CardHolder(parent.getContext(), parent);
                }

                class CardHolder extends CommonHolder<JSONObject> {
                    /**
                     * Field initializers run after the superclass constructor inflates item_car2,
                     * so itemView is ready for these lookups.
                     */
                    ImageView pic = (ImageView) itemView.findViewById(R.id.pic);

                    private TextView carNum =
                            (TextView) itemView.findViewById(R.id.car_num);

                    public CardHolder(Context context, ViewGroup root) {
                        super(context, root, R.layout.item_car2);
                    }

                    @Override
                    public void bindData(JSONObject jsonObject) {
                        carNum.setText(jsonObject.getString("plateNumber"));

                        // Only the first picture is shown as the thumbnail. A car without
                        // pictures shows the placeholder, also on a recycled row.
                        String pictures = jsonObject.getString("pictures");
                        String[] pics = StringUtils.isEmpty(pictures) ? new String[0] : pictures.split(",");

                        if (pics.length > 0) {
                            ImageUtil.ShowIamge(pic, UrlConfig.BASE_IMAGE_URL + pics[0]);
                        } else {
                            ImageUtil.ShowIamge(pic, null);
                        }

                        // Set again on each bind, replacing the previous listener, so a recycled
                        // row opens the car now bound to it.
                        itemView.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        // Only the plate number is passed to the opened screen.
                                        bundle.putString(
                                                "plateNumber", jsonObject.getString("plateNumber"));
                                        // Any other value, including the default 0, leaves the tap
                                        // without effect.
                                        switch (operationType) {
                                            case 1:
                                                startActivity(RepairListActivity.class, "维修列表", bundle);
                                                break;

                                            case 2:
                                                startActivity(AccidentListActivity.class, "事故列表", bundle);
                                                break;

                                            case 3:
                                                startActivity(PeccancyLisyActivity.class, "违章列表", bundle);
                                                break;

                                            case 4:
                                                startActivity(UseCarPlanAcyivity.class, "用车计划", bundle);
                                                break;
                                        }
                                    }
                                });
                    }
                }
            };

    private void getData() {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("pageNum", "" + pageNum);
        params.addBodyParameter("pageSize", "" + pageSize);
        // roleType 1 sends the department picked in the spinner; other users send the department
        // stored with their account.
        if (user.getIntValue("roleType") == 1) {
            params.addBodyParameter("deptId", deptId);
        } else {
            params.addBodyParameter("deptId", user.getString("deptId"));
        }

        // Incremented before sending, so each call gets its own number; e.g. a refresh that sends
        // request 3 while load-more request 2 is pending makes request 2's answer fail the check
        // below.
        final int request = ++requests;
        HttpHelper.post(
                this,
                UrlConfig.MANAGE_CAR_LIST,
                params,
                new HttpHelper.Ok() {
                    @Override
                    public void success(String response) {
                        // A refresh or department change since this request was sent makes its
                        // answer stale: it would add another page or department to the list.
                        if (request != requests) {
                            return;
                        }
                        JSONArray jsonArray = JSON.parseArray(response);
                        // A null or empty page leaves pageNum unchanged, so the next load-more
                        // asks for the same page again; e.g. pageNum stays 3 until page 3 has
                        // rows.
                        if (jsonArray != null && jsonArray.size() > 0) {
                            array.addAll(jsonArray);
                            pageNum++;
                        }

                        recyclerView.setData(array);
                    }

                    @Override
                    public void complete(String response) {
                        // Has no staleness check, so the indicator also stops for a request whose
                        // answer was dropped.
                        recyclerView.endRefresh();
                    }
                });
    }
}
