/*
 * Sends the push service's broadcasts to the app and checks how the manifest's receiver reacts.
 * `push` builds an intent in the push service's shape and idles the main looper so the receiver's
 * work runs first. `logged` gathers what was written under the "asuka" log tag. One test opens a
 * notification and expects the target screen and the message marked read. The other sends custom
 * messages while the main screen is in front and after it pauses.
 */
package com.ralrarix.android.carmanage.app.JPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.app.CarRepair.UI.RepairApplyDetailActivity;
import com.ralrarix.android.carmanage.app.Main.UI.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Push broadcasts reach the manifest's receiver as the push service sends them. */
public class MyReceiverTest extends AppTest
{
    private static void push(String action, String extraKey, String extraValue, String payload)
    {
        // The action gets the push service's prefix, and the app's package as category, so the
        // manifest's receiver matches it.
        Intent intent = new Intent("cn.jpush.android.intent." + action).addCategory("com.ralrarix.android.carmanage");
        if (extraKey != null)
        {
            // A null key sends no named extra. The payload always travels under the "EXTRA" key,
            // even when empty.
            intent.putExtra("cn.jpush.android." + extraKey, extraValue);
        }
        intent.putExtra("cn.jpush.android.EXTRA", payload);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The broadcast is delivered through the main looper, so idling it runs the receiver
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static List<String> logged()
    {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("asuka"))
        {
            texts.add(item.msg);
        }
        return texts;
    }

    @Test
    public void openedNotificationOpensItsScreenAndMarksTheMessageRead()
    {
        signIn("driver");
        // The payload's code 132 selects the repair detail. Its `targetId` 702 becomes the
        // screen's id, and its `id` 1003 names the message to mark read.
        push("NOTIFICATION_OPENED", null, null,
                "{\"code\":\"132\",\"targetId\":\"702\",\"id\":\"1003\",\"content\":\"维修申请已通过\"}");
        Application app = RuntimeEnvironment.getApplication();
        // The receiver starts the screen from the application context, so the intent is read from
        // the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RepairApplyDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("702", opened.getStringExtra("id"));
        assertEquals("维修详情", opened.getStringExtra("activityTitle"));
        // Marking the message read is a server call that finishes later, so the test waits for it.
        waitFor(() -> server.row("messages", "1003").getIntValue("isRead") == 1);
    }

    @Test
    public void customMessageReachesTheMainScreenOnlyWhileInFront()
    {
        signIn("driver");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        push("MESSAGE_RECEIVED", "MESSAGE", "车辆已解绑", "{\"code\":\"125\"}");
        // While the main screen is resumed, the message and its extras are logged in one entry.
        assertTrue(logged().contains("message : 车辆已解绑\nextras : {\"code\":\"125\"}\n"));
        // Pausing takes the main screen out of the front before the second message is sent.
        main.pause();
        push("MESSAGE_RECEIVED", "MESSAGE", "稍后消息", "");
        assertFalse(logged().contains("message : 稍后消息\n"));
    }
}
