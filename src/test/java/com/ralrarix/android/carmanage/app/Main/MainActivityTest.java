/*
 * Checks the main screen for a driver and a manager. It covers the function grid, the header text,
 * the user menu, and the version check at start and from the menu. `openAll` taps each item and
 * names the screen its intent starts. `alerts` picks the shown alert dialogs out of all dialogs,
 * and `clickVersionItem` taps the menu's version entry. The version tests change the server's
 * version record before sign-in.
 */
package com.ralrarix.android.carmanage.app.Main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.Main.UI.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen: the function grid by role, the header, the user menu and the version check. */
public class MainActivityTest extends AppTest
{
    @Test
    public void gridByRoleOpensEachScreen()
    {
        signIn("driver");
        MainActivity main = open(MainActivity.class, null);
        // A driver sees six grid entries, in this order.
        assertEquals(Arrays.asList("车辆管理", "车辆加油", "车辆维修", "事故管理", "违章管理", "用车计划"),
                visibleTexts(main.findViewById(R.id.recyclerView)));
        // For the driver, the three record entries share `CommDriverCarListActivity` and differ
        // only in operation type: 1 repairs, 2 accidents, 3 violations.
        assertEquals(Arrays.asList("DriverCarListActivity 车辆管理", "AddOilListActivity 车辆加油",
                "CommDriverCarListActivity 车辆维修 1", "CommDriverCarListActivity 事故管理 2",
                "CommDriverCarListActivity 违章管理 3", "UseCarPlanAcyivity 用车计划"), openAll(main, R.id.recyclerView));

        signIn("manager");
        main = open(MainActivity.class, null);
        // The manager's grid uses the manager's car screens and adds a seventh entry, "人员管理".
        assertEquals(Arrays.asList("ManageCarListActivity 车辆管理", "AddOilListActivity 车辆加油",
                "CommManageCarListActivity 车辆维修 1", "CommManageCarListActivity 事故管理 2",
                "CommManageCarListActivity 违章管理 3", "UseCarPlanAcyivity 用车计划",
                "PersonManageListActivity 人员管理"), openAll(main, R.id.recyclerView));
    }

    @Test
    public void headerAndUserMenu()
    {
        signIn("manager");
        MainActivity main = open(MainActivity.class, null);
        // The header text sits beside the head image in its parent and joins department and name
        // with a dash.
        assertEquals(Arrays.asList("第一车队-王经理"), visibleTexts((View) main.findViewById(R.id.head).getParent()));
        assertEquals(Arrays.asList("个人资料", "密码修改", "版本更新", "关于我们"),
                visibleTexts(main.findViewById(R.id.user_recyclerView)));
        // The version item starts no screen, so `openAll` skips it and three entries remain.
        assertEquals(Arrays.asList("PersonalAuthActivity 个人资料", "ModifyPasswordActivity 密码修改",
                "AboutMeActivity 关于我们"), openAll(main, R.id.user_recyclerView));
        // The third item checks the version by hand: the seed's version is the app's own.
        waitFor(() -> alerts().size() == 1);
        // The menu's check runs with the server's seeded version and shows one "up to date" alert.
        assertEquals("当前已是最新版本", shadowOf(alerts().get(0)).getMessage().toString());
    }

    @Test
    public void newerVersionIsOffered()
    {
        // A newer version on the server: the check at start offers it, and so does the menu's.
        server.state().getJSONObject("version").put("versionCode", 2);
        server.state().getJSONObject("version").put("versionName", "1.1");
        signIn("driver");
        MainActivity main = open(MainActivity.class, null);
        // The first alert comes from the check when the screen opens, before the menu is touched.
        waitFor(() -> alerts().size() == 1);
        clickVersionItem(main);
        waitFor(() -> alerts().size() == 2);
        // The menu's offer is the second alert, so both checks found the newer version.
        AlertDialog offer = alerts().get(1);
        assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler starts the download on the main looper, so it is idled before
        // reading the intent.
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download opens as a plain view intent on the server's attachment link.
        assertEquals(server.baseApi() + "/attachmentFile/download?fileId=apk", download.getDataString());
    }

    private static void clickVersionItem(MainActivity main)
    {
        ((RecyclerView) main.findViewById(R.id.user_recyclerView)).getRecyclerView()
                .findViewHolderForAdapterPosition(2).itemView.performClick();
    }

    /** The alert dialogs shown so far, progress dialogs left out. */
    private static List<AlertDialog> alerts()
    {
        List<AlertDialog> alerts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            // `ProgressDialog` is itself an `AlertDialog`, so it has to be excluded by name to
            // leave only real alerts.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog))
            {
                alerts.add((AlertDialog) dialog);
            }
        }
        return alerts;
    }

    /** Taps each item of a list and names the screen it opens: class, title, operation type. */
    private static List<String> openAll(MainActivity main, int listId)
    {
        android.support.v7.widget.RecyclerView list = ((RecyclerView) main.findViewById(listId)).getRecyclerView();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            // Every item must have a laid-out view holder, because an item with none would give
            // null here.
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            // `getNextStartedActivity` consumes the intent and gives null when a tap started
            // nothing, as the version item does.
            if (next != null)
            {
                // The operation type is added only when the extra is present, giving for example
                // "CommDriverCarListActivity 车辆维修 1".
                String type = next.hasExtra("operationType") ? " " + next.getIntExtra("operationType", 0) : "";
                // The regex cuts everything up to the last dot, so only the simple class name is
                // kept.
                opened.add(next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                        + next.getStringExtra("activityTitle") + type);
            }
        }
        return opened;
    }
}
