package com.ralrarix.android.carmanage.utils;

import android.app.Activity;
import android.content.Intent;

import com.milanix.android.asukaandroid.MilanixTakePhotoActivity;

/**
 * Opens the system image picker with request code 12; MilanixTakePhotoActivity turns the result
 * into the local paths of the "PHOTOS" extra. The current picture argument is not used by the
 * picker.
 */
public class FileUtil
{
    public static void showSelectDialog(Activity activity, String current, int max)
    {
        pick(activity, max, null);
    }

    public static void showSelectSingleDialog(Activity activity, String current)
    {
        pick(activity, 1, null);
    }

    /** Picks one image; its centre square is written to outputPath and returned as the photo. */
    public static void showSelectDialogForCrop(Activity activity, String current, String outputPath)
    {
        pick(activity, 1, outputPath);
    }

    private static void pick(Activity activity, int max, String cropOutputPath)
    {
        if (max < 1)
        {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (max > 1)
        {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        MilanixTakePhotoActivity.cropOutputPath = cropOutputPath;
        activity.startActivityForResult(intent, MilanixTakePhotoActivity.REQUEST_PHOTO);
    }
}
