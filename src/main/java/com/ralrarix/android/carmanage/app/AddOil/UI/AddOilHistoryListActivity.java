/*
 * Lists one vehicle's refuelling records page by page. initView reads the vehicle id and name from
 * the extras, starts at page 1 and calls getData. getData posts vehicleId, pageNum and pageSize
 * and appends each non-empty page to the shared array, then hands the whole array to the list.
 * Pull-to-refresh and an "update" message clear the array and restart at page 1, while load-more
 * requests the current pageNum. Tapping a row opens that record's detail screen. The add menu
 * appears only for roleType 2 and passes the vehicle id and name on to AddOilActivity.
 */
package com.ralrarix.android.carmanage.app.AddOil.UI;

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
 * 加油历史
 */
@ContentView(R.layout.comm_refresh_recycleview)
public class AddOilHistoryListActivity extends MilanixActivity {

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * Accumulates every loaded page; setData always receives this whole array, not just the latest
     * page.
     */
    private JSONArray array;
    private int pageSize;
    /**
     * The next page to request. It advances only after a non-empty reply: page 1 with 10 rows
     * moves it to 2, while an empty reply leaves it so load-more asks again.
     */
    private int pageNum;
    private String id;
    private String name;

    @Override
    protected void initView() {
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        // adapter is a field initializer, so it already exists when initView runs.
        recyclerView.setAdapter(adapter);

        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            // Sent as vehicleId in every list request and passed on to the add screen.
            id=bundle.getString("id");
            name= bundle.getString("name");
        }
        pageSize=10;
        pageNum=1;
        array=new JSONArray();
        getData();
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Clearing before the reset keeps a reload from appending page 1 after the old
                // rows.
                array.clear();
                pageNum=1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // No reset: the next page is whatever pageNum advanced to after the last non-empty
                // reply.
                getData();
            }
        });
    }

    @Override
    protected void oberserMsg(String msg, JSONObject obj) {
        String type=obj.getString("type");
        // Any other message type is ignored; "update" reloads from page 1 just like a pull
        // refresh.
        if("update".equals(type)){
            array.clear();
            pageNum=1;
            getData();
        }
    }

    /**
     * 车辆加油历史列表适配器
     */
    public BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            private ImageView pic=(ImageView)itemView.findViewById(R.id.pic);
            private TextView car_num=(TextView)itemView.findViewById(R.id.car_num);
            private TextView date=(TextView)itemView.findViewById(R.id.date);
            private TextView money=(TextView)itemView.findViewById(R.id.money);

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_add_oil_history);
            }

            @Override
            public void bindData(final JSONObject jsonObject) {
                car_num.setText(jsonObject.getString("plateNumber"));
                date.setText(jsonObject.getString("oliTime"));
                // Truncated to whole yuan, so 250.6 shows "250元".
                money.setText((int)jsonObject.getDoubleValue("totalPrice")+"元");
                JSONArray vehiclePictureList=jsonObject.getJSONArray("vehiclePictureList");
                // Only the first vehicle picture is shown, as the thumbnail. A record without
                // pictures shows the placeholder, also on a recycled row.
                if(vehiclePictureList!=null&&vehiclePictureList.size()>0){
                    JSONObject picObject=(JSONObject)vehiclePictureList.get(0);
                    // The image is loaded from BASE_IMAGE_URL followed by the picture's "id".
                    ImageUtil.ShowIamge(pic,UrlConfig.BASE_IMAGE_URL+picObject.getString("id"));
                }else{
                    ImageUtil.ShowIamge(pic,null);
                }

                // The listener is set again on every bind, so a recycled row opens its current
                // record, not an earlier one.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle=new Bundle();
                        // The record's "id" goes under the same key AddOilDetailActivity reads.
                        bundle.putString("id",jsonObject.getString("id"));
                        startActivity(AddOilDetailActivity.class,"加油详情",bundle);
                    }
                });
            }
        }
    };

    /**
     * 历史列表
     */
    private void getData(){
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("vehicleId",id);
        para.addBodyParameter("pageNum",""+pageNum);
        para.addBodyParameter("pageSize",""+pageSize);
        HttpHelper.post(this, UrlConfig.CAR_OIL_HISTORY_LIST, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                JSONArray jsonArray=JSON.parseArray(str);
                // A null or empty reply changes neither pageNum nor array, but setData still runs
                // so the list redraws.
                if(jsonArray!=null&&jsonArray.size()>0){
                    pageNum++;
                    array.addAll(jsonArray);
                }
                recyclerView.setData(array);
            }

            @Override
            public void complete(String str) {
                // Stops the refresh or load-more indicator from complete, not from success.
                recyclerView.endRefresh();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        // Read from the user stored in preferences; any value other than 2 leaves the menu without
        // the add item.
        int roleType = user.getIntValue("roleType");
        if(roleType==2){//车管员可以添加
            getMenuInflater().inflate(
                    R.menu.menu_add_oil, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tb_add_oil:
                Bundle bundle=new Bundle();
                // Keys "vehicleId" and "name" differ from the "id" key this screen itself
                // received.
                bundle.putString("vehicleId",id);
                bundle.putString("name",name);
                startActivity(AddOilActivity.class,"加油",bundle);
                break;
        }

        // Every selection, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
