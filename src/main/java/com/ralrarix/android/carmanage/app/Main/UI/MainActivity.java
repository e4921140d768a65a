/*
 * Runs the home screen: an image banner that advances by itself, a three-column grid of feature
 * tiles, and a side drawer of account actions, where each tile or row opens another activity with
 * a title. The tile list is built once from parallel name and icon arrays and trimmed for users
 * whose cached roleType is 2; the same roleType picks the driver or manager screen on click. A
 * Handler message with what == 1 moves the banner every 3000 ms until onDestroy removes it. Push
 * delivery is resumed in onResume and stopped on logout, and a local broadcast receiver registered
 * in initView logs incoming push messages until onDestroy unregisters it.
 */
package com.ralrarix.android.carmanage.app.Main.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.LogUtil;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.milanix.android.asukaandroid.widget.viewpagerindicator.CirclePageIndicator;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.AddOil.UI.AddOilListActivity;
import com.ralrarix.android.carmanage.app.CarManage.UI.Driver.DriverCarListActivity;
import com.ralrarix.android.carmanage.app.CarManage.UI.Manage.UI.ManageCarListActivity;
import com.ralrarix.android.carmanage.app.JPush.LocalBroadcastManager;
import com.ralrarix.android.carmanage.app.Message.UI.MessageListActivity;
import com.ralrarix.android.carmanage.app.PersonManage.UI.PersonManageListActivity;
import com.ralrarix.android.carmanage.app.UseCarPlan.UI.UseCarPlanAcyivity;
import com.ralrarix.android.carmanage.app.UserCenter.UI.AboutMeActivity;
import com.ralrarix.android.carmanage.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.carmanage.app.UserCenter.UI.ModifyPasswordActivity;
import com.ralrarix.android.carmanage.app.UserCenter.UI.PersonalAuthActivity;
import com.ralrarix.android.carmanage.base.UpdateManager;
import com.ralrarix.android.carmanage.utils.DividerItemDecoration;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import java.util.ArrayList;
import java.util.Set;

