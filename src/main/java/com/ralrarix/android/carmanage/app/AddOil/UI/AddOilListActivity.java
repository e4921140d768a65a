/*
 * Lists vehicles with their refuelling totals page by page; tapping a row opens that vehicle's
 * refuelling history. initView reads an optional plate number. With no plate number and a stored
 * user of roleType 1, it shows a department spinner and calls getDept, which selects the first
 * department before the first list request. In every other case the list loads at once. getData
 * sends paging, the plate number when present and, for roleType 1, deptId. Non-empty pages are
 * appended to the shared array and advance pageNum. Refresh, a spinner selection and an "update"
 * message each restart at page 1 with a cleared array.
 */
package com.ralrarix.android.carmanage.app.AddOil.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import org.angmarch.views.NiceSpinner;

/**
 * 加油车辆列表
 */
@ContentView(R.layout.activity_add_oil_car_list)
public class AddOilListActivity extends MilanixActivity{
    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    @ViewInject(R.id.spinner)
    private NiceSpinner spinner;
    private JSONObject user;
    /**
     * The same array feeds the spinner, so a spinner position indexes straight into it.
     */
    private JSONArray deptArray;
    /**
     * Stays null until a department is picked. A roleType 1 user who arrives with a plate number
     * never loads departments, yet getData still adds this value.
     */
    private String deptId;
    /**
     * Accumulates all loaded pages and is handed whole to the list on each reply.
     */
    private JSONArray array;
    private int pageSize;
    /**
     * Next page to request; it advances only after a non-empty reply, the same rule as in the
     * history list.
     */
    private int pageNum;
    private String carNum;//车牌号

    @Override
    protected void initView() {
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            // A plate number narrows the list to that vehicle and skips the department spinner.
            carNum=bundle.getString("plateNumber");
        }
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);
        array=new JSONArray();
        pageNum=1;
        pageSize=10;
        user=PreferencesUtil.getInstatnce(this).getUser();
        //车管员不需要显示别门条件筛选
        if(StringUtils.isEmpty(carNum)&&user.getIntValue("roleType")==1){
            spinner.setVisibility(View.VISIBLE);
            getDept();
        }else{
            getData();
        }
    }

    /**
     * 获取部门
     */
    private void getDept(){
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("userId",PreferencesUtil.getInstatnce(AddOilListActivity.this).getUser().getString("id"));
        HttpHelper.post(this, UrlConfig.GET_DEPARTMENT_LIST, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                // JSONObject inherits fastjson's static parseArray from JSON.
                deptArray = JSONObject.parseArray(str);
                spinner.attachDataSource(deptArray);
                // With no departments no list request is made, so the list stays empty.
                if(deptArray.size()>0){
                    JSONObject object=(JSONObject) deptArray.get(0);
                    deptId=object.getString("id");
                    // Resets paging and clears rows before the first department's page is fetched.
                    pageNum=1;
                    array.clear();
                    getData();
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                pageNum=1;
                array.clear();
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes deptArray, which is the array given to the spinner.
                JSONObject object = (JSONObject) deptArray.get(position);
                deptId=object.getString("id");
                pageNum=1;
                array.clear();
                // A department with an empty id clears the list on screen without sending a
                // request.
                if(StringUtils.isEmpty(deptId)){
                    recyclerView.setData(array);
                }else{
                    getData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void oberserMsg(String msg, JSONObject obj) {
        String type=obj.getString("type");
        if("update".equals(type)){
            pageNum=1;
            array.clear();
            getData();
        }
    }

    /**
     * 加油车辆列表适配器
     */
    public BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            private TextView car_num=(TextView)itemView.findViewById(R.id.car_num);
            private TextView yh=(TextView)itemView.findViewById(R.id.yh);
            private TextView all_oil=(TextView)itemView.findViewById(R.id.all_oil);
            private TextView distance=(TextView)itemView.findViewById(R.id.distance);
            private TextView all_money=(TextView)itemView.findViewById(R.id.all_money);

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_add_oil);
            }

            @Override
            public void bindData(final JSONObject jsonObject) {
                car_num.setText(jsonObject.getString("plateNumber"));
                String oilAvg=jsonObject.getString("oilAvg");
                // Each total falls back to a "未知" text when missing or empty. An oilAvg of "8.5"
                // shows "平均油耗：8.5L/100Km".
                yh.setText(StringUtils.isEmpty(oilAvg)?"平均油耗：未知":"平均油耗："+oilAvg+"L/100Km");
                String oilTotal=jsonObject.getString("oilTotal");
                all_oil.setText(StringUtils.isEmpty(oilTotal)?"总加油：未知":"总加油："+oilTotal+"L");
                String mileageTotal=jsonObject.getString("mileageTotal");
                distance.setText(StringUtils.isEmpty(mileageTotal)?"行驶：未知":"行驶："+mileageTotal+"Km");
                String costTotal=jsonObject.getString("costTotal");
                all_money.setText(StringUtils.isEmpty(costTotal)?"花费：未知":"花费："+costTotal+"元");

                // Reset on every bind, so a recycled row opens the vehicle it now shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle=new Bundle();
                        bundle.putString("name",jsonObject.getString("plateNumber"));
                        // The row's vehicleId goes under "id" and its plate under "name", the keys
                        // the history screen reads.
                        bundle.putString("id",jsonObject.getString("vehicleId"));
                        startActivity(AddOilHistoryListActivity.class,"加油记录",bundle);
                    }
                });
            }
        }
    };

    /**
     * 列表网络请求
     */
    private void getData(){
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("pageNum",""+pageNum);
        para.addBodyParameter("pageSize",""+pageSize);
        // The plate filter is added only when a plate number came in through the extras.
        if(!StringUtils.isEmpty(carNum))
        para.addBodyParameter("plateNumber",carNum);
        // The department filter depends on role alone, not on whether the spinner was shown.
        if(user.getIntValue("roleType")==1)
            para.addBodyParameter("deptId",deptId);
        HttpHelper.post(this, UrlConfig.CAR_ADD_OIL_LIST, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                JSONArray jsonArray=JSON.parseArray(str);
                // A null or empty reply leaves pageNum and array as they were, so load-more
                // retries the same page.
                if(jsonArray!=null&&jsonArray.size()>0){
                    array.addAll(jsonArray);
                    pageNum++;
                }
                recyclerView.setData(array);
            }

            @Override
            public void complete(String str) {
                // Ends the refresh or load-more indicator once the request completes.
                recyclerView.endRefresh();
            }
        });
    }
}
