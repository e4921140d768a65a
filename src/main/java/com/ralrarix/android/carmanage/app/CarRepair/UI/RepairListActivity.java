/*
 * Shows a paged list of repair applications, filtered by plate number when the "plateNumber" extra
 * is non-empty. getData posts the current page, appends each non-empty page to the shared array
 * and only then advances pageNum. Pull-to-refresh and "update" messages reset to page 1 and clear
 * the array before loading again. Rows show the plate, apply time, first vehicle picture and a
 * coloured state label. A tap opens RepairApplyDetailActivity with the application id and, when a
 * picture exists, its id. Users with roleType 2 get an apply item that opens RepairApplyActivity
 * with the plate and vehicle id.
 */
package com.ralrarix.android.carmanage.app.CarRepair.UI;

import android.content.Context;
import android.graphics.Color;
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

/**
 * 维修列表记录
 */
@ContentView(R.layout.comm_refresh_recycleview)
public class RepairListActivity extends MilanixActivity {

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * Plate from the "plateNumber" extra. When it is empty, the list request carries no plate
     * filter.
     */
    private String carNum;
    /**
     * Only forwarded to the apply screen; the list request never sends it.
     */
    private String vehicleId;
    /**
     * Rows per request, set to 10 in initView.
     */
    private int pageSize;
    /**
     * 1-based number of the next page to request.
     */
    private int pageNum;
    /**
     * Holds every page loaded so far. The full array is handed to the view after each reply.
     */
    private JSONArray array;

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            carNum = bundle.getString("plateNumber");
            vehicleId = bundle.getString("vehicleId");
        }
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        // adapter is a field initializer, so it already exists when initView runs.
        recyclerView.setAdapter(adapter);
        pageNum = 1;
        pageSize = 10;
        // Created before the first request so the reply can append to it.
        array = new JSONArray();
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("pageSize", pageSize + "");
        para.addBodyParameter("pageNum", pageNum + "");
        if (!StringUtils.isEmpty(carNum)) {
            para.addBodyParameter("plateNumber", carNum);
        }
        HttpHelper.post(this, UrlConfig.REPAIR_LIST, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                JSONArray jsonArray = JSON.parseArray(str);
                // Pages 1 and 2 returning 10 rows each and page 3 returning none leave 20 rows
                // with pageNum at 3, so the next load-more asks for page 3 again.
                if (jsonArray != null && jsonArray.size() > 0) {
                    array.addAll(jsonArray);
                    pageNum++;
                }
                // Called even when nothing was added, so the view always reflects the accumulated
                // array.
                recyclerView.setData(array);
            }

            @Override
            public void complete(String str) {
                // Ends the pull or load-more indicator from the complete callback, not from
                // success.
                recyclerView.endRefresh();
            }
        });
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Refresh must reset the page and clear the rows first, or page 1 would be
                // appended after the old rows.
                pageNum = 1;
                array.clear();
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
        // Reloads from page 1 when the object's "type" field equals "update"; the type argument is
        // not examined.
        if ("update".equals(object.getString("type"))) {
            pageNum = 1;
            array.clear();
            getData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        // Only roleType 2 users get the apply item.
        if (user.getIntValue("roleType") == 2) {
            getMenuInflater().inflate(R.menu.menu_apply, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tb_apply:
                Bundle bundle = new Bundle();
                bundle.putString("plateNumber", carNum);
                bundle.putString("vehicleId", vehicleId);
                startActivity(RepairApplyActivity.class, "维修申请", bundle);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {

        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            // Each holder inflates item_repair inside the given parent.
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            ImageView pic;
            private TextView state;
            private TextView date;
            private TextView carNum;

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_repair);
                pic = (ImageView) itemView.findViewById(R.id.pic);
                state = (TextView) itemView.findViewById(R.id.state);
                date = (TextView) itemView.findViewById(R.id.date);
                carNum = (TextView) itemView.findViewById(R.id.car_num);
            }

            @Override
            public void bindData(final JSONObject jsonObject) {
                carNum.setText(jsonObject.getString("plateNumber"));
                date.setText(jsonObject.getString("applyTime"));
                // The first picture is the thumbnail; an empty list shows the img placeholder.
                final JSONArray vehiclePictureList = jsonObject.getJSONArray("vehiclePictureList");
                if (vehiclePictureList.size() > 0) {
                    JSONObject picObject = (JSONObject) vehiclePictureList.get(0);
                    ImageUtil.ShowIamge(pic, UrlConfig.BASE_IMAGE_URL + picObject.getString("id"));
                } else {
                    pic.setImageResource(R.mipmap.img);
                }
                // States map as follows: 1 is applying, 2 and 4 are both "under repair" in
                // different colours, 3 is review failed and 5 is repair finished. Any other value
                // leaves the label as it was.
                switch (jsonObject.getIntValue("state")) {
                    case 1:
                        state.setText("申请中");
                        state.setTextColor(Color.parseColor("#fe811d"));
                        break;
                    case 2:
                        state.setText("维修中");
                        state.setTextColor(Color.parseColor("#3c9dfa"));
                        break;
                    case 3:
                        state.setText("审核失败");
                        state.setTextColor(Color.parseColor("#fe3434"));
                        break;
                    case 4:
                        state.setText("维修中");
                        state.setTextColor(Color.parseColor("#fb0e1f"));
                        break;
                    case 5:
                        state.setText("维修完成");
                        state.setTextColor(Color.parseColor("#747474"));
                        break;
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("id", jsonObject.getString("id"));
                        // The picture id is passed only when one exists; the detail screen
                        // forwards it to the repair history screen.
                        if(vehiclePictureList.size() > 0){
                            b.putString("image", ((JSONObject) vehiclePictureList.get(0)).getString("id"));
                        }
                        startActivity(RepairApplyDetailActivity.class, "维修详情", b);
                    }
                });
            }

        }
    };
}
