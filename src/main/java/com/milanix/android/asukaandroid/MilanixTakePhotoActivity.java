package com.milanix.android.asukaandroid;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.milanix.android.asukaandroid.comm.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that pick photos. The picker (FileUtil) is started with request code 12;
 * before the subclass sees that result, this class copies each picked image (the Intent's data
 * Uri or its ClipData) into the app's cache and puts the local paths into the same Intent as the
 * ArrayList&lt;String&gt; extra "PHOTOS", only when at least one image could be copied.
 * <p>
 * Crop mode: whoever starts the picker for a crop sets {@link #cropOutputPath} first (a path from
 * {@link #getOutputPath()}). The result is then the centre square of the first picked image,
 * written as JPEG to that path, and "PHOTOS" holds that one path. The field is cleared at every
 * request-12 result.
 */
public abstract class MilanixTakePhotoActivity extends MilanixActivity
{
    public static final int REQUEST_PHOTO = 12;
    public static final String EXTRA_PHOTOS = "PHOTOS";

    /**
     * Set by the picker's starter for crop mode; null picks plain copies.
     */
    public static String cropOutputPath;

    /**
     * A new file path in the app's cache for a cropped image.
     */
    public String getOutputPath()
    {
        return new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg").getPath();
    }

    public static void hideSoftInput(Activity activity, EditText editText)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_PHOTO)
        {
            String cropPath = cropOutputPath;
            cropOutputPath = null;
            if (resultCode == RESULT_OK && data != null)
            {
                List<Uri> uris = pickedUris(data);
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < uris.size(); i++)
                {
                    try
                    {
                        if (cropPath != null)
                        {
                            paths.add(cropCentreSquare(uris.get(i), cropPath));
                            break;
                        }
                        paths.add(copyToCache(uris.get(i), i));
                    } catch (IOException e)
                    {
                        LogUtil.e("photo " + uris.get(i) + ": " + e);
                    }
                }
                if (!paths.isEmpty())
                {
                    data.putStringArrayListExtra(EXTRA_PHOTOS, paths);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static List<Uri> pickedUris(Intent data)
    {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null)
        {
            for (int i = 0; i < clip.getItemCount(); i++)
            {
                uris.add(clip.getItemAt(i).getUri());
            }
        }
        if (uris.isEmpty() && data.getData() != null)
        {
            uris.add(data.getData());
        }
        return uris;
    }

    private String copyToCache(Uri uri, int index) throws IOException
    {
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + "_" + index + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null)
        {
            throw new IOException("no stream");
        }
        try
        {
            OutputStream out = new FileOutputStream(file);
            try
            {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, n);
                }
            } finally
            {
                out.close();
            }
        } finally
        {
            in.close();
        }
        return file.getPath();
    }

    private String cropCentreSquare(Uri uri, String outputPath) throws IOException
    {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null)
        {
            throw new IOException("no stream");
        }
        Bitmap bitmap;
        try
        {
            bitmap = BitmapFactory.decodeStream(in);
        } finally
        {
            in.close();
        }
        if (bitmap == null)
        {
            throw new IOException("not an image");
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        OutputStream out = new FileOutputStream(outputPath);
        try
        {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally
        {
            out.close();
        }
        return outputPath;
    }
}
