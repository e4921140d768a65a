/*
 * Loads one use-car plan by id and shows its plate, times, content, state label and the vehicle's
 * pictures in a four-column grid. The same response decides which of the receive and complete
 * buttons appear, by comparing the stored user's role and id with the plan. Either button posts
 * the plan id to its state-change endpoint. On success the screen reloads through getData and
 * sends an update message to observers.
 */
package com.ralrarix.android.carmanage.app.UseCarPlan.UI;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.carmanage.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

/**
 * 用车计划详情: one plan, fetched by the "id" extra. A driver receives a plan that waits for one
 * and completes the plan he received.
 */
@ContentView(R.layout.activity_plan_detail)
public class PlanDetailActivity extends MilanixActivity implements UITableViewDelegate
{

    @ViewInject(R.id.car_num)
    private TextView car_num;
    @ViewInject(R.id.start_time)
    private TextView start_time;
    @ViewInject(R.id.end_time)
    private TextView end_time;
    @ViewInject(R.id.state)
    private TextView state;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.receive)
    private TextView receive;
    @ViewInject(R.id.complete)
    private TextView complete;

    /**
     * Read once from the extras and reused by every reload and state change.
     */
    private String id;
    /**
     * The vehicle's picture ids, in the order of the grid.
     */
    private JSONArray pictures;

    @Override
    protected void initView()
    {
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            id = bundle.getString("id");
            // Without extras nothing loads, id stays null and both buttons keep whatever
            // visibility the layout gives them.
            getData();
        }
    }

    @Override
    protected void initEvent()
    {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object)
    {

    }

    private void getData()
    {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpHelper.post(this, UrlConfig.GET_PLAN_DETAIL, para, new HttpHelper.Ok()
        {
            @Override
            public void success(String str)
            {
                JSONObject object = JSON.parseObject(str);
                car_num.setText(object.getString("plateNumber"));
                start_time.setText(object.getString("startTime"));
                end_time.setText(object.getString("endTime"));
                content.setText(object.getString("content"));

                // The plan lists its car's pictures as bare ids, as in the plan list.
                pictures = object.getJSONArray("vehiclePictureList");
                // Stored in the field before it goes to the grid, because onBindData and the
                // browser tap both read it by position.
                recyclerView.setDataSource(pictures);

                int iState = object.getIntValue("state");
                // A state other than 1, 2 or 3 leaves the label with whatever text and colour it
                // already had, from the layout or an earlier load.
                switch (iState)
                {
                    case 1:
                        state.setText("待领取");
                        state.setTextColor(Color.parseColor("#fe0c0c"));
                        break;
                    case 2:
                        state.setText("已领取");
                        state.setTextColor(Color.parseColor("#fe8527"));
                        break;
                    case 3:
                        state.setText("已完成");
                        state.setTextColor(Color.parseColor("#a7a7a7"));
                        break;
                }

                // Only a driver acts: he receives a plan in state 1, and completes a plan in
                // state 2 that he received himself.
                JSONObject user = PreferencesUtil.getInstatnce(PlanDetailActivity.this).getUser();
                // Example: a driver (roleType 2) viewing a state-2 plan whose driverId equals his
                // id sees only complete. Another driver sees neither button, and a state-1 plan
                // shows receive to any driver.
                boolean driver = user.getIntValue("roleType") == 2;
                // The null check on the user's id makes own false when the id is missing, instead
                // of throwing.
                boolean own = user.getString("id") != null && user.getString("id").equals(object.getString("driverId"));
                // Both buttons are set on every load, so the reload after a state change hides the
                // button that no longer applies.
                receive.setVisibility(driver && iState == 1 ? View.VISIBLE : View.GONE);
                complete.setVisibility(driver && iState == 2 && own ? View.VISIBLE : View.GONE);
            }

            @Override
            public void complete(String str)
            {

            }
        });
    }

    @Event(R.id.receive)
    private void onReceive(View view)
    {
        // The label passed here is shown as the success message once the server accepts the
        // change.
        changeState(UrlConfig.RECIVE_PLAN, "已领取");
    }

    @Event(R.id.complete)
    private void onComplete(View view)
    {
        changeState(UrlConfig.COMPLETE_PLAN, "已完成");
    }

    /**
     * Posts the plan's id to a state change, then reloads the plan and tells the plan lists.
     */
    private void changeState(String url, final String done)
    {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpHelper.post(this, url, para, new HttpHelper.Ok()
        {
            @Override
            public void success(String str)
            {
                // Reloading afterwards refreshes the label and the buttons from the server's new
                // state instead of setting them locally.
                showSuccess(done);
                getData();
                sendObseverMsg("update", new JSONObject());
            }

            @Override
            public void complete(String str)
            {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with a null parent, so the inflater does not apply the layout params of the
        // cell's XML root.
        View view = LayoutInflater.from(this).inflate(R.layout.item_pic, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int position)
    {
        ViewHolder holder = (ViewHolder) hoderView;
        // Each entry's string form is taken as an id and appended to the image base URL.
        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + pictures.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                // The browser gets the whole list and starts on the tapped picture; image_album is
                // not the photo type, so the browser takes its list branch.
                bundle.putSerializable("images", pictures);
                bundle.putInt("position", position);
                bundle.putString("image_type", "image_album");
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });
    }

    /**
     * Holds one thumbnail; taps are handled by the listener from onBindData, because its own
     * handlers are empty.
     */
    private class ViewHolder extends BaseViewHolder
    {
        private ImageView pic;

        public ViewHolder(View itemView)
        {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
        }

        @Override
        public void onClick(View view)
        {

        }

        @Override
        public boolean onLongClick(View view)
        {
            return false;
        }
    }
}
