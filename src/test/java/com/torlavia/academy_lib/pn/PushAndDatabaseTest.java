package com.torlavia.academy_lib.pn;

import static com.torlavia.academy_lib.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.torlavia.academy_lib.ActivityHome;
import com.torlavia.academy_lib.AppTestSupport;
import com.torlavia.academy_lib.R;
import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tasks.LastupdateTask;
import com.torlavia.academy_lib.tools.JSONParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushAndDatabaseTest extends AppTestSupport {

    /** A version-1 file, as the legacy helper writes it, with one video row; at version 2 it also has the ordering columns. */
    private static void legacyFile(int version) {
        SQLiteDatabase db = new com.torlavia.academy_lib.database.legacyV1.MySQLiteHelper(context()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("name", "Kept video");
        row.put("nodeid", 77);
        row.put("nodeid_p", 1);
        row.put("lastupdate", "5");
        db.insert("video", null, row);
        if (version == 2) {
            for (String table : new String[] { "super_categorie", "categorie_video", "video", "categorie_risorse", "resources" })
                db.execSQL("alter table " + table + " add column ordering int default 0");
            db.setVersion(2);
        }
        db.close();
    }

    @Test
    public void versionOneAndTwoFilesUpgradeToThreeKeepingTheirRows() {
        for (int version = 1; version <= 2; version++) {
            context().deleteDatabase("plm_academy.db");
            legacyFile(version);
            DataSource DS = new DataSource(context());
            DS.open();
            assertEquals("Kept video", DS.getAllVideos().get(0).getName());
            assertTrue(DS.getNhCodes(77).isEmpty());
            DS.close();
        }
    }

    @Test
    public void homeStoresTheRegistrationIdAndSendsItWithTheLanguageToThePushBox() throws Exception {
        signIn("anna@example.com", "anna123");
        start(ActivityHome.class, new Intent(context(), ActivityHome.class).putExtra("FIRST_BOOT", true));
        waitFor(() -> !PushNotificationsUtils.getRegistrationID(prefs()).equals(""));
        String id = PushNotificationsUtils.getRegistrationID(prefs());
        final JSONObject[] box = new JSONObject[1];
        waitFor(() -> (box[0] = new JSONParser().getJSONFromUrl("http://localhost:8765/pushbox")).has(id));
        assertEquals("eng", box[0].getJSONArray(id).getString(0));
    }

    private List<Notification> receive(String title, String message) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
        if (title != null)
            push.putExtra("title", title);
        context().sendOrderedBroadcast(push.setPackage(context().getPackageName()), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(PushNotificationsIntentService.class, started).create().handleIntent();
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aPushMessageBecomesANotificationOnlyForALoggedUser() {
        assertTrue(receive("Ignored", "Nobody is logged").isEmpty());

        prefs().edit().putString("USER_auth", "AUTHENTICATED").commit();
        List<Notification> shown = receive("New course", "Three new videos");
        assertEquals(1, shown.size());
        assertEquals("New course", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Three new videos", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Notification untitled = receive(null, "Hello").get(0);
        assertEquals(context().getString(R.string.app_name), untitled.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void anotherUserSignedInDuringTheUpdateCheckLeavesNoStoredTree() throws Exception {
        signIn("anna@example.com", "anna123");
        prefs().edit().putLong("lastupdate_videos_current", 0).commit();
        ActivityHome home = start(ActivityHome.class, new Intent(context(), ActivityHome.class).putExtra("FIRST_BOOT", true)).get();
        LastupdateTask check = new LastupdateTask(home);
        prefs().edit().putString("USER_email", "someone.else@example.com").commit();
        check.run();
        assertEquals("", prefs().getString("json_videos_data", ""));
        assertEquals("", prefs().getString("json_resources_data", ""));
    }
}