/**
 * Serves as its own UITableViewDelegate for the feature grid; the drawer list gets a separate
 * anonymous delegate in initUser.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends MilanixActivity implements UITableViewDelegate{

    @ViewInject(R.id.pager)
    private ViewPager pager;

    @ViewInject(R.id.indicator)
    private CirclePageIndicator indicator;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.user_recyclerView)
    private RecyclerView user_recyclerView;

    @ViewInject(R.id.drawer_layout)
    private DrawerLayout drawer_layout;

    @ViewInject(R.id.head)
    private ImageView head;

    @ViewInject(R.id.name)
    private TextView name;


    /**
     * Millisecond timestamp of the last back press that showed the exit hint; compared in
     * onKeyDown.
     */
    private long tempTime = 0;

    /**
     * One ImageView per banner image, in the same order as images; MyAdapter hands out these same
     * instances by position.
     */
    private ArrayList<View> pageview;

    /**
     * Feature tiles as JSON objects with "name" and "image" keys; a tile's index here is the
     * position that onBindData switches on.
     */
    private JSONArray array;

    private JSONArray userArray;

    private int[] images = {R.mipmap.banner1, R.mipmap.banner2, R.mipmap.banner3, R.mipmap.banner4};

    /**
     * funName and funPic are parallel arrays and must keep the same length and order, because
     * initFun indexes both with one counter and the click switch relies on that order.
     */
    private String[] funName = {"车辆管理", "车辆加油", "车辆维修", "事故管理", "违章管理", "用车计划", "人员管理"};

    private int[] funPic = {R.mipmap.clgl_ico, R.mipmap.cljy_ico, R.mipmap.clwx_ico, R.mipmap.sfgl_ico,
                            R.mipmap.wzgl_ico, R.mipmap.ycjh_ico, R.mipmap.rygl_ico};

    /**
     * userFunName and userFunImages are parallel in the same way; their order fixes which drawer
     * row triggers which case in initUser's click switch.
     */
    private String[] userFunName = {"个人资料", "密码修改", "版本更新", "关于我们"};

    private int[] userFunImages = {R.mipmap.ico1, R.mipmap.icon2, R.mipmap.ico3, R.mipmap.ico4};

    @Override
    protected void initView() {
        // Builds the banner, tile grid and drawer list before the receiver is registered and the
        // automatic version check runs; initFun reads the cached user, so a user must already be
        // stored.
        getToolBar().setVisibility(View.GONE);
        initBanner();
        initFun();
        initUser();
        registerMessageReceiver();
        // The drawer's third row runs the same check with all three flags set to true, in place of
        // the false, true, false used here.
        UpdateManager manager = new UpdateManager(this);
        manager.CheckVersion(this, UrlConfig.VERSION_UPDATE,false,true,false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logout calls stopPush, so push is switched back on whenever this screen becomes visible
        // again.
        if (JPushInterface.isPushStopped(this)){
            LogUtil.e("开启极光");
            JPushInterface.resumePush(this);
        }
        isForeground = true;
        // Re-read on every resume so that avatar and name edits made on other screens show when
        // the user returns.
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_URL + user.getString("avatarUrl"));
        // With deptName "Fleet" and realName "Li" the label reads "Fleet-Li"; an empty deptName
        // leaves just "Li".
        if (StringUtils.isEmpty(user.getString("deptName"))){
            name.setText(user.getString("realName"));
        }else {
            name.setText(user.getString("deptName")+"-"+user.getString("realName"));
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msgType, JSONObject data) {

    }

    /**
     * Creates one full-bleed ImageView per banner image, attaches the adapter and indicator, then
     * starts the timed cycle.
     */
    private void initBanner() {
        pageview = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(images[i]);
            pageview.add(iv);
        }
        pager.setAdapter(new MyAdapter());
        indicator.setViewPager(pager);
        runBanner();
    }


    private void runBanner() {
        // Only the onPageSelected callback does work; the scroll callbacks are left empty.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator dots in step when the user swipes by hand.
                indicator.setCurrentItem(position);
                // If a tick is pending, it is restarted so a manual swipe gets a full 3000 ms
                // before the next automatic move. While handleMessage is running, its own message
                // is already out of the queue, so hasMessages is false here and rescheduling is
                // left to handleMessage.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // First tick; after this each tick schedules the next one.
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Handles what == 1 only; each tick moves one page forward and re-arms itself, so one message
     * stays in flight until onDestroy removes it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With four images, page index 3 is the last, so the next tick wraps to 0 in
                    // place of moving to the non-existent index 4.
                    if (pager.getCurrentItem() == pageview.size() - 1) {
                        indicator.setCurrentItem(0);
                    } else {
                        indicator.setCurrentItem(pager.getCurrentItem() + 1);
                    }
                    handler.sendEmptyMessageDelayed(1, 3000);
                    break;
            }
        }
    };

    /**
     * Pages are the prebuilt views in pageview: instantiateItem adds the view for a position and
     * returns that view as its key, so isViewFromObject can compare by identity.
     */
    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageview.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageview.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageview.get(position));
            return pageview.get(position);
        }

    }

    /**
     * The tile count depends on roleType: 2 gives funName.length - 1 tiles, which drops the last
     * feature, and any other value gives all seven.
     */
    private void initFun(){
        array = new JSONArray();
        int funLength = 0;
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        if (user.getIntValue("roleType") == 2){
            funLength = funName.length - 1;
        }else {
            funLength = funName.length;
        }
        for (int i = 0;i < funLength;i++){
            JSONObject object = new JSONObject();
            object.put("name",funName[i]);
            object.put("image",funPic[i]);
            array.add(object);
        }
        // Three columns: seven tiles fill three rows, with one tile on the last; six tiles fill
        // exactly two.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 0, false));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 1, false));
        // Delegate is set before the data source so that binding goes through this class's
        // getItemViewHolder and onBindData.
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);
    }


    /**
     * Drawer rows are built from all four entries without a role check; the single-column layout
     * stacks them vertically.
     */
    private void initUser(){
        userArray = new JSONArray();
        for (int i = 0;i < userFunName.length;i++){
            JSONObject object = new JSONObject();
            object.put("name",userFunName[i]);
            object.put("image",userFunImages[i]);
            userArray.add(object);
        }
        user_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        user_recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 1, false));
        user_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                // Row layout item_user_fun must contain views with ids pic and name, since
                // ViewHolder looks both up.
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_user_fun,null,false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, final int position) {
                ViewHolder holder = (ViewHolder) hoderView;
                JSONObject object = userArray.getJSONObject(position);
                holder.name.setText(object.getString("name"));
                holder.pic.setImageResource(object.getIntValue("image"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Case numbers follow the order of userFunName: 0 profile, 1 password, 2
                        // version check, 3 about.
                        switch (position){
                            case 0:
                                startActivity(PersonalAuthActivity.class,"个人资料");
                                break;
                            case 1:
                                startActivity(ModifyPasswordActivity.class,"密码修改");
                                break;
                            case 2:
                                UpdateManager manager = new UpdateManager(MainActivity.this);
                                // Unlike the call in initView, this check is triggered by the user
                                // and passes true for all three flags.
                                manager.CheckVersion(MainActivity.this, UrlConfig.VERSION_UPDATE,true,true,true);
                                break;
                            case 3:
                                startActivity(AboutMeActivity.class,"关于我们");
                                break;
                        }
                    }
                });
            }
        });
        user_recyclerView.setDataSource(userArray);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Tile layout item_fun must contain the same pic and name ids as the drawer rows, because
        // both lists share ViewHolder.
        View view = LayoutInflater.from(this).inflate(R.layout.item_fun, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        // position indexes array, whose order matches funName, so each case below is tied to one
        // tile.
        JSONObject object = array.getJSONObject(position);
        holder.name.setText(object.getString("name"));
        holder.pic.setImageResource(object.getIntValue("image"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is read again at click time, so the driver-or-manager branch follows
                // the stored role at that moment.
                JSONObject user = PreferencesUtil.getInstatnce(MainActivity.this).getUser();
                // For roleType 2 only positions 0 to 5 exist, so case 6 is reachable only for
                // other roles.
                switch (position) {
                    case 0://车辆管理
                        if (user.getIntValue("roleType") == 2) {
                            startActivity(DriverCarListActivity.class, "车辆管理");
                        }else {
                            startActivity(ManageCarListActivity.class, "车辆管理");
                        }
                        break;
                    case 1://车辆加油
                        startActivity(AddOilListActivity.class, "车辆加油");
                        break;
                    case 2://车辆维修
                        // Cases 2, 3 and 4 open the same pair of list screens and tell them apart
                        // by operationType: 1 for repair, 2 for accident, 3 for violation.
                        Bundle bundle = new Bundle();
                        bundle.putInt("operationType",1);
                        if (user.getIntValue("roleType") == 2) {
                            startActivity(CommDriverCarListActivity.class,"车辆维修",bundle);
                        }else {
                            startActivity(CommManageCarListActivity.class, "车辆维修",bundle);
                        }
                        break;
                    case 3://事故管理
                        Bundle bundleAccident = new Bundle();
                        bundleAccident.putInt("operationType",2);
                        if (user.getIntValue("roleType") == 2) {
                            startActivity(CommDriverCarListActivity.class,"事故管理",bundleAccident);
                        }else {
                            startActivity(CommManageCarListActivity.class, "事故管理",bundleAccident);
                        }
                        break;
                    case 4://违章管理
                        Bundle bundleIllegal = new Bundle();
                        bundleIllegal.putInt("operationType",3);
                        if (user.getIntValue("roleType") == 2) {
                            startActivity(CommDriverCarListActivity.class,"违章管理",bundleIllegal);
                        }else {
                            startActivity(CommManageCarListActivity.class, "违章管理",bundleIllegal);
                        }
                        break;
                    case 5://用车计划
                        startActivity(UseCarPlanAcyivity.class,"用车计划");
                        break;
                    case 6://人员管理
                        startActivity(PersonManageListActivity.class,"人员管理");
                        break;
                }
            }
        });
    }

    /**
     * Shared by the feature grid and the drawer list; the row clicks are wired in the delegates'
     * onBindData, so the holder's own click and long-click callbacks do nothing.
     */
    private class ViewHolder extends BaseViewHolder{

        private ImageView pic;

        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);

            pic = (ImageView)itemView.findViewById(R.id.pic);

            name = (TextView)itemView.findViewById(R.id.name);

        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second press of the back key within 1000 ms of the previous one sends the task to
        // the background instead of finishing the activity. Because tempTime starts at 0, the
        // first press always shows the hint.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            long time = System.currentTimeMillis();
            if (time - tempTime > 1000){
                Toast.makeText(this,"连续点击两次退出",Toast.LENGTH_SHORT).show();
                tempTime = time;
            }else {
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Event(R.id.more)
    private void onMore(View view){
        // Opens the drawer from the start edge, which holds the user header and the account rows.
        drawer_layout.openDrawer(Gravity.START);
    }

    @Event(R.id.logout)
    private void onLogout(View view){
        // The logout request is sent with empty parameters.
        EGRequestParams para = new EGRequestParams();
        HttpHelper.post(this, UrlConfig.LOGOUT, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                // Push teardown happens only after the server reports success; the complete
                // callback below does nothing.
                JPushInterface.clearAllNotifications(MainActivity.this);
                JPushInterface.stopPush(MainActivity.this);
                JPushInterface.setAlias(MainActivity.this, "", new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        // Stored user data is cleared and the login screen opened only inside the
                        // alias callback, whatever its result code, so navigation waits for that
                        // call to return.
                        PreferencesUtil.getInstatnce(MainActivity.this).clearLoginUser();
                        startActivity(LoginActivity.class,"登录");
                        finish();
                    }
                });
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Event(R.id.message)
    private void onMessage(View view){
        startActivity(MessageListActivity.class,"消息列表");
    }


    /**
     * Intent extra keys read by MessageReceiver for the message body and its extras.
     */
    public static final String KEY_MESSAGE = "message";

    public static final String KEY_EXTRAS = "extras";

    private MessageReceiver mMessageReceiver;

    /**
     * Only broadcasts with this action reach MessageReceiver.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.ralrarix.android.carmanage.MESSAGE_RECEIVED_ACTION";


    /**
     * Static, so other classes can check whether this screen is showing; set in onResume and
     * cleared in onPause.
     */
    public static boolean isForeground = false;

    /**
     * Registered through the app's LocalBroadcastManager, not the system one, with priority 1000
     * and a single action; called once from initView and undone in onDestroy.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    // A message "hi" with extras "{}" produces "message : hi\n" followed by
                    // "extras : {}\n"; empty extras leave only the first line.
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + messge + "\n");
                    if (!StringUtils.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                    setCostomMsg(showMsg.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The assembled text is only written to the log; nothing is shown on screen.
     */
    private void setCostomMsg(String msg){
        LogUtil.e(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        // Paired with the isForeground reset so push handling sees the screen as hidden.
        JPushInterface.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the banner loop from moving the pager after the activity
        // is destroyed.
        if (handler.hasMessages(1)){
            handler.removeMessages(1);
        }
        // Uses the same LocalBroadcastManager and receiver instance that registerMessageReceiver
        // set up.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
}
