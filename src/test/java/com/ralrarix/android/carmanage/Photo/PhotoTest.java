/*
 * Drives the profile screen and the image browser against the test server. The first two tests
 * register a picked image on the shadow content resolver and answer the GET_CONTENT picker the way
 * the system would. They then wait for the image view's tag to move off its seeded URL, which
 * marks the new picture as set, and compare the server's stored file with what was picked. The
 * browser test opens ImageBrowserActivity once as an album with a start position and once with a
 * single photo path, and checks which picture is in view.
 */
package com.ralrarix.android.carmanage.Photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.UserCenter.UI.PersonalAuthActivity;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** Pictures picked in the system picker upload to the server; the browser pages through pictures. */
public class PhotoTest extends AppTest
{
    /**
     * Covers a driver's licence-front pick: the picked bytes must be copied into the app cache,
     * reported back in the result intent, and uploaded unchanged.
     */
    @Test
    public void pickedPhotoComesBackAsLocalPathAndUploads() throws Exception
    {
        signIn("driver");
        PersonalAuthActivity activity = open(PersonalAuthActivity.class, null);
        // Waits until the screen has filled the contact name from the server, so the profile has
        // loaded before anything is clicked.
        waitFor(() -> ((TextView) activity.findViewById(R.id.contact_name)).length() > 0);
        byte[] picked = server.file("1");
        Uri uri = Uri.parse("content://media/external/images/media/41");
        // The content Uri has no real provider behind it; registering a stream makes the resolver
        // hand the picked bytes to whoever opens it.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picked));

        activity.findViewById(R.id.ll_drivepositive).performClick();
        // The click must start an activity for result, and the shadow records it instead of
        // launching a picker.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        Intent result = new Intent().setData(uri);
        // receiveResult delivers the answer to the activity at once, with the Uri as its data.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);

        // The screen writes the local copies' paths back into the same result intent under PHOTOS,
        // so the test reads them from the object it passed in.
        List<String> paths = result.getStringArrayListExtra("PHOTOS");
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).startsWith(activity.getCacheDir().getPath()));
        assertArrayEquals(picked, Files.readAllBytes(Paths.get(paths.get(0))));
        ImageView licence = activity.findViewById(R.id.drive_positive);
        // The licence view's tag starts at the seeded image with file id 3. A different tag means
        // the uploaded file now backs the view.
        String seedUrl = UrlConfig.BASE_IMAGE_URL + "3";
        waitFor(() -> !seedUrl.equals(licence.getTag()));
        // Stripping the base image URL prefix from the tag leaves the file id the server assigned,
        // e.g. BASE_IMAGE_URL + "7" gives "7".
        String id = ((String) licence.getTag()).substring(UrlConfig.BASE_IMAGE_URL.length());
        assertArrayEquals(picked, server.file(id));
    }

    /**
     * Covers a manager's avatar pick: a 12x4 picture must be cropped to its middle 4x4 square,
     * uploaded, and stored in user row 3 on commit.
     */
    @Test
    public void avatarIsCroppedToItsCentreSquareAndSaved() throws Exception
    {
        signIn("manager");
        PersonalAuthActivity activity = open(PersonalAuthActivity.class, null);
        waitFor(() -> ((TextView) activity.findViewById(R.id.department_num)).length() > 0);
        // A red 12x4 bitmap whose columns 4 to 7 are painted blue. The centre square of a 12-wide
        // picture starts at (12 - 4) / 2 = 4, so a correct crop is all blue and an off-centre one
        // shows red.
        Bitmap wide = Bitmap.createBitmap(12, 4, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        for (int x = 4; x < 8; x++)
        {
            for (int y = 0; y < 4; y++)
            {
                wide.setPixel(x, y, Color.BLUE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG at quality 100 is lossless, so the pixel colours survive the round trip into the
        // picked stream.
        wide.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/42");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        activity.findViewById(R.id.ll_head).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        ImageView head = activity.findViewById(R.id.head);
        // The seeded avatar URL is read before the pick, because committing replaces the avatarUrl
        // in the same row.
        String seedUrl = UrlConfig.BASE_IMAGE_URL + server.row("users", "3").getString("avatarUrl");
        waitFor(() -> !seedUrl.equals(head.getTag()));
        // Commit saves the profile, and the activity finishing marks the save as complete.
        activity.findViewById(R.id.tv_commit).performClick();
        waitFor(activity::isFinishing);

        String id = server.row("users", "3").getString("avatarUrl");
        assertEquals(UrlConfig.BASE_IMAGE_URL + id, head.getTag());
        Bitmap saved = BitmapFactory.decodeByteArray(server.file(id), 0, server.file(id).length);
        assertEquals(4, saved.getWidth());
        assertEquals(4, saved.getHeight());
        int centre = saved.getPixel(2, 2);
        // The centre pixel (2, 2) is checked by thresholds rather than equality: it must be
        // strongly blue with little red.
        assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 60);
    }

    /**
     * Album mode pages through a JSON array of file ids from a start position, and photo mode
     * shows the one picture named by path.
     */
    @Test
    public void browserShowsThePicturesFromTheGivenPosition()
    {
        signIn("driver");
        Bundle album = new Bundle();
        album.putSerializable("images", new JSONArray(Arrays.asList("1", "2", "3")));
        // Position is zero-based, so 2 selects the third id, "3", which assertShows then expects
        // in view.
        album.putInt("position", 2);
        album.putString("image_type", "image_album");
        ViewPager pager = open(ImageBrowserActivity.class, album).findViewById(R.id.image_browser_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertShows(pager, "3");

        Bundle photo = new Bundle();
        photo.putString("path", "2");
        photo.putString("image_type", "image_photo");
        pager = open(ImageBrowserActivity.class, photo).findViewById(R.id.image_browser_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertShows(pager, "2");
    }

    /** The page in view shows the picture of the file id. */
    private static void assertShows(ViewPager pager, String fileId)
    {
        ImageView page = null;
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            // ViewPager lays its pages side by side and scrolls to the current one, so the page in
            // view is the child whose left edge equals the scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
            {
                page = (ImageView) pager.getChildAt(i);
            }
        }
        // Copied into an effectively final local so the lambda below can capture it.
        ImageView shown = page;
        // Pictures load asynchronously, so the drawable is not a BitmapDrawable until the image
        // has arrived.
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        Bitmap expected = BitmapFactory.decodeByteArray(server.file(fileId), 0, server.file(fileId).length);
        // One pixel at (4, 4) from the decoded server file and from the shown bitmap must match,
        // which tells the three test pictures apart.
        assertEquals(expected.getPixel(4, 4), ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(4, 4));
    }
}
