/*
 * Checks under Robolectric that the build's resources and manifest reach the host test. The app
 * name string resolves to its expected value, and a MAIN/LAUNCHER intent resolves to
 * FlashActivity.
 */
package com.ralrarix.android.carmanage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resources and manifest reach the host: the app's strings, and the launcher. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest
{
    @Test
    public void resourcesAndLauncherComeFromTheBuild()
    {
        assertEquals("车辆管理", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // setPackage limits resolution to this app's own activities, so an activity from another
        // installed package can't answer the launcher intent.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.ralrarix.android.carmanage");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals("com.ralrarix.android.carmanage.app.UserCenter.UI.FlashActivity", info.activityInfo.name);
    }
}
