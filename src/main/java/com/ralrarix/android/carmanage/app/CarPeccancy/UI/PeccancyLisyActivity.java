/*
 * Pages through violation records from the server into a pull-to-refresh list, optionally filtered
 * by the plate number from the extras. The pageNum and array fields carry the state: each getData
 * call requests the current page, appends a non-empty result to array and hands the whole array to
 * the view. A pull refresh or an update message resets both fields and reloads, while load-more
 * calls getData with the state as it stands. The card holder binds one record's thumbnail, plate,
 * time, place and content.
 */
package com.ralrarix.android.carmanage.app.CarPeccancy.UI;

import android.content.Context;
import android.os.Bundle;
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
import com.ralrarix.android.carmanage.utils.UrlConfig;

/**
 * 违章列表: paged list of violations, filtered by plate number when one arrives in the extras.
 */
@ContentView(R.layout.activity_peccancy_list)
public class PeccancyLisyActivity extends MilanixActivity
{

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * Null when no extras arrive, and the request then goes out without the plate filter.
     */
    private String carNum;
    /**
     * The next page number to request. It starts at 1 and returns to 1 on every reload.
     */
    private int pageNum;
    /**
     * Fixed at 10 rows per request in initView.
     */
    private int pageSize;
    /**
     * Rows from all pages loaded since the last reset; the view is always given this whole list.
     */
    JSONArray array;

    /**
     * Built at field initialisation; initView attaches it before the first request.
     */
    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter()
    {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent)
        {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject>
        {

            /**
             * Field initialisers run after the super constructor, so CommonHolder must already
             * have set itemView when these lookups run.
             */
            private ImageView pic = (ImageView) itemView.findViewById(R.id.pic);
            private TextView carNum = (TextView) itemView.findViewById(R.id.car_num);
            private TextView date = (TextView) itemView.findViewById(R.id.date);
            private TextView address = (TextView) itemView.findViewById(R.id.address);
            private TextView content = (TextView) itemView.findViewById(R.id.content);

            public CardHolder(Context context, ViewGroup root)
            {
                super(context, root, R.layout.item_peccancy);
            }

            @Override
            public void bindData(JSONObject jsonObject)
            {
                JSONArray vehiclePictureList = jsonObject.getJSONArray("vehiclePictureList");
                // The thumbnail is the car's first picture; rows without pictures skip it.
                if (vehiclePictureList != null && vehiclePictureList.size() > 0)
                {
                    JSONObject object = (JSONObject) vehiclePictureList.get(0);
                    ImageUtil.ShowIamge(pic, UrlConfig.BASE_IMAGE_URL + object.getString("id"));
                }
                carNum.setText(jsonObject.getString("plateNumber"));
                date.setText(jsonObject.getString("happenTime"));
                address.setText(jsonObject.getString("happenPlace"));
                content.setText(jsonObject.getString("content"));
            }
        }
    };

    @Override
    protected void initView()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            carNum = bundle.getString("plateNumber");
        }
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);

        // Both fields must be set before getData, whose request reads pageNum and whose success
        // callback appends to array.
        array = new JSONArray();
        pageSize = 10;
        pageNum = 1;

        getData();
    }

    private void getData()
    {
        EGRequestParams para = new EGRequestParams();
        // Page values are sent as strings; for example, the first load sends pageNum 1 and
        // pageSize 10.
        para.addBodyParameter("pageNum", "" + pageNum);
        para.addBodyParameter("pageSize", "" + pageSize);
        // The plate filter is sent only when non-empty.
        if (!StringUtils.isEmpty(carNum))
        {
            para.addBodyParameter("plateNumber", carNum);
        }

        HttpHelper.post(this, UrlConfig.PECCANCY_LIST, para, new HttpHelper.Ok()
        {
            @Override
            public void success(String str)
            {
                JSONArray jsonArray = JSON.parseArray(str);
                // pageNum advances only when a non-empty page arrives.
                if (jsonArray != null && jsonArray.size() > 0)
                {
                    // Example: page 1 returns 10 rows, so pageNum becomes 2 and array holds 10. If
                    // page 2 then returns nothing, pageNum stays 2 and the next load-more asks for
                    // page 2 again.
                    pageNum += 1;
                    array.addAll(jsonArray);
                }
                recyclerView.setData(array);
            }

            @Override
            public void complete(String str)
            {
                // Stops the refresh or load-more indicator from the complete callback rather than
                // from success.
                recyclerView.endRefresh();
            }
        });
    }

    @Override
    protected void initEvent()
    {
        recyclerView.setCallBack(new RefreshCallBack()
        {
            @Override
            public void onRefresh()
            {
                // Clearing before the request means the view gets only fresh rows once the
                // response arrives.
                pageNum = 1;
                array.clear();
                getData();
            }

            @Override
            public void onLoadMore()
            {
                // No reset: the request goes to the page that pageNum already points at.
                getData();
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject object)
    {
        // An "update" message reloads from page 1, the same as a pull refresh.
        if ("update".equals(object.getString("type")))
        {
            pageNum = 1;
            array.clear();
            getData();
        }
    }
}
