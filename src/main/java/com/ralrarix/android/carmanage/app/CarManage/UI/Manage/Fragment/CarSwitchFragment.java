/*
 * Lists cars page by page, with a pair of buttons on each card to enable or disable that car.
 * Loading follows the same role rules as the state list: roleType 3 loads at once, roleType 1
 * waits for a department from a "car_manage" message, and other roles use their own deptId. The
 * requests counter drops stale answers. Only a roleType 3 user can switch a car: turning it on
 * sends state 2 at once, and turning it off first asks for confirmation and then sends state 9.
 * Once the server accepts a switch, onTurn stores the new state in the row, redraws the list and
 * sends an "update" message.
 */
package com.ralrarix.android.carmanage.app.CarManage.UI.Manage.Fragment;

import android.content.Context;
import android.graphics.Color;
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
import com.ralrarix.android.carmanage.Dialog.BaseTextDialog;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

@ContentView(R.layout.comm_refresh_recycleview)
public class CarSwitchFragment extends MilanixFragment
{

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;

    @Override
    protected void initView(View view)
    {
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(new Adaper());
        array = new JSONArray();
        pageNum = 1;
        pageSize = 10;
        // Cached for the click handlers' role check; getData reads its own fresh copy instead.
        user = PreferencesUtil.getInstatnce(getActivity()).getUser();
        // Only roleType 3 loads immediately; other roles wait for a message or a pull.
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
        // update is the same message type onTurn sends after a switch; here it restarts the list
        // from page 1.
        if ("update".equals(object.getString("type")))
        {
            pageNum = 1;
            array.clear();
            getData();
        } else if ("car_manage".equals(object.getString("type")))
        {
            // The id becomes deptId for roleType 1 requests; an empty or missing id shows an empty
            // list without a request.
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
     * Department from the last car_manage message; null until one arrives, and only sent by
     * roleType 1 users.
     */
    private String deptId;
    JSONObject user;
    /**
     * All rows loaded so far across pages; onTurn redraws the list from it after a switch.
     */
    JSONArray array;

    private void getData()
    {
        // This local copy shadows the user field, so the department comes from the user stored at
        // request time.
        JSONObject user = PreferencesUtil.getInstatnce(getActivity()).getUser();
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("pageNum", "" + pageNum);
        params.addBodyParameter("pageSize", "" + pageSize);
        if (user.getIntValue("roleType") == 1)
        {
            params.addBodyParameter("deptId", deptId);
        } else
        {
            params.addBodyParameter("deptId", user.getString("deptId"));
        }

        // Pre-increment numbers each request; e.g. a refresh sending request 5 makes the pending
        // request 4's answer fail the check below.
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
                // Stops the indicator for every finished request, stale or not, since the stale
                // check lives only in success.
                recyclerView.endRefresh();
            }
        });
    }

    /**
     * Posts the car's id and the wanted state to UrlConfig.CAR_ACTIVE; the buttons below pass 2
     * from turn_on and 9 from turn_off.
     */
    private void onTurn(final JSONObject object, final int state)
    {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", object.getString("id"));
        para.addBodyParameter("state", "" + state);
        HttpHelper.post((MilanixActivity) getActivity(), UrlConfig.CAR_ACTIVE, para, new HttpHelper.Ok()
        {
            @Override
            public void success(String string)
            {
                // The row is changed only in success, so the card keeps its old state until the
                // server's answer arrives; setData then rebinds it with the new value.
                object.put("state", state);
                recyclerView.setData(array);
                // update is the type that the oberserMsg of both this fragment and
                // CarStateFragment answer by reloading from page 1.
                sendObseverMsg("update", new JSONObject());
            }

            @Override
            public void complete(String result)
            {

            }
        });
    }

    private class Adaper extends BaseRecyclerAdapter
    {

        @Override
        public CommonHolder setViewHolder(ViewGroup parent)
        {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject>
        {
            private ImageView pic = (ImageView) itemView.findViewById(R.id.pic);
            private TextView car_num = (TextView) itemView.findViewById(R.id.car_num);
            private TextView turn_on = (TextView) itemView.findViewById(R.id.turn_on);
            private TextView turn_off = (TextView) itemView.findViewById(R.id.turn_off);

            public CardHolder(Context context, ViewGroup root)
            {
                // Uses the switch card layout, which has turn_on and turn_off buttons instead of a
                // date and status label.
                super(context, root, R.layout.item_car_switch);
            }

            @Override
            public void bindData(final JSONObject jsonObject)
            {
                car_num.setText(jsonObject.getString("plateNumber"));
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
                // Captured as final by both listeners, so they act on the state at bind time; the
                // setData after a switch rebinds the row with the new value.
                final int iState = jsonObject.getIntValue("state");
                // State 9 highlights turn_off in orange; every other state, including 0 for a
                // missing key, highlights turn_on.
                if (iState == 9)
                {
                    turn_off.setTextColor(Color.parseColor("#ff8b36"));
                    turn_off.setBackgroundResource(R.drawable.orange_stroke_bg);
                    turn_on.setTextColor(Color.parseColor("#bbbbbb"));
                    turn_on.setBackgroundResource(R.drawable.gray_stroke_bg);
                } else
                {
                    turn_on.setTextColor(Color.parseColor("#ff8b36"));
                    turn_on.setBackgroundResource(R.drawable.orange_stroke_bg);
                    turn_off.setTextColor(Color.parseColor("#bbbbbb"));
                    turn_off.setBackgroundResource(R.drawable.gray_stroke_bg);
                }

                turn_on.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // turn_on acts only for roleType 3 on a car in state 9; e.g. state 9 sends
                        // state 2, while a tap on a car in state 4 is ignored.
                        if (user.getIntValue("roleType") == 3 && iState == 9)
                        {
                            onTurn(jsonObject, 2);
                        }
                    }
                });
                turn_off.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // turn_off acts only for roleType 3 on a car not already in state 9, and
                        // asks for confirmation before anything is sent.
                        if (user.getIntValue("roleType") == 3 && iState != 9)
                        {
                            final BaseTextDialog dialog = new BaseTextDialog(getActivity(), R.style.MyDialog);
                            dialog.setMessage("确定要禁用" + jsonObject.getString("plateNumber") + "吗？");
                            dialog.setNoOnclickListener("取消", new BaseTextDialog.onNoOnclickListener()
                            {
                                @Override
                                public void onNoClick()
                                {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setYesOnclickListener("确定", new BaseTextDialog.onYesOnclickListener()
                            {
                                @Override
                                public void onYesOnclick()
                                {
                                    // The dialog closes before the request is sent; the card
                                    // changes only when onTurn's success runs.
                                    dialog.dismiss();
                                    onTurn(jsonObject, 9);
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
        }


    }

}
