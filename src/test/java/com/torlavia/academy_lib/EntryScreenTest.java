/*
 * Robolectric tests of the entry screen, the sign-in screen's services dialog, the settings screen
 * and a fresh local database, all driven through the static helpers imported from AppTestSupport.
 * Each test seeds shared preferences, starts an activity, and then checks three things: what the
 * activity wrote to preferences, disk or the database, and which intent it launched next. The
 * settings test switches the server addresses that the string resources resolve to. It then runs a
 * server on the second port, so that sign-in can reach home through it.
 */
package com.torlavia.academy_lib;

import static com.torlavia.academy_lib.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.torlavia.academy_lib.database.MySQLiteHelper;
import com.torlavia.academy_lib.tools.DownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EntryScreenTest {

    @Test
    public void firstLaunchWipesPreparesFoldersAndShowsTheChooser() {
        // A stored "AUTHENTICATED" without the "fixed_password" flag is what a first launch must
        // clear: the asserts below expect USER_auth emptied and the flag set afterwards.
        prefs().edit().putString("USER_auth", "AUTHENTICATED").commit();
        ActivityGuestRegisterSignin entry = start(ActivityGuestRegisterSignin.class, new Intent(context(), ActivityGuestRegisterSignin.class)).get();

        assertFalse(entry.isFinishing());
        assertEquals("", prefs().getString("USER_auth", ""));
        assertTrue(prefs().getBoolean("fixed_password", false));
        DownloadUtils du = new DownloadUtils(context());
        // Startup must have created the ".nomedia" marker in the base folder and the videos,
        // images and resources folders at the paths DownloadUtils reports.
        assertTrue(new File(du.getPathBase(), ".nomedia").exists());
        assertTrue(new File(du.getPathVideos()).isDirectory());
        assertTrue(new File(du.getPathImages()).isDirectory());
        assertTrue(new File(du.getPathResources()).isDirectory());
        assertTrue(texts(entry.findViewById(android.R.id.content)).containsAll(java.util.Arrays.asList("Sign in", "Register", "Guest access")));

        // Only the sign-in choice is followed here, and it must name ActivityLogin as the next
        // intent; the guest choice is covered in SignInTest.
        entry.findViewById(R.id.button_sign_in).performClick();
        assertEquals(ActivityLogin.class.getName(), next(entry).getComponent().getClassName());
    }

    @Test
    public void aLoggedUserGoesStraightOnToHome() {
        // Unlike the first-launch test, the flag is set beforehand. With it and USER_auth both
        // present, the screen must finish during onCreate and name ActivityHome as its next
        // intent.
        prefs().edit().putBoolean("fixed_password", true).putString("USER_auth", "AUTHENTICATED").commit();
        // Finished in onCreate, the screen is never started, as on a device.
        Activity entry = org.robolectric.Robolectric.buildActivity(ActivityGuestRegisterSignin.class).create().get();
        assertTrue(entry.isFinishing());
        assertEquals(ActivityHome.class.getName(), next(entry).getComponent().getClassName());
    }

    @Test
    public void playServicesCheckShowsItsDialogAndItsResultClosesOrGoesOn() throws Exception {
        // Starting the sign-in screen must leave a dialog showing; the dialog's outcome is fed
        // back below through onActivityResult with request code 9000.
        ActivityLogin login = start(ActivityLogin.class, new Intent(context(), ActivityLogin.class)).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // RESULT_OK keeps the screen open, and afterwards the default SSL context must report
        // TLSv1.2.
        login.onActivityResult(9000, Activity.RESULT_OK, null);
        assertFalse(login.isFinishing());
        assertEquals("TLSv1.2", javax.net.ssl.SSLContext.getDefault().getProtocol());

        // RESULT_CANCELED for the same request code must show the "must be installed" toast and
        // finish the screen.
        login.onActivityResult(9000, Activity.RESULT_CANCELED, null);
        assertEquals("Google Play Services must be installed.", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void threeTapsOnTheLogoOpenSettingsWhichPickTheServerSet() throws Exception {
        ActivityGuestRegisterSignin entry = start(ActivityGuestRegisterSignin.class, new Intent(context(), ActivityGuestRegisterSignin.class)).get();
        View logo = entry.findViewById(R.id.imageView2);
        // Three ACTION_UP events on the logo, each stamped with the current uptime and with no
        // ACTION_DOWN before them, must be enough to launch the settings screen.
        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        Intent settings = next(entry);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // Before the settings screen runs, the WEB_SERVER_4 resource that AppConfig.SHARED picks
        // resolves to port 8765.
        assertEquals("http://localhost:8765/login", context().getString(com.torlavia.academy_lib.tools.AppConfig.SHARED.getResId(R.string.WEB_SERVER_4)));
        SettingsActivity screen = start(SettingsActivity.class, settings).get();
        ((RadioGroup) screen.findViewById(R.id.radioGroup_server)).check(R.id.radio_server_staging);
        // Once the staging radio button is checked, both the login and the videos addresses
        // resolve to port 8766, so the choice switches the whole set of strings, not one.
        assertEquals("http://localhost:8766/login", context().getString(com.torlavia.academy_lib.tools.AppConfig.SHARED.getResId(R.string.WEB_SERVER_4)));
        assertEquals("http://localhost:8766/videos?", context().getString(com.torlavia.academy_lib.tools.AppConfig.SHARED.getResId(R.string.WEB_SERVER)));

        // Only the second set's server runs: sign in and the sync reach home through it.
        server.AcademyServer staging = new server.AcademyServer(8766, java.nio.file.Paths.get("stubs/server/data")).start();
        // The finally block stops the staging server even when sign-in fails, so its port is not
        // left bound for later tests.
        try {
            assertEquals(ActivityHome.class.getName(), signIn("anna@example.com", "anna123").getComponent().getClassName());
        } finally {
            staging.stop();
        }
    }

    @Test
    public void aFreshDatabaseOpensAtVersionThreeWithAllItsTables() {
        // Opening a readable database on a fresh install runs the helper's creation path, which
        // must leave the schema at version 3.
        android.database.sqlite.SQLiteDatabase db = new MySQLiteHelper(context()).getReadableDatabase();
        assertEquals(3, db.getVersion());
        // Each named table must appear exactly once in sqlite_master; queryNumEntries counts the
        // rows that match the type and name filter.
        for (String table : new String[] { "super_categorie", "categorie_video", "categorie_video_nhcodes", "video", "categorie_risorse", "resources" })
            assertEquals(table, 1, android.database.DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?", new String[] { table }));
    }
}
