/*
 * Robolectric tests for the framework's base activity and fragment. They check that annotations
 * inject views and bind click handlers. They check that the title given to startActivity reaches
 * the started screen's toolbar. They check that observer messages reach only screens and fragments
 * that are still alive, and that a result for a request a fragment started comes back to that
 * fragment. One TestActivity hosting one TestFragment, both on the same support-library layout,
 * serves every test.
 */
package com.milanix.android.asukaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.carmanage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The base screen and fragment: injection, events, titles, the bus and fragment results. */
@RunWith(RobolectricTestRunner.class)
public class MilanixActivityTest
{
    /** A screen on a support library layout, hosting a TestFragment. */
    @ContentView(R.layout.notification_action)
    public static class TestActivity extends MilanixActivity
    {
        @ViewInject(R.id.action_text)
        private TextView text;
        JSONObject received;
        View clicked;
        /**
         * Created with the activity, so each test can reach the hosted fragment directly.
         */
        TestFragment fragment = new TestFragment();

        /**
         * The framework calls this private method when the view with this id is clicked, and it
         * records that view.
         */
        @Event(R.id.action_image)
        private void onImage(View view)
        {
            clicked = view;
        }

        @Override
        protected void initView()
        {
            // commitNow attaches the fragment synchronously, so its view and injected fields exist
            // as soon as setup returns.
            getSupportFragmentManager().beginTransaction().add(R.id.action_container, fragment).commitNow();
        }

        @Override
        protected void initEvent()
        {
        }

        @Override
        protected void oberserMsg(String type, JSONObject object)
        {
            // Stores the last observer message so the bus test can inspect it.
            received = object;
        }
    }

    @ContentView(R.layout.notification_action)
    public static class TestFragment extends MilanixFragment
    {
        @ViewInject(R.id.action_text)
        TextView text;
        JSONObject received;
        Intent result;

        @Override
        protected void initView(View view)
        {
        }

        @Override
        protected void initEvent()
        {
        }

        @Override
        protected void oberserMsg(String type, JSONObject object)
        {
            received = object;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            // Keeps the returned intent so the test can check which component got the result.
            result = data;
        }
    }

    @Test
    public void injectsViewsAndBindsClicks()
    {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        assertSame(activity.findViewById(R.id.action_text), activity.text);
        // Fragment injection searches the fragment's own view, not the activity's window.
        assertSame(activity.fragment.getView().findViewById(R.id.action_text), activity.fragment.text);
        View image = activity.findViewById(R.id.action_image);
        image.performClick();
        assertSame(image, activity.clicked);
    }

    @Test
    public void startActivityCarriesTheTitleToTheToolbar()
    {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        Bundle extras = new Bundle();
        extras.putString("id", "7");
        // The title and the extras both travel in the intent, and the toolbar of the started
        // screen shows that title.
        activity.startActivity(TestActivity.class, "车辆详情", extras);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The recorded intent is built into a real activity, so its onCreate reads the title as a
        // live launch would.
        TestActivity started = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        assertEquals("车辆详情", started.getToolBar().getTitle());
        assertEquals("7", started.getIntent().getStringExtra("id"));
    }

    @Test
    public void busReachesLiveScreensAndFragmentsOnly()
    {
        // This screen is destroyed before the message is sent, so it must receive nothing.
        ActivityController<TestActivity> gone = Robolectric.buildActivity(TestActivity.class).setup();
        gone.destroy();
        TestActivity live = Robolectric.setupActivity(TestActivity.class);
        JSONObject data = new JSONObject();
        data.put("id", "3");
        // The sender is the fragment, yet both the live activity and the fragment receive the
        // message.
        live.fragment.sendObseverMsg("car_manage", data);
        // The bus adds the message type to the object under "type", next to the sender's own
        // fields.
        assertEquals("car_manage", live.received.getString("type"));
        assertEquals("3", live.received.getString("id"));
        assertEquals("car_manage", live.fragment.received.getString("type"));
        assertNull(gone.get().received);
        assertNull(gone.get().fragment.received);
    }

    @Test
    public void fragmentGetsItsOwnResult()
    {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        // A null bundle is allowed; the title is still sent under the "activityTitle" extra.
        activity.fragment.startActivityForResult(TestActivity.class, "详情", null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("详情", started.intent.getStringExtra("activityTitle"));
        Intent back = new Intent().putExtra("state", 4);
        // The result is delivered through the activity, and the test expects the framework to
        // route it to the fragment that asked.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, back);
        assertNotNull(activity.fragment.result);
        assertEquals(4, activity.fragment.result.getIntExtra("state", 0));
    }
}
