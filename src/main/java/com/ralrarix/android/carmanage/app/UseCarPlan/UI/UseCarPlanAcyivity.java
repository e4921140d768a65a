/*
 * Builds a three-tab pager of CarPlanFragment lists whose tab strip and pager follow each other.
 * For a user whose stored roleType is 1, it also shows the department spinner and loads its
 * departments. The department list comes from the server through HttpHelper. Its first entry and
 * every later spinner pick are broadcast with sendObseverMsg under "car_plan", and this activity
 * itself ignores incoming messages. The fragments are built once in initView and handed out by the
 * inner adapter.
 */
package com.ralrarix.android.carmanage.app.UseCarPlan.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.UseCarPlan.Fragment.CarPlanFragment;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import org.angmarch.views.NiceSpinner;

/**
 * 用车计划: one tab of plans per state. For roleType 1 users a department spinner picks the
 * department, whose choice goes to the three lists as a "car_plan" message.
 */
@ContentView(R.layout.activity_use_car_plan)
public class UseCarPlanAcyivity extends MilanixActivity
{

    @ViewInject(R.id.tabLayout)
    private SegmentTabLayout tabLayout;
    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.spinner)
    private NiceSpinner spinner;

    private JSONObject user;
    private JSONArray deptArray;

    private String[] mTitles = {"待领取", "已领取", "已完成"};
    /**
     * One list per tab; list i asks for the plans of state i + 1.
     */
    private Fragment[] fragments = new Fragment[mTitles.length];

    @Override
    protected void initView()
    {
        for (int i = 0; i < fragments.length; i++)
        {
            // Each list gets its tab index under "state", so the lists receive 0, 1 and 2 in title
            // order.
            Bundle bundle = new Bundle();
            bundle.putInt("state", i);
            fragments[i] = new CarPlanFragment();
            fragments[i].setArguments(bundle);
        }

        tabLayout.setTabData(mTitles);
        // All three lists stay alive, so each of them gets the department message.
        pager.setOffscreenPageLimit(fragments.length - 1);
        // The adapter returns the prebuilt array entries; FragmentPagerAdapter only calls getItem
        // when the fragment manager holds no fragment for that position yet.
        pager.setAdapter(new PageAdapter(getSupportFragmentManager()));

        // The role is read from the user object that login stored; users of any other roleType
        // keep the spinner hidden and get no department request.
        user = PreferencesUtil.getInstatnce(this).getUser();
        if (user.getIntValue("roleType") == 1)
        {
            spinner.setVisibility(View.VISIBLE);
            getDept();
        }
    }

    private void getDept()
    {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", user.getString("id"));
        // post shows a progress dialog and shows the server's message as a warning on failure, so
        // only success needs handling here.
        HttpHelper.post(this, UrlConfig.GET_DEPARTMENT_LIST, para, new HttpHelper.Ok()
        {
            @Override
            public void success(String str)
            {
                deptArray = JSONObject.parseArray(str);
                // The spinner is filled from the same array, so a spinner position is also an
                // index into deptArray.
                spinner.attachDataSource(deptArray);
                // The first department is sent at once, so the lists load without a pick.
                if (deptArray.size() > 0)
                {
                    sendObseverMsg("car_plan", (JSONObject) deptArray.get(0));
                }
            }

            @Override
            public void complete(String str)
            {

            }
        });
    }

    @Override
    protected void initEvent()
    {
        // The two listeners mirror each other: a tab tap moves the pager, and a swipe moves the
        // tab highlight.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener()
        {
            @Override
            public void onTabSelect(int position)
            {
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position)
            {

            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The selected position indexes deptArray; the listener is set for every user, but
                // only roleType 1 users see the spinner and get the array filled.
                sendObseverMsg("car_plan", (JSONObject) deptArray.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Empty, because the activity only sends "car_plan" messages and reacts to none.
     */
    @Override
    protected void oberserMsg(String type, JSONObject object)
    {

    }

    private class PageAdapter extends FragmentPagerAdapter
    {
        public PageAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments[position];
        }

        @Override
        public int getCount()
        {
            return fragments.length;
        }
    }
}
