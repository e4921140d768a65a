/*
 * Opens the driver's message list and checks its rows, its unread dots and what a tap does. The
 * repair result message opens the repair detail for its target, and the list and the server both
 * mark it read. The system message opens a screen showing its content and title. Rows are read by
 * position once all three are bound.
 */
package com.ralrarix.android.carmanage.app.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.CarRepair.UI.RepairApplyDetailActivity;
import com.ralrarix.android.carmanage.app.Message.UI.MessageListActivity;
import com.ralrarix.android.carmanage.app.Message.UI.SystemMessageActivity;

import org.junit.Test;

import java.util.Arrays;

/** The message list: the user's messages; a tap opens the screen of its code and marks it read. */
public class MessageListActivityTest extends AppTest
{
    @Test
    public void listOpensByCodeMarksReadAndShowsSystemContent()
    {
        signIn("driver");
        Bundle extras = new Bundle();
        extras.putString("activityTitle", "消息列表");
        MessageListActivity activity = open(MessageListActivity.class, extras);
        final RecyclerView list = ((MilanixPullRecyclerView) activity.findViewById(R.id.recyclerView)).getRecyclerView();
        // The three messages load after the screen opens, so rows are only read once all three are
        // bound.
        waitFor(() -> list.getChildCount() == 3);
        // The driver's three messages, newest first; only the repair result is unread.
        assertEquals(Arrays.asList("维修审核结果", "2026-03-02 10:00:00", "京A10001的维修申请已通过审核"),
                visibleTexts(list.getChildAt(0)));
        assertTrue(visibleTexts(list.getChildAt(2)).contains("系统消息"));
        // Only an unread message shows the dot, and the second row is already read.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.dot).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.dot).getVisibility());

        // Tapping the repair result opens the repair detail for application 702, titled "维修详情".
        list.getChildAt(0).performClick();
        Intent repair = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepairApplyDetailActivity.class.getName(), repair.getComponent().getClassName());
        assertEquals("702", repair.getStringExtra("id"));
        assertEquals("维修详情", repair.getStringExtra("activityTitle"));
        // The tap marks message 1003 read on the server, and the row's dot hides, after an answer
        // that arrives later.
        waitFor(() -> server.row("messages", "1003").getIntValue("isRead") == 1
                && list.getChildAt(0).findViewById(R.id.dot).getVisibility() == View.GONE);

        list.getChildAt(2).performClick();
        Intent system = shadowOf(activity).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), system.getComponent().getClassName());
        // The system screen is opened with the tap's own extras, because the started intent alone
        // is not launched.
        SystemMessageActivity shown = open(SystemMessageActivity.class, system.getExtras());
        assertEquals("欢迎使用车辆管理", ((TextView) shown.findViewById(R.id.content)).getText().toString());
        // The content and the title both come from the message's extras.
        assertEquals("系统消息", shown.getActionBar().getTitle().toString());
    }
}
