/*
 * Walks a repair through its states across two sign-ins against the test server. The driver
 * applies with a reason and a photo. The manager approves that application and rejects seeded
 * repair 703. The driver then records the finished repair with money, an outcome and a photo.
 * After each step the test checks the server's `repairs` row and what the screens show. The
 * `detail` helper opens one application's screen and waits until it has loaded.
 */
package com.ralrarix.android.carmanage.app.CarRepair;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.CarRepair.UI.RepairApplyDetailActivity;
import com.ralrarix.android.carmanage.app.CarRepair.UI.RepairListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Repairs: the driver applies, the manager decides, the driver records the repair. */
public class RepairTest extends AppTest
{
    @Test
    public void applyApproveRejectAndRecord() throws Exception
    {
        signIn("driver");
        Bundle car = new Bundle();
        car.putString("plateNumber", "京A10001");
        car.putString("vehicleId", "101");
        Activity list = open(RepairListActivity.class, car);
        // The apply screen is reached through the list's menu, and `follow` gives the screen that
        // click started.
        shadowOf(list).clickMenuItem(R.id.tb_apply);
        Activity apply = follow(list);
        ((EditText) apply.findViewById(R.id.reason)).setText("雨刮失灵");
        // `addPhoto` hands back the photo's bytes, so the upload can be compared with what the
        // server stored.
        byte[] photo = addPhoto(apply, R.id.recyclerView);
        apply.findViewById(R.id.btn_commit).performClick();
        waitFor(apply::isFinishing);
        JSONArray repairs = server.state().getJSONArray("repairs");
        // The new application is taken to be the last entry of the server's `repairs` array.
        JSONObject applied = repairs.getJSONObject(repairs.size() - 1);
        assertEquals("雨刮失灵", applied.getString("content"));
        assertArrayEquals(photo, server.file(applied.getString("pictures")));
        // After the apply screen closes, the list shows two rows in the applying state ("申请中").
        waitFor(() -> java.util.Collections.frequency(visibleTexts(list.getWindow().getDecorView()), "申请中") == 2);

        signIn("manager");
        Activity approve = detail(applied.getString("id"));
        approve.findViewById(R.id.pass).performClick();
        // Approval goes through a dialog, and its "确定" button sends the request.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Once the application is decided, the pass and reject bar is hidden.
        waitFor(() -> approve.findViewById(R.id.ll_bottom).getVisibility() == View.GONE);
        // State 2 marks an approved application.
        assertEquals(2, applied.getIntValue("state"));

        Activity reject = detail("703");
        reject.findViewById(R.id.nopass).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.dialog_input)).setText("不属于维修范围");
        // The rejection reason is typed before confirming, then shown on the detail and stored
        // with state 3.
        tap(reason.getWindow().getDecorView(), "确定");
        waitFor(() -> visibleTexts(reject.getWindow().getDecorView()).contains("不属于维修范围"));
        assertEquals(3, server.row("repairs", "703").getIntValue("state"));

        signIn("driver");
        Activity repaired = detail(applied.getString("id"));
        shadowOf(repaired).clickMenuItem(R.id.tb_repair_history);
        Activity history = follow(repaired);
        // The add menu item appears only after the history screen has loaded, so it is clicked
        // only once it exists.
        waitFor(() -> shadowOf(history).getOptionsMenu().findItem(R.id.tb_add) != null);
        shadowOf(history).clickMenuItem(R.id.tb_add);
        Activity add = follow(history);
        ((EditText) add.findViewById(R.id.money)).setText(".");
        add.findViewById(R.id.btn_commit).performClick();
        assertEquals("维修金额输入格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.money)).setText("120");
        ((RadioButton) add.findViewById(R.id.ok)).setChecked(true);
        ((TextView) add.findViewById(R.id.remark)).setText("已更换雨刮电机");
        addPhoto(add, R.id.recyclerView);
        add.findViewById(R.id.btn_commit).performClick();
        waitFor(add::isFinishing);
        // Recording the repair moves the application to state 5.
        assertEquals(5, applied.getIntValue("state"));
        View rows = history.getWindow().getDecorView();
        waitFor(() -> visibleTexts(rows).contains("维修完成"));
        // Once a repair is recorded, the history screen no longer offers to add another.
        assertNull(shadowOf(history).getOptionsMenu().findItem(R.id.tb_add));

        tap(rows, "维修完成");
        Activity record = follow(history);
        // The money typed as "120" is shown as "120.0".
        waitFor(() -> visibleTexts(record.getWindow().getDecorView()).contains("120.0"));
        assertTrue(visibleTexts(record.getWindow().getDecorView()).containsAll(asList("京A10001", "维修完成", "已更换雨刮电机")));
        // The record shows exactly one picture, the one photo added on the record screen.
        assertEquals(1, ((RecyclerView) record.findViewById(R.id.recyclerView)).getRecyclerView().getChildCount());
    }

    /** The application's detail as a message or the list opens it. */
    private static Activity detail(String id)
    {
        // The detail takes the application's id under "id". It is ready once the plate 京A10001
        // shows.
        Bundle extras = new Bundle();
        extras.putString("id", id);
        Activity detail = open(RepairApplyDetailActivity.class, extras);
        waitFor(() -> visibleTexts(detail.getWindow().getDecorView()).contains("京A10001"));
        return detail;
    }
}
