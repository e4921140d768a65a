/*
 * Exercises a car's accident list as a driver. It covers the add form with its date picker, photo
 * grid, responsibility slider and compensation amount, then the save to the test server, the list
 * refresh and the detail screen. The second test removes pictures from the seeded car and accident
 * and checks that neither the list row nor the detail shows an image. The list screen is opened
 * with plateNumber and vehicleId extras naming the car.
 */
package com.ralrarix.android.carmanage.app.CarAccident;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.CarAccident.UI.AccidentListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Accidents: a driver adds one to a car's list and opens its detail. */
public class AccidentTest extends AppTest
{
    @Test
    public void addedAccidentShowsInListAndDetail() throws Exception
    {
        signIn("driver");
        Bundle car = new Bundle();
        car.putString("plateNumber", "京A10001");
        car.putString("vehicleId", "101");
        Activity list = open(AccidentListActivity.class, car);
        View rows = list.getWindow().getDecorView();
        // Waiting for the seeded accident's time shows the list has loaded before the add menu is
        // used.
        waitFor(() -> visibleTexts(rows).contains("2026-03-05 17:30:00"));
        shadowOf(list).clickMenuItem(R.id.tb_add_accident);
        Activity add = follow(list);

        pickDateTime(add.findViewById(R.id.date), 2026, 3, 20, 14, 5);
        type(add, R.id.address, "滨江路");
        type(add, R.id.describe, "倒车刮蹭");
        byte[] photo = addPhoto(add, R.id.recyclerView);
        type(add, R.id.fixed_loss_person, "保险公司李");
        type(add, R.id.result, "保险理赔");
        SeekBar slider = add.findViewById(R.id.seekBar);
        // Progress 100 reads as full responsibility and 0 as none, and at 0 the amount row is
        // hidden. A middle value such as 30 reads as partial responsibility and shows the amount
        // row.
        slider.setProgress(100);
        assertEquals("全责", text(add, R.id.duty));
        slider.setProgress(0);
        assertEquals("无责", text(add, R.id.duty));
        assertEquals(View.GONE, add.findViewById(R.id.ll_money).getVisibility());
        slider.setProgress(30);
        assertEquals("次要责任", text(add, R.id.duty));
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_money).getVisibility());
        add.findViewById(R.id.commit).performClick();
        // Committing with the amount row shown but empty is refused with a toast, and the form
        // stays open for the amount.
        assertEquals("请输入赔付金额", ShadowToast.getTextOfLatestToast());
        type(add, R.id.money, "800");
        add.findViewById(R.id.car_switch).performClick();
        add.findViewById(R.id.commit).performClick();
        waitFor(add::isFinishing);

        JSONArray accidents = server.state().getJSONArray("accidents");
        JSONObject saved = accidents.getJSONObject(accidents.size() - 1);
        // The slider's progress is stored as ratio 30, and the typed 800 is sent as the decimal
        // string 800.0.
        assertEquals(30, saved.getIntValue("ratio"));
        assertEquals("800.0", saved.getString("amount"));
        assertArrayEquals(photo, server.file(saved.getString("pictures")));
        // The list reloads after the save without being reopened, so the new time appears in the
        // same rows view.
        waitFor(() -> visibleTexts(rows).contains("2026-03-20 14:05:00"));

        tap(rows, "2026-03-20 14:05:00");
        Activity detail = follow(list);
        View shown = detail.getWindow().getDecorView();
        waitFor(() -> visibleTexts(shown).contains("倒车刮蹭"));
        assertTrue(visibleTexts(shown).containsAll(asList("京A10001", "李司机", "滨江路", "保险公司李", "次要责任", "800.0", "是", "否")));
        // One photo was added, so the detail's picture grid holds exactly one child.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getRecyclerView().getChildCount());
    }

    @Test
    public void carAndAccidentWithoutPicturesShowNone()
    {
        signIn("driver");
        Bundle car = new Bundle();
        car.putString("plateNumber", "京A10001");
        car.putString("vehicleId", "101");
        Activity list = open(AccidentListActivity.class, car);
        // MilanixPullRecyclerView wraps a support RecyclerView, and rows are read from that inner
        // view.
        android.support.v7.widget.RecyclerView rows = ((MilanixPullRecyclerView) list.findViewById(R.id.recyclerView)).getRecyclerView();
        // The wait needs both the single row and its thumbnail as a bitmap, so the check after the
        // reload sees a change rather than a thumbnail that never loaded.
        waitFor(() -> rows(rows).size() == 1 && ((ImageView) rows.getChildAt(0).findViewById(R.id.pic)).getDrawable() instanceof BitmapDrawable);

        // The car's pictures are gone when the list reloads: the reused row drops its thumbnail.
        server.row("vehicles", "101").remove("pictures");
        ((MilanixActivity) list).sendObseverMsg("update", new JSONObject());
        // busy() going false marks the reload as finished, so the row read next has been rebound.
        waitFor(() -> !busy());
        assertFalse(((ImageView) rows(rows).get(0).findViewById(R.id.pic)).getDrawable() instanceof BitmapDrawable);

        // The detail request runs after this edit, so accident 401 comes back without pictures.
        server.row("accidents", "401").remove("pictures");
        rows.getChildAt(0).performClick();
        Activity detail = follow(list);
        waitFor(() -> visibleTexts(detail.getWindow().getDecorView()).contains("追尾前车"));
        assertEquals(0, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getRecyclerView().getChildCount());
    }
}
