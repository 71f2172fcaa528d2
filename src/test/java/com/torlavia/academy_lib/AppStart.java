/*
 * Robolectric smoke run that resolves the launcher activity through a MAIN/LAUNCHER intent, builds
 * it with setup, and prints the visible texts of the screen and of any dialog still showing, then
 * lists the app's base folder. It asserts nothing and fails only if a step throws.
 */
package com.torlavia.academy_lib;

import static com.torlavia.academy_lib.AppTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.torlavia.academy_lib.tools.DownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The start: builds the manifest's application and its launcher activity, and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        // get(0) takes the first match, so the manifest needs at least one launcher activity in
        // this package.
        ResolveInfo launcher = context().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, main).setup().get();

        System.out.println("== " + context().getClass().getSimpleName() + " started " + type.getSimpleName());
        System.out.println("Screen: " + texts(screen.getWindow().getDecorView()));
        // getLatestDialog may return a dialog that is already closed, so isShowing is checked
        // before printing it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog over it: " + texts(dialog.getWindow().getDecorView()));
        File base = new File(new DownloadUtils(context()).getPathBase());
        System.out.println("App folder " + base + ": " + String.join(", ", base.list()));
    }
}
