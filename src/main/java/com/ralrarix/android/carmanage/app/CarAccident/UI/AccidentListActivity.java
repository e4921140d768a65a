/*
 * Lists accidents page by page, optionally filtered by a plate number from the intent extras; each
 * row opens the detail screen for its record id. initView sets up paging state (page 1, size 10)
 * and loads the first page. getData posts the current page and appends a non-empty reply to array,
 * advancing pageNum. Pull-to-refresh and "update" messages reset to page 1 and clear array before
 * reloading, while load-more just asks for the next page. Users with roleType 2 also get a menu
 * action that opens the add screen for the same vehicle.
 */
package com.ralrarix.android.carmanage.app.CarAccident.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

@ContentView(R.layout.comm_refresh_recycleview)
public class AccidentListActivity extends MilanixActivity {

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * Both come from the extras. carNum filters the request, while vehicleId is only forwarded to
     * the add screen.
     */
    private String carNum;
    private String vehicleId;
    /**
     * The next 1-based page to ask for; it advances only when a page returns rows.
     */
    private int pageNum;
    private int pageSize;
    /**
     * Holds every row loaded since the last reset, across pages; the list is rebound to it after
     * each reply.
     */
    JSONArray array;

    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        // Binds one accident object to a row: thumbnail, plate, time and driver.
        class CardHolder extends CommonHolder<JSONObject> {

            ImageView pic = (ImageView) itemView.findViewById(R.id.pic);
            private TextView date = (TextView) itemView.findViewById(R.id.date);
            private TextView carNum = (TextView) itemView.findViewById(R.id.car_num);
            private TextView driver = (TextView) itemView.findViewById(R.id.driver);

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_accident);
            }

            @Override
            public void bindData(final JSONObject jsonObject) {

                JSONArray vehiclePictureList = jsonObject.getJSONArray("vehiclePictureList");
                // The thumbnail comes from the first picture entry's "id". Rows with no pictures
                // show the placeholder, so a recycled row drops the picture it showed before.
                if (vehiclePictureList != null && vehiclePictureList.size() > 0) {
                    JSONObject object = (JSONObject) vehiclePictureList.get(0);
                    ImageUtil.ShowIamge(pic, UrlConfig.BASE_IMAGE_URL + object.getString("id"));
                } else {
                    ImageUtil.ShowIamge(pic, null);
                }

                carNum.setText(jsonObject.getString("plateNumber"));
                date.setText(jsonObject.getString("happenTime"));
                driver.setText(jsonObject.getString("driverName"));

                // The listener is set again on every bind, so a recycled row opens the record it
                // now shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", jsonObject.getString("id"));
                        startActivity(AccidentDetailActivity.class, "事故详情", bundle);
                    }
                });
            }
        }
    };

    @Override
    protected void initView() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            carNum = bundle.getString("plateNumber");
            vehicleId = bundle.getString("vehicleId");
        }
        // A single-column grid, so one card per row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);

        array = new JSONArray();
        pageSize = 10;
        pageNum = 1;

        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("pageNum", "" + pageNum);
        para.addBodyParameter("pageSize", "" + pageSize);
        // The plate filter is added only when one was supplied; otherwise the parameter is left
        // out.
        if (!StringUtils.isEmpty(carNum)) {
            para.addBodyParameter("plateNumber", carNum);
        }

        HttpHelper.post(this, UrlConfig.ACCIDENT_LIST, para, new HttpHelper.Ok() {


            @Override
            public void success(String str) {
                // Trace with pageSize 10: page 1 returns 10 rows, so pageNum becomes 2 and array
                // holds 10. Page 2 returns 3 rows, giving pageNum 3 and 13 rows. An empty page 3
                // leaves pageNum at 3, so the next load-more asks for it again.
                JSONArray jsonArray = JSON.parseArray(str);
                if (jsonArray != null && jsonArray.size() > 0) {
                    pageNum += 1;
                    array.addAll(jsonArray);
                }
                // The list is rebound even when the reply is empty, so a refresh that cleared
                // array shows an empty list.
                recyclerView.setData(array);
            }

            @Override
            public void complete(String str) {
                // Stops the refresh or load-more indicator once the request finishes.
                recyclerView.endRefresh();
            }

        });
    }


    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Resetting pageNum and clearing array before the fetch makes page 1 replace the
                // old rows rather than append to them.
                pageNum = 1;
                array.clear();
                getData();
            }

            @Override
            public void onLoadMore() {
                // Fetches the page after the last non-empty one, appending to what is shown.
                getData();
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {
        // Only a payload whose "type" is "update" triggers the reload; it does the same reset as a
        // pull-to-refresh.
        if ("update".equals(object.getString("type"))) {
            pageNum = 1;
            array.clear();
            getData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only roleType 2 gets the add action; a missing value reads as 0 and shows no menu.
        int roleType = PreferencesUtil.getInstatnce(this).getUser().getIntValue("roleType");
        if (roleType == 2) {
            getMenuInflater().inflate(R.menu.menu_add_accident, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Hands the add screen the same plate number and vehicle id this list was opened with.
            case R.id.tb_add_accident:
                Bundle bundle = new Bundle();
                bundle.putString("plateNumber", carNum);
                bundle.putString("vehicleId", vehicleId);
                startActivity(AddAccidentActivity.class, "事故添加", bundle);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
