/*
 * Walks the fuel screens as a driver against the seeded test server. It covers the per-car summary
 * list, one car's refuel history, a record's detail, and a new refuel entered through the add
 * form, including the fuel-type pick screen, two photo grids and the date picker. The h2000dp
 * qualifier makes the test screen 2000dp tall, so more rows and fields are laid out than on a
 * default screen. Two shorter tests cover how the capacity field reacts to non-numeric input, and
 * a record that has no after-refuel pictures.
 */
package com.ralrarix.android.carmanage.app.AddOil;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.R;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.ralrarix.android.carmanage.app.AddOil.UI.AddOilActivity;
import com.ralrarix.android.carmanage.app.AddOil.UI.AddOilDetailActivity;
import com.ralrarix.android.carmanage.app.AddOil.UI.AddOilListActivity;
import com.ralrarix.android.carmanage.app.AddOil.UI.OilTypeListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Fuel, as a driver opens it from the main grid: summary, a car's history, a record, a refuel. */
@Config(qualifiers = "h2000dp")
public class AddOilTest extends AppTest
{
    @Test
    public void summaryHistoryDetailAndRefuel() throws Exception
    {
        signIn("driver");
        Activity summary = open(AddOilListActivity.class, null);
        View list = summary.getWindow().getDecorView();
        // Waiting on the average consumption line means the summary has arrived from the server
        // before the totals are checked.
        waitFor(() -> visibleTexts(list).contains("平均油耗：8.00L/100Km"));
        assertTrue(visibleTexts(list).containsAll(asList("总加油：76.00L", "行驶：500Km", "花费：570.00元")));

        tap(list, "京A10001");
        Activity history = follow(summary);
        View rows = history.getWindow().getDecorView();
        waitFor(() -> visibleTexts(rows).containsAll(asList("2026-03-08 08:00:00", "270元", "300元")));

        // Tapping a row by its amount text opens that record's detail.
        tap(rows, "270元");
        Activity detail = follow(history);
        // 36.00 is that record's litres: 270 / 7.5 = 36, shown with two decimals.
        waitFor(() -> visibleTexts(detail.getWindow().getDecorView()).contains("36.00"));
        assertTrue(visibleTexts(detail.getWindow().getDecorView())
                .containsAll(asList("京A10001", "92#", "7.5", "270", "10500", "60", "560", "中山路加油站")));

        // The add menu item is clicked on the history screen, so the form opens already carrying
        // that car's plate.
        shadowOf(history).clickMenuItem(R.id.tb_add_oil);
        AddOilActivity add = (AddOilActivity) follow(history);
        assertEquals("京A10001", text(add, R.id.car_num));

        add.findViewById(R.id.oil_type).performClick();
        ShadowActivity.IntentForResult typePick = shadowOf(add).getNextStartedActivityForResult();
        // The type picker is built from the intent the form started. Its result code and intent
        // are then handed back to the form, as the system would do.
        Activity types = Robolectric.buildActivity(OilTypeListActivity.class, typePick.intent).setup().get();
        waitFor(() -> visibleTexts(types.getWindow().getDecorView()).contains("95#"));
        tap(types.getWindow().getDecorView(), "95#");
        shadowOf(add).receiveResult(typePick.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("95#", text(add, R.id.oil_type));

        type(add, R.id.unit_price, "7.5");
        type(add, R.id.money, "300");
        // Capacity is money divided by unit price, recalculated on each edit: 300 / 7.5 = 40.0.
        assertEquals("40.0", text(add, R.id.oil_capacity));
        type(add, R.id.drive_distance, "80");
        type(add, R.id.distance, "11000");
        type(add, R.id.after_distance, "600");
        type(add, R.id.station_name, "人民路加油站");
        pickDateTime(add.findViewById(R.id.date), 2026, 3, 15, 9, 30);

        // Each addPhoto returns the bytes it picked, so each upload can be matched to the grid it
        // came from.
        byte[] before = addPhoto(add, R.id.before_recyclerView);
        byte[] after = addPhoto(add, R.id.after_recyclerView);
        add.findViewById(R.id.commit).performClick();
        waitFor(add::isFinishing);

        // The new record is expected at index 2 of the server's gasolines array.
        JSONObject saved = (JSONObject) server.state().getJSONArray("gasolines").get(2);
        assertEquals("40.0", saved.getString("oilCapacity"));
        assertEquals("95#", saved.getString("oilCodeName"));
        assertEquals("2026-03-15 09:30:00", saved.getString("oliTime"));
        assertArrayEquals(before, server.file(saved.getString("pictures")));
        assertArrayEquals(after, server.file(saved.getString("gonePictures")));
        // rows is the history screen's decor view; the history refreshes behind the form and now
        // also lists the new entry.
        waitFor(() -> visibleTexts(rows).containsAll(asList("2026-03-15 09:30:00", "300元", "270元")));
    }

    /**
     * A lone "." doesn't parse as a number. Whenever either field fails to parse the capacity is
     * cleared, and a later valid pair brings it back.
     */
    @Test
    public void priceOrAmountThatIsNoNumberGivesNoCapacity()
    {
        AddOilActivity add = open(AddOilActivity.class, null);
        type(add, R.id.money, "300");
        type(add, R.id.unit_price, ".");
        assertEquals("", text(add, R.id.oil_capacity));
        type(add, R.id.unit_price, "7.5");
        assertEquals("40.0", text(add, R.id.oil_capacity));
        type(add, R.id.money, ".");
        assertEquals("", text(add, R.id.oil_capacity));
        // With money still ".", a valid price on its own doesn't restore the capacity.
        type(add, R.id.unit_price, "6");
        assertEquals("", text(add, R.id.oil_capacity));
    }

    @Test
    public void recordWithoutAfterPicturesShowsNone()
    {
        signIn("driver");
        // The server row is edited before the screen opens, so the detail request returns record
        // 302 without after-refuel pictures.
        server.row("gasolines", "302").remove("gonePictures");
        Bundle extras = new Bundle();
        extras.putString("id", "302");
        Activity detail = open(AddOilDetailActivity.class, extras);
        waitFor(() -> visibleTexts(detail.getWindow().getDecorView()).contains("36.00"));
        assertEquals(0, ((RecyclerView) detail.findViewById(R.id.after_recyclerView)).getRecyclerView().getChildCount());
    }

}
