/*
 * Shows the cars of the stored user's department as a paged, pull-to-refresh list and, on a tap,
 * opens one of four list screens chosen by the operationType extra. initView sets up the list and
 * loads page 1. The refresh callbacks either restart from page 1 or fetch the next page through
 * getData, which appends each non-empty page to the shared array and advances pageNum. The
 * adapter's holders render that array's JSON objects and pass the car's plate number and id to the
 * opened screen.
 */
package com.ralrarix.android.carmanage.app.Main.UI;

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

/**
 * 司机界面车辆列表
 */
@ContentView(R.layout.comm_refresh_recycleview)
public class CommDriverCarListActivity extends MilanixActivity {
    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * Selects which screen a tap opens, 1 to 4. It stays 0 when the intent has no extras, and
     * Bundle.getInt also returns 0 for a missing key, so taps then open nothing.
     */
    private int operationType;

    private int pageSize;
    private int pageNum;

    /**
     * Rows loaded so far across all fetched pages; shared by the adapter and getData and cleared
     * on refresh.
     */
    JSONArray array;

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

        // Paging starts at page 1 with 10 cars per page; pageNum always holds the next page to
        // request.
        pageNum = 1;
        pageSize = 10;

        getData();
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Clearing before the request makes the new first page replace the old rows
                // instead of being appended to them.
                pageNum = 1;
                array.clear();
                getData();
            }

            @Override
            public void onLoadMore() {
                // Requests pageNum, which already points past the last page that returned rows.
                getData();
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }

    /**
     * Built as a field initializer, so it already exists when initView hands it to the list view.
     */
    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            /**
             * Field initializers run after the superclass constructor, which inflates item_car2,
             * so itemView is ready for these lookups.
             */
            ImageView pic = (ImageView) itemView.findViewById(R.id.pic);
            private TextView carNum = (TextView) itemView.findViewById(R.id.car_num);

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_car2);
            }

            @Override
            public void bindData(JSONObject jsonObject) {
                carNum.setText(jsonObject.getString("plateNumber"));

                // The first comma-separated entry is the thumbnail. A car without pictures (field
                // missing or empty) shows the placeholder, also on a recycled row.
                String pictures = jsonObject.getString("pictures");
                String[] pics = StringUtils.isEmpty(pictures) ? new String[0] : pictures.split(",");
                if (pics.length > 0) {
                    ImageUtil.ShowIamge(pic, UrlConfig.BASE_IMAGE_URL + pics[0]);
                } else {
                    ImageUtil.ShowIamge(pic, null);
                }

                // Set again on each bind, replacing the previous listener, so a recycled row opens
                // the car now bound to it.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("plateNumber", jsonObject.getString("plateNumber"));
                        bundle.putString("vehicleId", jsonObject.getString("id"));
                        // Any other value, including the default 0, leaves the tap without effect.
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

    /**
     * Posts one page request for the stored user's department with a fixed state value of 4, and
     * appends the rows it returns.
     */
    private void getData() {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("pageNum", "" + pageNum);
        params.addBodyParameter("pageSize", "" + pageSize);
        params.addBodyParameter("deptId", user.getString("deptId"));
        params.addBodyParameter("state", "4");

        HttpHelper.post(this, UrlConfig.MANAGE_CAR_LIST, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONArray jsonArray = JSON.parseArray(response);
                // A null or empty page leaves pageNum unchanged, so the next load-more asks for
                // the same page again; e.g. after pages 1 and 2 returned rows, pageNum stays 3
                // until page 3 has rows.
                if (jsonArray != null && jsonArray.size() > 0) {
                    array.addAll(jsonArray);
                    pageNum++;
                }

                recyclerView.setData(array);
            }

            @Override
            public void complete(String response) {
                // Stops the refresh or load-more indicator started by the pull gesture.
                recyclerView.endRefresh();
            }
        });
    }
}
