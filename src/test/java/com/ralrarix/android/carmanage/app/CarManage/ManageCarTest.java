/*
 * Drives the manager's car screens end to end against the test server. Each test signs in as the
 * manager or the overseer, opens the car list or a car's detail through the base class's `open`,
 * and waits on `busy()` or row counts before asserting. It checks the labels on screen, then the
 * `vehicles` rows on the server. The three helpers build on each other. `tab` finds a page's list,
 * `state` reads a row's state label from such a list, and `detail` opens one car's screen and
 * waits for it to load.
 */
package com.ralrarix.android.carmanage.app.CarManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.AddOil.UI.AddOilListActivity;
import com.ralrarix.android.carmanage.app.CarAccident.UI.AccidentListActivity;
import com.ralrarix.android.carmanage.app.CarManage.UI.Manage.UI.ManageCarDetailActivity;
import com.ralrarix.android.carmanage.app.CarManage.UI.Manage.UI.ManageCarListActivity;
import com.ralrarix.android.carmanage.app.CarPeccancy.UI.PeccancyLisyActivity;
import com.ralrarix.android.carmanage.app.CarRepair.UI.RepairListActivity;
import com.ralrarix.android.carmanage.app.Main.UI.CommManageCarListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The manager's cars: the approval and the switch tabs, a car's detail, the overseer's department. */
public class ManageCarTest extends CarScreens
{
    /** The list on a tab of the manager's car screen, once the pager has made its pages. */
    static RecyclerView tab(FragmentActivity cars, int position)
    {
        // Both pager pages must exist before indexing the fragment list. Otherwise `get(position)`
        // could run past the end while the second page is still being made. Position 0 is the
        // approval tab ("审核") and position 1 is the switch tab ("启用").
        waitFor(() -> cars.getSupportFragmentManager().getFragments().size() == 2);
        View page = cars.getSupportFragmentManager().getFragments().get(position).getView();
        // The pull-to-refresh widget wraps the real list, so rows are read from its inner
        // `RecyclerView`.
        return ((MilanixPullRecyclerView) page.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    /**
     * Reads the state label of the row that `row` finds for the plate, for example "待审批" for
     * 京A10002 before approval.
     */
    static String state(RecyclerView list, String plate)
    {
        return ((TextView) row(list, plate).findViewById(R.id.state)).getText().toString();
    }

    static ManageCarDetailActivity detail(String id)
    {
        // The detail screen takes the car's id under the "id" extra. It loads the car itself, so
        // the method returns only once `busy()` turns false.
        Bundle extras = new Bundle();
        extras.putString("id", id);
        ManageCarDetailActivity detail = open(ManageCarDetailActivity.class, extras);
        waitFor(() -> !busy());
        return detail;
    }

    @Test
    public void approvingABindingBindsTheCarInTheList()
    {
        signIn("manager");
        ManageCarListActivity cars = open(ManageCarListActivity.class, null);
        RecyclerView states = tab(cars, 0);
        // The approval tab lists five cars for the manager, and rows are only read after loading
        // stops.
        waitFor(() -> rows(states).size() == 5 && !busy());
        assertEquals("待审批", state(states, "京A10002"));
        row(states, "京A10002").performClick();
        // The request is peeked, not consumed. Its intent stays on hand for `receiveResult` once
        // the detail closes.
        ShadowActivity.IntentForResult started = shadowOf(cars).peekNextStartedActivityForResult();
        ManageCarDetailActivity detail = follow(cars, ManageCarDetailActivity.class);
        assertEquals("待审批", text(detail, R.id.state));
        assertEquals("李司机", text(detail, R.id.driver_name));

        detail.findViewById(R.id.pass).performClick();
        // Approval goes through a confirm dialog, and only its yes button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        waitFor(detail::isFinishing);
        assertEquals("已通过审核", ShadowToast.getTextOfLatestToast());
        // Approval sets the car's state to 4 and binds it to the employee with id "2", the driver
        // whose name the detail showed.
        assertEquals(4, server.row("vehicles", "102").getIntValue("state"));
        assertEquals("2", server.row("vehicles", "102").getString("bindEmployeeId"));

        // The list only refreshes when it gets the detail's result back. Without this step the row
        // would still read "待审批".
        shadowOf(cars).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals("已绑定", state(states, "京A10002"));
    }

    @Test
    public void rejectingABindingShowsTheReasonOnTheCar()
    {
        signIn("manager");
        ManageCarDetailActivity detail = detail("102");
        detail.findViewById(R.id.nopass).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.dialog_yes).performClick();
        // An empty reason is refused with a toast, and the dialog stays open so the reason can be
        // typed.
        assertEquals("请输入不通过理由", ShadowToast.getTextOfLatestToast());
        assertTrue(reason.isShowing());
        ((EditText) reason.findViewById(R.id.dialog_input)).setText(" 证件过期 ");
        reason.findViewById(R.id.dialog_yes).performClick();
        waitFor(detail::isFinishing);
        assertEquals("已不通过审核", ShadowToast.getTextOfLatestToast());
        // Rejection sets state 3. The detail screen closes itself once the request succeeds.
        assertEquals(3, server.row("vehicles", "102").getIntValue("state"));

        ManageCarDetailActivity again = detail("102");
        assertEquals("驳回", text(again, R.id.state));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_reason).getVisibility());
        // The reason was typed with spaces around it and is shown without them.
        assertEquals("证件过期", text(again, R.id.reason));
    }

    @Test
    public void theSwitchTabEnablesAndDisablesCars()
    {
        signIn("manager");
        ManageCarListActivity cars = open(ManageCarListActivity.class, null);
        ViewGroup tabs = cars.findViewById(R.id.tabLayout);
        // The tab strip's visible texts are compared in order, so the approval tab must come
        // first.
        assertEquals(Arrays.asList("审核", "启用"), visibleTexts(tabs));
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) cars.findViewById(R.id.pager)).getCurrentItem());
        RecyclerView switches = tab(cars, 1);
        waitFor(() -> rows(switches).size() == 5 && !busy());

        // Turning a car on needs no confirmation and sets its state to 2.
        row(switches, "京A10005").findViewById(R.id.turn_on).performClick();
        waitFor(() -> !busy());
        assertEquals(2, server.row("vehicles", "105").getIntValue("state"));
        row(switches, "京A10001").findViewById(R.id.turn_off).performClick();
        // Turning a car off asks first, then sets state 9 and clears the car's bound employee.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        waitFor(() -> !busy());
        assertEquals(9, server.row("vehicles", "101").getIntValue("state"));
        assertNull(server.row("vehicles", "101").get("bindEmployeeId"));

        // The highlighted button follows the state, and the approval tab reloads with it.
        TextView off = row(switches, "京A10001").findViewById(R.id.turn_off);
        TextView on = row(switches, "京A10005").findViewById(R.id.turn_on);
        // Both buttons that match their car's new state show the same orange, "#ff8b36".
        assertEquals(Color.parseColor("#ff8b36"), off.getCurrentTextColor());
        assertEquals(Color.parseColor("#ff8b36"), on.getCurrentTextColor());
        // The approval tab shows the switch tab's changes: state 9 reads "禁用" and the car turned
        // on reads "未绑定".
        assertEquals("禁用", state(tab(cars, 0), "京A10001"));
        assertEquals("未绑定", state(tab(cars, 0), "京A10005"));
    }

    @Test
    public void theDetailsShortcutsOpenThatCarsRecords()
    {
        signIn("manager");
        ManageCarDetailActivity detail = detail("101");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.car_message).getVisibility());
        // `buttons` and `screens` are parallel arrays, so the i-th shortcut must open the i-th
        // screen.
        int[] buttons = {R.id.oil, R.id.repair, R.id.peccancy, R.id.accident};
        Class<?>[] screens = {AddOilListActivity.class, RepairListActivity.class, PeccancyLisyActivity.class,
                AccidentListActivity.class};
        for (int i = 0; i < buttons.length; i++)
        {
            detail.findViewById(buttons[i]).performClick();
            // `getNextStartedActivity` consumes each started intent, so every pass sees only its
            // own click's intent. Each one carries the plate of car 101, "京A10001".
            Intent next = shadowOf(detail).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("京A10001", next.getStringExtra("plateNumber"));
        }
    }

    @Test
    public void theOverseerPicksADepartment()
    {
        signIn("overseer");
        ManageCarListActivity cars = open(ManageCarListActivity.class, null);
        TextView spinner = cars.findViewById(R.id.spinner);
        waitFor(() -> rows(tab(cars, 0)).size() == 5 && !busy());
        // The overseer starts on the first department, whose list holds five cars.
        assertEquals("第一车队", spinner.getText().toString());
        spinner.performClick();
        // Item 1 of the department dialog is the second department. Both tabs reload with its two
        // cars.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> !busy());
        assertEquals(2, rows(tab(cars, 0)).size());
        assertEquals(2, rows(tab(cars, 1)).size());
        assertEquals("已绑定", state(tab(cars, 0), "京B20002"));
        // The add-car menu item is absent for the overseer.
        assertNull(shadowOf(cars).getOptionsMenu().findItem(R.id.tb_add_car));

        // The record screens' car list picks the same way and opens the record list for the car.
        Bundle extras = new Bundle();
        // Operation type 3 is the violations entry, so a tap on a car opens `PeccancyLisyActivity`
        // with that car's plate.
        extras.putInt("operationType", 3);
        CommManageCarListActivity records = open(CommManageCarListActivity.class, extras);
        waitFor(() -> rows(list(records)).size() == 5 && !busy());
        records.findViewById(R.id.spinner).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The record screens' list reloads for the second department, holding two cars, as the
        // manager list did.
        waitFor(() -> rows(list(records)).size() == 2);
        row(list(records), "京B20001").performClick();
        PeccancyLisyActivity violations = follow(records, PeccancyLisyActivity.class);
        assertEquals("京B20001", violations.getIntent().getStringExtra("plateNumber"));
    }

    @Test
    public void aCarWithoutPicturesIsListedAndOnlyTheLastPickedDepartmentShows()
    {
        // Car 101 loses its pictures field on the server before any screen loads it.
        server.row("vehicles", "101").remove("pictures");
        signIn("overseer");
        ManageCarListActivity cars = open(ManageCarListActivity.class, null);
        // All five cars still appear on both tabs, so a car with no pictures is listed.
        waitFor(() -> rows(tab(cars, 0)).size() == 5 && rows(tab(cars, 1)).size() == 5 && !busy());
        Bundle extras = new Bundle();
        // Operation type 1 opens the record screens' car list for repairs.
        extras.putInt("operationType", 1);
        CommManageCarListActivity records = open(CommManageCarListActivity.class, extras);
        waitFor(() -> rows(list(records)).size() == 5 && !busy());

        // The second department is picked, then the first again, before either list answers.
        synchronized (server)
        {
            records.findViewById(R.id.spinner).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            records.findViewById(R.id.spinner).performClick();
            // The last pick returns to item 0, the first department, so the list must end with its
            // cars.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        waitFor(() -> !busy());
        assertEquals(5, rows(list(records)).size());
        // Five rows and no 京B20001 mean the earlier pick's second-department answer did not
        // replace the later one. `row` gives null when no row has the plate.
        assertNull(row(list(records), "京B20001"));
    }
}
