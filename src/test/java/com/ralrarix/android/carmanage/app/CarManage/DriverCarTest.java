/*
 * Drives the driver's car screens against the test server. It covers the department car list with
 * each car's state, the bound-cars list the record screens use, a bind request through the
 * unbound-car picker, and unbinding the bound car. The bind test then signs in as the manager and
 * opens the same car, so it checks the request from both sides. Next screens are opened from the
 * intents the previous screen started, through follow, so the extras passed between screens are
 * exercised.
 */
package com.ralrarix.android.carmanage.app.CarManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.CarAccident.UI.AccidentListActivity;
import com.ralrarix.android.carmanage.app.CarManage.UI.Driver.AddCarActivity;
import com.ralrarix.android.carmanage.app.CarManage.UI.Driver.DriverCarDetailActivity;
import com.ralrarix.android.carmanage.app.CarManage.UI.Driver.DriverCarListActivity;
import com.ralrarix.android.carmanage.app.CarManage.UI.Driver.UnbindCarListActivity;
import com.ralrarix.android.carmanage.app.CarManage.UI.Manage.UI.ManageCarDetailActivity;
import com.ralrarix.android.carmanage.app.Main.UI.CommDriverCarListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The driver's cars: the department list, applying to bind a car, unbinding his own. */
public class DriverCarTest extends CarScreens
{
    @Test
    public void departmentListShowsEachCarsState()
    {
        signIn("driver");
        RecyclerView cars = list(open(DriverCarListActivity.class, null));
        waitFor(() -> rows(cars).size() == 5);
        // Rows are expected newest first: row i shows the car dated day 5 - i, so row 0 is day 5
        // and row 4 is day 1.
        String[][] expected = {{"京A10005", "禁用"}, {"京A10004", "驳回"}, {"京A10003", "未绑定"},
                {"京A10002", "待审批"}, {"京A10001", "已绑定"}};
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals(Arrays.asList(expected[i][0], "2026-01-0" + (5 - i) + " 09:00:00", expected[i][1]),
                    visibleTexts(rows(cars).get(i)));
        }

        // The record screens' car list holds only the bound cars and opens the chosen record list.
        Bundle extras = new Bundle();
        // operationType 2 makes choosing a car open its accident list, which receives the plate
        // and vehicle id checked below.
        extras.putInt("operationType", 2);
        CommDriverCarListActivity bound = open(CommDriverCarListActivity.class, extras);
        waitFor(() -> rows(list(bound)).size() == 1);
        row(list(bound), "京A10001").performClick();
        AccidentListActivity accidents = follow(bound, AccidentListActivity.class);
        assertEquals("京A10001", accidents.getIntent().getStringExtra("plateNumber"));
        assertEquals("101", accidents.getIntent().getStringExtra("vehicleId"));
    }

    @Test
    public void aCarWithoutPicturesIsListed()
    {
        // The pictures field is removed before sign-in, so car 101 loads without it on both
        // screens, and both must still list the car.
        server.row("vehicles", "101").remove("pictures");
        signIn("driver");
        RecyclerView cars = list(open(DriverCarListActivity.class, null));
        waitFor(() -> rows(cars).size() == 5);
        Bundle extras = new Bundle();
        extras.putInt("operationType", 1);
        CommDriverCarListActivity bound = open(CommDriverCarListActivity.class, extras);
        waitFor(() -> row(list(bound), "京A10001") != null);
    }

    @Test
    public void applyingToBindAPickedCarLeavesItPendingForTheManager()
    {
        signIn("driver");
        DriverCarListActivity cars = open(DriverCarListActivity.class, null);
        shadowOf(cars).clickMenuItem(R.id.tb_add_car);
        AddCarActivity apply = follow(cars, AddCarActivity.class);
        apply.findViewById(R.id.commit).performClick();
        assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());

        apply.findViewById(R.id.ll_car_num).performClick();
        // peek leaves the started intent queued, so follow can still take it, while pick keeps it
        // for answering the form.
        ShadowActivity.IntentForResult pick = shadowOf(apply).peekNextStartedActivityForResult();
        UnbindCarListActivity unbound = follow(apply, UnbindCarListActivity.class);
        RecyclerView choices = ((com.milanix.android.asukaandroid.widget.recycleView.RecyclerView)
                unbound.findViewById(R.id.recyclerView)).getRecyclerView();
        // Only unbound cars are offered: two rows, and the bound car is absent.
        waitFor(() -> rows(choices).size() == 2);
        assertNull(row(choices, "京A10001"));
        row(choices, "京A10003").performClick();
        // Tapping a row sets the result and finishes the picker right away.
        assertTrue(unbound.isFinishing());
        shadowOf(apply).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(unbound).getResultIntent());
        // Waits until the form shows the chosen car's licence number, which confirms it applied
        // the pick.
        waitFor(() -> "LN103".equals(text(apply, R.id.xsz_num)));
        assertEquals("京A10003", text(apply, R.id.car_num));

        apply.findViewById(R.id.commit).performClick();
        waitFor(apply::isFinishing);
        assertEquals("已申请京A10003，请等待管理员审核", ShadowToast.getTextOfLatestToast());

        // Signing in as the manager within the same test reads the server state the driver's
        // request left.
        signIn("manager");
        Bundle extras = new Bundle();
        extras.putString("id", "103");
        ManageCarDetailActivity detail = open(ManageCarDetailActivity.class, extras);
        waitFor(() -> "待审批".equals(text(detail, R.id.state)));
        assertEquals("李司机", text(detail, R.id.driver_name));
        // The approval controls are visible because the car is awaiting approval.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_check).getVisibility());
    }

    @Test
    public void unbindingTheBoundCarFreesIt()
    {
        signIn("driver");
        DriverCarListActivity cars = open(DriverCarListActivity.class, null);
        waitFor(() -> row(list(cars), "京A10001") != null);
        row(list(cars), "京A10001").performClick();
        DriverCarDetailActivity detail = follow(cars, DriverCarDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.unbind).getVisibility() == View.VISIBLE);
        assertEquals("已绑定", text(detail, R.id.state));
        assertEquals("李司机", text(detail, R.id.driver_name));

        detail.findViewById(R.id.unbind).performClick();
        // Confirms the unbind in the app's dialog, which carries a dialog_yes button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        waitFor(detail::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // Unbinding sets the server row's state to 2 and removes its bindEmployeeId.
        assertEquals(2, server.row("vehicles", "101").getIntValue("state"));
        assertNull(server.row("vehicles", "101").get("bindEmployeeId"));
    }
}
