/*
 * Hosts two fragments in a ViewPager that stays in step with a SegmentTabLayout. For users whose
 * roleType is 1 it also shows a department spinner filled from GET_DEPARTMENT_LIST. On load the
 * first department is broadcast as "car_manage", and each later spinner choice broadcasts the
 * chosen department object the same way, so the fragments can react through the observer channel.
 * Users with roleType 3 get a menu item that opens AddCarActivity.
 */
package com.ralrarix.android.carmanage.app.CarManage.UI.Manage.UI;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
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
import com.ralrarix.android.carmanage.app.CarManage.UI.Manage.Fragment.CarStateFragment;
import com.ralrarix.android.carmanage.app.CarManage.UI.Manage.Fragment.CarSwitchFragment;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import org.angmarch.views.NiceSpinner;

/****
 * 用户车辆列表
 * 车辆管理
 */

@ContentView(R.layout.activity_manage_car)
public class ManageCarListActivity extends MilanixActivity {

    @ViewInject(R.id.tabLayout)
    private SegmentTabLayout tabLayout;
    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.spinner)
    private NiceSpinner spinner;

    /**
     * Created once with the activity; the adapter returns these same instances, and their order
     * matches mTitles.
     */
    private Fragment fragments[] = {new CarStateFragment(), new CarSwitchFragment()};
    /**
     * Department list, null until getDept succeeds, which happens only for roleType 1; the spinner
     * listener indexes into it.
     */
    private JSONArray array;
    private String deptId;
    private String[] mTitles = {"审核", "启用"};

    @Override
    protected void initView() {
        tabLayout.setTabData(mTitles);
        pager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        // The spinner is shown and loaded only for roleType 1.
        if (PreferencesUtil.getInstatnce(this).getUser().getIntValue("roleType") == 1) {
            spinner.setVisibility(View.VISIBLE);
            getDept();
        }
    }

    @Override
    protected void initEvent() {
        // The tab and pager listeners each update the other, keeping the selected tab and page
        // index equal.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position lines up with array because the same array was given to
                // attachDataSource.
                JSONObject object = (JSONObject) array.get(position);
                sendObseverMsg("car_manage", object);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void oberserMsg(String msg, JSONObject jsonObject) {

    }

    /**
     * Tab positions map directly onto the fragments array, so the page count is its length.
     */
    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    private void getDept() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser().getString("id"));
        HttpHelper.post(this, UrlConfig.GET_DEPARTMENT_LIST, para, new HttpHelper.Ok() {
            @Override
            public void success(String str) {
                // When the list is empty the spinner is filled with nothing and no department is
                // broadcast.
                array = JSONObject.parseArray(str);
                spinner.attachDataSource(array);
                if (array.size() > 0) {
                    JSONObject object = (JSONObject) array.get(0);
                    sendObseverMsg("car_manage", object);
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add-car menu is inflated only for roleType 3.
        if (PreferencesUtil.getInstatnce(this).getUser().getIntValue("roleType") == 3) {
            getMenuInflater().inflate(R.menu.menu_add_car, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the add-car screen; the call still falls through to super.
            case R.id.tb_add_car: {
                startActivity(AddCarActivity.class, "添加车辆");
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
