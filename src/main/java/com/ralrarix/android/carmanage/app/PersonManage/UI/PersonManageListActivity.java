/*
 * Hosts a check page and an enable page in a ViewPager, kept in step with a segment tab bar in
 * both directions. For roleType 1 users it shows a department spinner and loads the current user's
 * departments. It then sends the first department, and later each spinner choice, as a
 * "person_manage" message, so the list pages filter by that department. Messages sent to this
 * activity are ignored.
 */
package com.ralrarix.android.carmanage.app.PersonManage.UI;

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
import com.ralrarix.android.carmanage.app.PersonManage.Fragment.CheckFragment;
import com.ralrarix.android.carmanage.app.PersonManage.Fragment.EnableFragment;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import org.angmarch.views.NiceSpinner;

@ContentView(R.layout.activity_person_manage)
public class PersonManageListActivity extends MilanixActivity {

    @ViewInject(R.id.tabLayout)
    private SegmentTabLayout tabLayout;
    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.spinner)
    private NiceSpinner spinner;

    private JSONObject user;
    /**
     * Departments in the order given to the spinner; it is null until getDept succeeds.
     */
    private JSONArray deptArray;

    /**
     * Tab i shows fragments[i], so the titles and the fragments must stay in the same order.
     */
    private String[] mTitles = {"审核", "启用"};
    /**
     * Both pages are built once with the activity, and the adapter hands back these same
     * instances.
     */
    private Fragment[] fragments = {new CheckFragment(), new EnableFragment()};

    @Override
    protected void initView() {
        user = PreferencesUtil.getInstatnce(this).getUser();
        // Only roleType 1 users see the spinner and load departments.
        if (user.getIntValue("roleType") == 1) {
            spinner.setVisibility(View.VISIBLE);
            getDept();
        }

        tabLayout.setTabData(mTitles);
        pager.setAdapter(new PageAdapter(getSupportFragmentManager()));
    }

    private void getDept(){
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser().getString("id"));
        HttpHelper.post(this, UrlConfig.GET_DEPARTMENT_LIST, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                deptArray = JSONObject.parseArray(str);
                spinner.attachDataSource(deptArray);
                // Sending the first department lets the lists load without a user choice; with no
                // departments nothing is sent, and the roleType 1 lists stay empty.
                if (deptArray.size() > 0) {
                    JSONObject object = (JSONObject) deptArray.get(0);
                    sendObseverMsg("person_manage", object);
                }
            }

            @Override
            public void complete(String str) {
            }
        });
    }

    @Override
    protected void initEvent() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The tab listener moves the pager and the page listener moves the tab, so swiping
                // and tapping stay in step.
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used as an index into deptArray, the array it was filled
                // from.
                JSONObject object = (JSONObject) deptArray.get(position);
                sendObseverMsg("person_manage", object);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject msg) {
    }

    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The same fragment instance is returned for a position each time.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
