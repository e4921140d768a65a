/*
 * Shows a paged, pull-to-refresh card list of cars for the department of the user stored in
 * preferences. Each fetch posts the current page number, a page size of 10 and that user's deptId
 * to UrlConfig.MANAGE_CAR_LIST. It then appends the returned rows to the shared array and hands
 * the whole array to the list view. Resuming the screen and pulling to refresh both restart at
 * page 1 with an empty array, while load-more reuses the current page number. Each card shows
 * plate, creation time, first picture and a status label; tapping it opens the detail screen, and
 * the toolbar item opens the add-car screen.
 */
package com.ralrarix.android.carmanage.app.CarManage.UI.Driver;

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

@ContentView(R.layout.comm_refresh_recycleview)
public class DriverCarListActivity extends MilanixActivity
{

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;

    /**
     * Creates array and sets pageSize, which onResume, the refresh callbacks and getData all rely
     * on, so it must have run before any of them.
     */
    @Override
    protected void initView()
    {
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setAdapter(new Adaper());
        array = new JSONArray();
        // Every request asks for 10 rows; pageNum is left at 0 here because onResume sets it to 1
        // before the first fetch.
        pageSize = 10;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resetting both page and rows reloads the list from scratch whenever the screen comes
        // back, for example from the add-car or detail screen. Without the clear, after three
        // pages (pageNum 4, 30 rows) page 1 would be appended again as rows 31 to 40.
        pageNum = 1;
        array.clear();
        getData();
    }

    @Override
    protected void initEvent()
    {
        recyclerView.setCallBack(new RefreshCallBack()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh does the same reset as onResume, so the refreshed first page
                // replaces the old rows instead of following them.
                pageNum = 1;
                array.clear();
                getData();
            }

            @Override
            public void onLoadMore()
            {
                // Loads the page pageNum points at; success advances it only after a non-empty
                // page, so at the end of the data pageNum stays put and the next load-more asks
                // for that same page again.
                getData();
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject object)
    {

    }

    /**
     * Number of the next page to request, counting from 1; success increments it only when a page
     * returns rows.
     */
    private int pageNum;
    private int pageSize;
    /**
     * Every row loaded so far across all pages, in request order; this is the data handed to the
     * list view on each setData.
     */
    JSONArray array;

    private void getData()
    {
        // The department is read from the stored user on every call, not cached, so each request
        // uses whatever user is saved at that moment.
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        EGRequestParams params = new EGRequestParams();
        // Paging values are sent as strings, e.g. "1" and "10" for the first page.
        params.addBodyParameter("pageNum", "" + pageNum);
        params.addBodyParameter("pageSize", "" + pageSize);
        params.addBodyParameter("deptId", user.getString("deptId"));
        HttpHelper.post(this, UrlConfig.MANAGE_CAR_LIST, params, new HttpHelper.Ok()
        {
            @Override
            public void success(String string)
            {
                // Example: pages of 10, 10 and 3 rows leave 23 rows and pageNum 4; a later null or
                // empty array adds nothing and keeps pageNum at 4.
                JSONArray jsonArray = JSON.parseArray(string);
                if (jsonArray != null && jsonArray.size() > 0)
                {
                    array.addAll(jsonArray);
                    pageNum++;
                }

                // Called even when nothing was added, so a list cleared by a refresh is still
                // redrawn, empty if the first page had no rows.
                recyclerView.setData(array);
            }

            @Override
            public void complete(String result)
            {
                // The refresh or load-more indicator is stopped in complete rather than in
                // success, so stopping it does not depend on the answer carrying rows.
                recyclerView.endRefresh();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_add_car, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the add-car item is handled here; every item, handled or not, is still passed on to
        // the superclass.
        switch (item.getItemId())
        {
            case R.id.tb_add_car:
                // When the add-car screen closes, onResume runs again and reloads from page 1, so
                // a newly added car can appear.
                startActivity(AddCarActivity.class, "添加车辆");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates one CardHolder per row; the rows are supplied through recyclerView.setData.
     */
    private class Adaper extends BaseRecyclerAdapter
    {

        @Override
        public CommonHolder setViewHolder(ViewGroup parent)
        {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject>
        {
            /**
             * Java runs these field lookups after the CommonHolder constructor returns, so they
             * search the itemView that constructor set up from item_car.
             */
            private ImageView pic = (ImageView) itemView.findViewById(R.id.pic);
            private TextView car_num = (TextView) itemView.findViewById(R.id.car_num);
            private TextView date = (TextView) itemView.findViewById(R.id.date);
            private TextView state = (TextView) itemView.findViewById(R.id.state);

            public CardHolder(Context context, ViewGroup root)
            {
                super(context, root, R.layout.item_car);
            }

            @Override
            public void bindData(final JSONObject jsonObject)
            {
                car_num.setText(jsonObject.getString("plateNumber"));
                date.setText(jsonObject.getString("createTime"));
                // Only the first comma-separated picture is used as the thumbnail. A car without
                // pictures shows the placeholder, also on a recycled row.
                String pictures = jsonObject.getString("pictures");
                String[] pics = StringUtils.isEmpty(pictures) ? new String[0] : pictures.split(",");
                if (pics.length > 0)
                {
                    ImageUtil.ShowIamge(pic, UrlConfig.BASE_IMAGE_URL + pics[0]);
                } else
                {
                    ImageUtil.ShowIamge(pic, null);
                }
                // getIntValue yields 0 for a missing state; 0 and any value not listed below match
                // no case and leave the label's text and color as they were.
                int iState = jsonObject.getIntValue("state");
                switch (iState)
                {
                    case 1:
                        state.setText("待审批");
                        state.setTextColor(Color.parseColor("#fe944d"));
                        break;
                    case 2:
                        // For state 2 the label comes from the nested vehicleApply: absent means
                        // unbound, and its own state 1, 2 or 3 gives pending, unbound or rejected,
                        // e.g. state 2 with vehicleApply.state 3 shows 驳回 in gray.
                        JSONObject vehicleApply = jsonObject.getJSONObject("vehicleApply");
                        if (vehicleApply == null)
                        {
                            state.setText("未绑定");
                            state.setTextColor(Color.parseColor("#bcbcbc"));
                        } else
                        {
                            int vState = vehicleApply.getIntValue("state");
                            switch (vState)
                            {
                                case 1:
                                    state.setText("待审批");
                                    state.setTextColor(Color.parseColor("#fe944d"));
                                    break;
                                case 2:
                                    state.setText("未绑定");
                                    state.setTextColor(Color.parseColor("#bcbcbc"));
                                    break;
                                case 3:
                                    state.setText("驳回");
                                    state.setTextColor(Color.parseColor("#bcbcbc"));
                                    break;
                            }
                        }
                        break;
                    case 3:
                        state.setText("驳回");
                        state.setTextColor(Color.parseColor("#bcbcbc"));
                        break;
                    case 4:
                        state.setText("已绑定");
                        state.setTextColor(Color.parseColor("#a7a7a7"));
                        break;
                    case 9:
                        state.setText("禁用");
                        state.setTextColor(Color.parseColor("#999999"));


                        break;
                }

                // The listener is set again on every bind, so a recycled row opens the car it now
                // shows; the final jsonObject supplies that car's id.
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", jsonObject.getString("id"));
                        startActivityForResult(DriverCarDetailActivity.class, "车辆详情", bundle);
                    }
                });
            }
        }


    }
}
