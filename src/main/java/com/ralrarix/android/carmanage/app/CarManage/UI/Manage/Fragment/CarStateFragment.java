/*
 * Lists cars page by page for a department, with the same cards as the driver's list but inside a
 * fragment and with the department chosen by role. A roleType 3 user gets the list loaded as soon
 * as the view is set up; otherwise the first load waits for an observer message or a pull.
 * roleType 1 requests the department id carried by the last "car_manage" message, while any other
 * role sends the stored user's own deptId. An "update" message or a pull reloads from page 1, and
 * the requests counter lets only the newest request's answer reach the list. A result from the
 * detail screen patches the matching row's state in place and redraws without a new request.
 */
package com.ralrarix.android.carmanage.app.CarManage.UI.Manage.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.ralrarix.android.carmanage.app.CarManage.UI.Manage.UI.ManageCarDetailActivity;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

@ContentView(R.layout.comm_refresh_recycleview)
public class CarStateFragment extends MilanixFragment
{

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;

    @Override
    protected void initView(View view)
    {
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(new Adaper());
        array = new JSONArray();
        // pageNum starts at 1 here because nothing else sets it before the first fetch; refreshes
        // and messages set it back to 1 later.
        pageNum = 1;
        pageSize = 10;
        JSONObject user = PreferencesUtil.getInstatnce(getActivity()).getUser();
        // Only roleType 3 loads immediately; for roleType 1 deptId is still null at this point and
        // is filled in by a car_manage message.
        if (user.getIntValue("roleType") == 3)
        {
            getData();
        }
    }

    @Override
    protected void initEvent()
    {
        recyclerView.setCallBack(new RefreshCallBack()
        {
            @Override
            public void onRefresh()
            {
                pageNum = 1;
                array.clear();
                getData();
            }

            @Override
            public void onLoadMore()
            {
                getData();
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject object)
    {
        // The kind of message is read from the payload's type key; the type parameter is not
        // consulted.
        if ("update".equals(object.getString("type")))
        {
            // An update message restarts the list from page 1 with the department already chosen.
            pageNum = 1;
            array.clear();
            getData();
        } else if ("car_manage".equals(object.getString("type")))
        {
            // A car_manage message switches the department: its id becomes deptId for roleType 1
            // requests and the list restarts. An empty or missing id shows an empty list without
            // sending a request.
            deptId = object.getString("id");
            pageNum = 1;
            array.clear();
            if (StringUtils.isEmpty(deptId))
            {
                recyclerView.setData(array);
            } else
            {
                getData();
            }
        }
    }

    /**
     * Next page to request, counting from 1; advanced only after a page returns rows.
     */
    private int pageNum;
    /** Counts the list requests; only the latest one's answer is shown. */
    private int requests;
    private int pageSize;
    /**
     * Department chosen by the last car_manage message; null until one arrives, and only sent by
     * roleType 1 users.
     */
    private String deptId;
    /**
     * All rows loaded so far across pages; also the list onActivityResult searches and patches.
     */
    JSONArray array;

    private void getData()
    {
        JSONObject user = PreferencesUtil.getInstatnce(getActivity()).getUser();
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("pageNum", "" + pageNum);
        params.addBodyParameter("pageSize", "" + pageSize);
        // roleType 1 picks a department through messages; every other role is limited to the
        // deptId of the stored user.
        if (user.getIntValue("roleType") == 1)
        {
            params.addBodyParameter("deptId", deptId);
        } else
        {
            params.addBodyParameter("deptId", user.getString("deptId"));
        }
        // Pre-increment gives each request a new number. E.g. load-more request 2 is pending when
        // a refresh sends request 3; when request 2's answer arrives, 2 != 3 and it is dropped.
        final int request = ++requests;
        HttpHelper.post((MilanixActivity) getActivity(), UrlConfig.MANAGE_CAR_LIST, params, new HttpHelper.Ok()
        {
            @Override
            public void success(String string)
            {
                // A refresh or department change since this request was sent makes its answer
                // stale: it would add another page or department to the list.
                if (request != requests)
                {
                    return;
                }
                // A null or empty answer adds nothing and keeps pageNum, so the next load-more
                // asks for the same page.
                JSONArray jsonArray = JSON.parseArray(string);
                if (jsonArray != null && jsonArray.size() > 0)
                {
                    array.addAll(jsonArray);
                    pageNum++;
                }
                recyclerView.setData(array);
            }

            @Override
            public void complete(String result)
            {
                // complete has no stale check, so the indicator is stopped whichever request
                // finishes.
                recyclerView.endRefresh();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries extras is applied; anything else leaves the list
        // untouched.
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            Bundle bundle = data.getExtras();
            if (bundle != null)
            {
                String id = bundle.getString("id");
                // Bundle.getInt returns 0 when the result has no state.
                int state = bundle.getInt("state");
                // The loop does not stop at the first match, so every row with this id is updated.
                for (int i = 0; i < array.size(); i++)
                {
                    JSONObject object = (JSONObject) array.get(i);
                    if (object.getString("id").equals(id))
                    {
                        // The result is reduced to two outcomes: 3 is stored as is, and any other
                        // value, including 0 for a missing key, is stored as 4. E.g. a returned
                        // state of 2 makes the row show 已绑定.
                        if (state == 3)
                        {
                            object.put("state", state);
                        } else
                        {
                            object.put("state", 4);
                        }
                    }
                }
                // Redraws from the patched rows without a request, so pageNum and the pages
                // already loaded are kept.
                recyclerView.setData(array);
            }
        }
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
             * These lookups run after the CommonHolder constructor returns, so they search the
             * itemView it set up from item_car.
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
                // A car without pictures shows the placeholder, also on a recycled row.
                String pictures = jsonObject.getString("pictures");
                String[] pics = StringUtils.isEmpty(pictures) ? new String[0] : pictures.split(",");
                if (pics.length > 0)
                {
                    ImageUtil.ShowIamge(pic, UrlConfig.BASE_IMAGE_URL + pics[0]);
                } else
                {
                    ImageUtil.ShowIamge(pic, null);
                }
                // A missing state reads as 0; 0 and any value not listed leave the label's text
                // and color unchanged, and state 2 defers to vehicleApply.
                int iState = jsonObject.getIntValue("state");
                switch (iState)
                {
                    case 1:
                        state.setText("待审批");
                        state.setTextColor(Color.parseColor("#fe944d"));
                        break;
                    case 2:
                        // With no vehicleApply the car counts as unbound; otherwise
                        // vehicleApply.state 1, 2 or 3 gives pending, unbound or rejected.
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
                // Opens the manager detail screen for this car's id; the id and state it returns
                // are what onActivityResult looks for.
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", jsonObject.getString("id"));

                        startActivityForResult(ManageCarDetailActivity.class, "车辆详情", bundle);
                    }
                });
            }

        }

    }
}
