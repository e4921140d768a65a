/*
 * Exercises the use-plan list and the plan detail screen against the test server's data. Tabs 0, 1
 * and 2 hold open, received and done plans; tab finds a page's inner list by its fragment tag, and
 * row and picture read a row's texts and thumbnail. The driver test moves plan 903 from open
 * through received to done with the detail screen's buttons, checking the server row and the
 * reloaded tabs. Another test drops a car's pictures and triggers a reload with sendObseverMsg,
 * and the overseer test switches department through the spinner's dialog.
 */
package com.ralrarix.android.carmanage.app.UseCarPlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.UseCarPlan.UI.PlanDetailActivity;
import com.ralrarix.android.carmanage.app.UseCarPlan.UI.UseCarPlanAcyivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Use plans: a tab per state; a driver receives and completes a plan; role 1 picks a department. */
public class UseCarPlanTest extends AppTest
{
    /**
     * Does not sign in; each test signs in first, so the screen loads as that role.
     */
    private static UseCarPlanAcyivity openPlans()
    {
        Bundle extras = new Bundle();
        extras.putString("activityTitle", "用车计划");
        return open(UseCarPlanAcyivity.class, extras);
    }

    /** The list of tab i. */
    private static RecyclerView tab(UseCarPlanAcyivity activity, int i)
    {
        // Uses the tag FragmentPagerAdapter gives page i, so it is null until the pager has added
        // that page.
        View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
        return ((MilanixPullRecyclerView) page.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    private static List<String> row(RecyclerView list, int i)
    {
        // i is a child index, so only rows currently laid out can be read.
        return visibleTexts(list.getChildAt(i));
    }

    @Test
    public void driverSeesTabsByStateReceivesAndCompletesAPlan()
    {
        signIn("driver");
        UseCarPlanAcyivity plans = openPlans();
        // Waits on all three tabs, since each page holds its own list.
        waitFor(() -> tab(plans, 0).getChildCount() == 1 && tab(plans, 1).getChildCount() == 1
                && tab(plans, 2).getChildCount() == 1);
        // Open plans of the driver's department; his received and done ones.
        assertEquals(Arrays.asList("京A10003", "2026-04-01 08:00至2026-04-01 18:00", "待领取"), row(tab(plans, 0), 0));
        assertEquals(Arrays.asList("京A10001", "2026-03-25 08:00至2026-03-26 18:00", "已领取"), row(tab(plans, 1), 0));
        assertEquals("已完成", row(tab(plans, 2), 0).get(2));

        // Under Robolectric the click only records an intent; the detail screen is then opened by
        // hand with the same extras.
        tab(plans, 0).getChildAt(0).performClick();
        Intent intent = shadowOf(plans).getNextStartedActivity();
        // 903 is the open plan shown on tab 0.
        assertEquals("903", intent.getStringExtra("id"));
        PlanDetailActivity detail = open(PlanDetailActivity.class, intent.getExtras());
        TextView state = (TextView) detail.findViewById(R.id.state);
        waitFor(() -> "待领取".equals(state.getText().toString()));
        assertTrue(visibleTexts(detail.findViewById(android.R.id.content)).containsAll(
                Arrays.asList("京A10003", "送货到城西仓库", "接收调度")));
        // While a plan waits to be received, only receive is offered; after receiving, receive
        // hides and complete is used.
        assertEquals(View.GONE, detail.findViewById(R.id.complete).getVisibility());

        detail.findViewById(R.id.receive).performClick();
        // The tabs' reloads end before the next action.
        waitFor(() -> "已领取".equals(state.getText().toString()) && !busy());
        // Receiving assigns the signed-in driver: driverId "2" is user 2, the driver who signed
        // in.
        assertEquals("2", server.row("plans", "903").getString("driverId"));
        assertEquals(View.GONE, detail.findViewById(R.id.receive).getVisibility());
        detail.findViewById(R.id.complete).performClick();
        waitFor(() -> "已完成".equals(state.getText().toString()));
        // Completing sets state 3 on the server.
        assertEquals(3, server.row("plans", "903").getIntValue("state"));
        // The tabs reload: the plan has moved to the done tab.
        waitFor(() -> tab(plans, 0).getChildCount() == 0 && tab(plans, 2).getChildCount() == 2);
    }

    @Test
    public void planOfACarWithoutPicturesShowsNone()
    {
        signIn("driver");
        UseCarPlanAcyivity plans = openPlans();
        // Waits for a bitmap thumbnail and an idle app, so the later check can't be met by a row
        // that is still loading.
        waitFor(() -> tab(plans, 1).getChildCount() == 1 && picture(tab(plans, 1)) instanceof BitmapDrawable && !busy());
        // The car's pictures are gone when the tabs reload: the reused row drops its thumbnail.
        server.row("vehicles", "101").remove("pictures");
        // The "update" message with an empty payload makes the tabs reload.
        plans.sendObseverMsg("update", new JSONObject());
        waitFor(() -> !busy());
        // The reused row must clear its previous bitmap rather than keep it.
        assertFalse(picture(tab(plans, 1)) instanceof BitmapDrawable);
    }

    private static Drawable picture(RecyclerView list)
    {
        // Reads the first row's image view.
        return ((ImageView) rows(list).get(0).findViewById(R.id.pic)).getDrawable();
    }

    @Test
    public void overseerPicksADepartment()
    {
        signIn("overseer");
        UseCarPlanAcyivity plans = openPlans();
        TextView spinner = (TextView) plans.findViewById(R.id.spinner);
        waitFor(() -> tab(plans, 0).getChildCount() == 1 && !busy());
        // The first department is preselected, and its open plan is listed.
        assertEquals("第一车队", spinner.getText().toString());
        assertEquals("京A10003", row(tab(plans, 0), 0).get(0));

        spinner.performClick();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the second department in the pick dialog.
        shadowOf(pick).clickOnItem(1);
        // The second department has one open plan and none received.
        waitFor(() -> tab(plans, 0).getChildCount() == 1 && "京B20001".equals(row(tab(plans, 0), 0).get(0))
                && tab(plans, 1).getChildCount() == 0);
        assertEquals("第二车队", spinner.getText().toString());
    }
}
