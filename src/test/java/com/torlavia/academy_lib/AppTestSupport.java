package com.torlavia.academy_lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AcademyServer;

/** Starts the server stand-in on a copy of its data for each test class, and waits for the app's background work. */
public class AppTestSupport {

    public static AcademyServer server;
    public static Path data;

    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("academy-data");
        FileUtils.copyDirectory(new File("stubs/server/data"), data.toFile());
        server = new AcademyServer(AcademyServer.DEFAULT_PORT, data).start();
    }

    @org.junit.AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static com.torlavia.academy_lib.database.DataSource database() {
        com.torlavia.academy_lib.database.DataSource DS = new com.torlavia.academy_lib.database.DataSource(context());
        DS.open();
        return DS;
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences(context().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    /** The next activity that the given one started, or null; permission requests are passed over. */
    public static Intent next(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    public static Intent waitForNext(Activity activity) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = next(activity)) != null);
        return found[0];
    }

    /** Signs in through the sign-in screen, as a user would, and returns the intent it starts home with. */
    public static Intent signIn(String email, String password) throws InterruptedException {
        ActivityGuestRegisterSignin entry = Robolectric.buildActivity(ActivityGuestRegisterSignin.class).setup().get();
        entry.findViewById(R.id.button_sign_in).performClick();
        ActivityLogin login = start(ActivityLogin.class, next(entry)).get();
        ((TextView) login.findViewById(R.id.editText_email_signin)).setText(email);
        ((TextView) login.findViewById(R.id.editText_password_signin)).setText(password);
        login.findViewById(R.id.button_signin).performClick();
        return waitForNext(login);
    }

    /** Home as the given user, after a real sign-in, showing the videos tab. */
    public static ActivityHome home(String email, String password) throws InterruptedException {
        ActivityHome home = start(ActivityHome.class, signIn(email, password)).get();
        shown(home);
        return home;
    }

    /** Home as a guest, entered from the entry screen. */
    public static ActivityHome guestHome() throws InterruptedException {
        ActivityGuestRegisterSignin entry = Robolectric.buildActivity(ActivityGuestRegisterSignin.class).setup().get();
        entry.findViewById(R.id.button_guest_access).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ActivityHome home = start(ActivityHome.class, waitForNext(entry)).get();
        shown(home);
        return home;
    }

    /** The fragment in home's fragment_place, once pending transactions ran. */
    public static androidx.fragment.app.Fragment shown(ActivityHome home) {
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    /** Row i of a list or grid, as bound by its adapter. */
    public static View row(View screen, int listId, int i) {
        android.widget.AdapterView<?> list = screen.findViewById(listId);
        return list.getAdapter().getView(i, null, list);
    }

    public static void clickRow(View screen, int listId, int i) {
        row(screen, listId, i).performClick();
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Every text that the view shows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
