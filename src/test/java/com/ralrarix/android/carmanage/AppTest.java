package com.ralrarix.android.carmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: each test gets the backend stand-in afresh from its seed, on the port
 * that the build reserved and that UrlConfig.BASE_API points at (see the pom's surefire setup).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    protected static StubServer server;

    @Before
    public void startServer() throws Exception
    {
        if (server != null)
        {
            server.stop();
        }
        server = StubServer.start(Integer.getInteger("stub.port"));
    }

    /** Stores a seed account's session as the login screen does. */
    protected static JSONObject signIn(String account)
    {
        JSONObject user = server.loginAs(account);
        PreferencesUtil.getInstatnce(RuntimeEnvironment.getApplication()).saveUser(user.toJSONString());
        return user;
    }

    /** Starts a screen with the extras its callers pass, through onResume. */
    protected static <T extends Activity> T open(Class<T> cls, Bundle extras)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Closes the screens the test opened and takes every other screen of the test off the
     * framework's observer bus, so that none hears a later test's observer messages.
     */
    @After
    public void closeScreens() throws Exception
    {
        // No request outlives its test.
        waitFor(() -> !busy());
        for (int i = opened.size() - 1; i >= 0; i--)
        {
            opened.get(i).close();
        }
        opened.clear();
        Field observers = Class.forName("com.milanix.android.asukaandroid.ObserverBus").getDeclaredField("OBSERVERS");
        observers.setAccessible(true);
        ((List<?>) observers.get(null)).clear();
    }

    /** Whether a request that shows progress is still running. */
    protected static boolean busy()
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            if (dialog instanceof ProgressDialog && dialog.isShowing())
            {
                return true;
            }
        }
        return false;
    }

    /** Runs the main thread until the condition holds; requests answer on other threads. */
    protected static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                fail("condition not met in time");
            }
            try
            {
                Thread.sleep(10);
            } catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /** The rows of a list, laid out at full height so that every row is bound, in order. */
    protected static List<View> rows(android.support.v7.widget.RecyclerView list)
    {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The first row of a list that shows the text, or null. */
    protected static View row(android.support.v7.widget.RecyclerView list, String text)
    {
        for (View row : rows(list))
        {
            if (visibleTexts(row).contains(text))
            {
                return row;
            }
        }
        return null;
    }

    /** The texts a user sees under a view, in layout order. */
    protected static List<String> visibleTexts(View view)
    {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
        {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Opens, as the screen asked, the activity that it started last (the user's next screen). */
    protected static Activity follow(Activity from)
    {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Starts the screen an intent names, through onResume. */
    protected static Activity start(Intent intent)
    {
        try
        {
            return Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Taps the nearest view with a click listener around the view that shows the text. */
    protected static void tap(View root, String text)
    {
        View view = find(root, text);
        if (view == null)
        {
            fail("no view shows " + text);
        }
        while (!view.hasOnClickListeners())
        {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text)
    {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
        {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the first tile of the screen's photo grid, answers the image picker it opens with one
     * small picture and waits for the picture's tile; returns its bytes.
     */
    protected static byte[] addPhoto(Activity screen, int grid) throws Exception
    {
        android.support.v7.widget.RecyclerView tiles = ((RecyclerView) screen.findViewById(grid)).getRecyclerView();
        tiles.getChildAt(0).findViewById(R.id.pic).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(12, picker.requestCode);
        byte[] bytes = ("picture " + System.nanoTime()).getBytes("UTF-8");
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(bytes);
        }
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> tiles.getChildCount() == 2);
        return bytes;
    }

    /** The extras that give a screen its title. */
    protected static Bundle title(String title)
    {
        Bundle extras = new Bundle();
        extras.putString("activityTitle", title);
        return extras;
    }

    protected static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks a date and then a time in the dialogs that a tap on the field opens. */
    protected static void pickDateTime(View field, int year, int month, int day, int hour, int minute)
    {
        field.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month - 1, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
