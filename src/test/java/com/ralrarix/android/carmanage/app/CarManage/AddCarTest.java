/*
 * Tests the manager's add-car form against the test server. It covers plate entry through the
 * on-screen plate keyboard, the licence date picker, a car-photo grid filled from a multi-select
 * pick, and the licence's two images. Helpers write small text files into the cache dir whose
 * bytes are later compared with the uploaded files, and answer the picker through the shadow
 * activity. Plate keys are pressed with synthetic touch events at key centres. The last test
 * checks the saved vehicle row and its state in the manager's list.
 */
package com.ralrarix.android.carmanage.app.CarManage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.CarManage.UI.Manage.UI.AddCarActivity;
import com.ralrarix.android.carmanage.app.CarManage.UI.Manage.UI.ManageCarListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The manager adds a car: the plate is checked, the photos are uploaded, the car is listed. */
public class AddCarTest extends CarScreens
{
    /** A picked image: a small file and its Uri. */
    static Uri photo(String content) throws IOException
    {
        // The content string serves as both the file name suffix and the body. Different texts
        // never share a file, and bytes() of the same text matches the upload.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked_" + content);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return Uri.fromFile(file);
    }

    /** Answers the image picker the screen opened, as the system picker does. */
    static void pick(Activity screen, Intent picked)
    {
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Each pick on this screen is expected under request code 12 as a GET_CONTENT intent, so
        // the answer goes to the launch just made.
        assertEquals(12, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        // Waits until busy() is false, so the pick's work has ended before the next step.
        waitFor(() -> !busy());
    }

    /** What the picker answers when the car's two photos are chosen. */
    static Intent twoPhotos() throws IOException
    {
        Intent two = new Intent();
        // A multi-select answer comes back as ClipData items rather than a data Uri. The clip is
        // created with the first file and the second is added as a further item.
        two.setClipData(ClipData.newRawUri(null, photo("car one")));
        two.getClipData().addItem(new ClipData.Item(photo("car two")));
        return two;
    }

    static byte[] bytes(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Touches the plate field, then taps each key at its centre on the plate keyboard, as a finger does. */
    static void typePlate(Activity add, String keys)
    {
        touch(add.findViewById(R.id.car_num), 1, 1);
        KeyboardView keyboard = add.findViewById(R.id.keyboard_view);
        for (char c : keys.toCharArray())
        {
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys())
            {
                // Keys are matched by their first code against the character, so the ⌫ in a typed
                // string presses the key whose code is that character.
                if (key.codes[0] == c)
                {
                    // Key positions are relative to the keyboard's padded content area, so the
                    // padding is added, and the touch lands at the key's centre.
                    touch(keyboard, keyboard.getPaddingLeft() + key.x + key.width / 2,
                            keyboard.getPaddingTop() + key.y + key.height / 2);
                    break;
                }
            }
        }
    }

    static void touch(View view, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make one tap; both events carry the same
        // down time, as a single gesture does.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aBadPlateIsRefused()
    {
        signIn("manager");
        AddCarActivity add = open(AddCarActivity.class, null);
        // This plate has six characters, one short of the seven in the accepted plate used below.
        typePlate(add, "京A1234");
        add.findViewById(R.id.commit_2).performClick();
        assertEquals("车牌号输入不正确", ShadowToast.getTextOfLatestToast());
        // The seeded data holds seven vehicles, and the count staying at seven shows nothing was
        // added.
        assertEquals(7, server.state().getJSONArray("vehicles").size());
    }

    /**
     * Picks two car photos, then taps the licence-front image before the photos have finished.
     * Both photos must still land in the grid, and the licence view must get no image.
     */
    @Test
    public void photosUploadingWhenTheLicenceIsTappedStayInTheGrid() throws IOException
    {
        signIn("manager");
        AddCarActivity add = open(AddCarActivity.class, null);
        RecyclerView grid = ((com.milanix.android.asukaandroid.widget.recycleView.RecyclerView)
                add.findViewById(R.id.recyclerView)).getRecyclerView();
        rows(grid).get(0).findViewById(R.id.pic).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, twoPhotos());
        add.findViewById(R.id.xsz_positive).performClick();
        // Three cells: the two picked photos plus the cell that was tapped to pick them.
        waitFor(() -> rows(grid).size() == 3);
        assertNull(add.findViewById(R.id.xsz_positive).getTag());
    }

    @Test
    public void aGoodCarWithDateAndPhotosIsSavedAndListed() throws IOException
    {
        signIn("manager");
        ManageCarListActivity cars = open(ManageCarListActivity.class, null);
        // states is the first tab's list, used again at the end to find the new car once it is
        // listed.
        RecyclerView states = ManageCarTest.tab(cars, 0);
        waitFor(() -> rows(states).size() == 5 && !busy());
        shadowOf(cars).clickMenuItem(R.id.tb_add_car);
        AddCarActivity add = follow(cars, AddCarActivity.class);

        // The ⌫ deletes the mistyped 6 and the 5 replaces it, leaving seven characters.
        typePlate(add, "京A12346⌫5");
        assertEquals("京A12345", text(add, R.id.car_num));
        ((EditText) add.findViewById(R.id.xsz_num)).setText("大众帕萨特");
        add.findViewById(R.id.date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 shows as 03; idling the main looper runs
        // any pending main-thread work before the field is read.
        date.updateDate(2024, 2, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2024-03-15", text(add, R.id.date));

        RecyclerView grid = ((com.milanix.android.asukaandroid.widget.recycleView.RecyclerView)
                add.findViewById(R.id.recyclerView)).getRecyclerView();
        rows(grid).get(0).findViewById(R.id.pic).performClick();
        pick(add, twoPhotos());
        waitFor(() -> rows(grid).size() == 3);
        add.findViewById(R.id.xsz_positive).performClick();
        pick(add, new Intent().setData(photo("licence face")));
        add.findViewById(R.id.xsz_impositive).performClick();
        pick(add, new Intent().setData(photo("licence back")));

        add.findViewById(R.id.commit_2).performClick();
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Index 7 is the entry right after the seven seeded vehicles.
        JSONObject car = server.state().getJSONArray("vehicles").getJSONObject(7);
        assertEquals("京A12345", car.getString("plateNumber"));
        assertEquals("大众帕萨特", car.getString("licenseNumber"));
        assertEquals("2024-03-15", car.getString("licenseDate"));
        // Car photos are saved as one comma-separated string of file ids, in the order they were
        // picked.
        String[] pictures = car.getString("pictures").split(",");
        assertEquals(2, pictures.length);
        assertArrayEquals(bytes("car one"), server.file(pictures[0]));
        assertArrayEquals(bytes("car two"), server.file(pictures[1]));
        assertArrayEquals(bytes("licence face"), server.file(car.getString("licenseNumberFace")));
        assertArrayEquals(bytes("licence back"), server.file(car.getString("licenseNumberBack")));

        waitFor(() -> row(states, "京A12345") != null);
        // A newly added car is listed with the unbound state.
        assertEquals("未绑定", ManageCarTest.state(states, "京A12345"));
    }
}
