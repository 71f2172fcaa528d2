/*
 * Robolectric tests of signing in, guest access, and the register and forgot-password web pages. A
 * successful sign-in must reach home with FIRST_BOOT set, store "AUTHENTICATED", and fill the
 * local database with the server's catalogue. A guest must reach home with "UNAUTHORIZED" and only
 * public resources stored. A wrong password or a missing network must leave the sign-in screen
 * open and start nothing. The web pages load fixed server addresses, and their back actions each
 * open a named screen.
 */
package com.torlavia.academy_lib;

import static com.torlavia.academy_lib.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.torlavia.academy_lib.classes.resource;
import com.torlavia.academy_lib.database.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    @Test
    public void signInWithTheRightPasswordReachesHomeWithTheCatalogue() throws Exception {
        // signIn returns the intent that follows sign-in, which must open home with FIRST_BOOT
        // set.
        Intent home = signIn("anna@example.com", "anna123");
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("FIRST_BOOT", false));
        assertEquals("AUTHENTICATED", prefs().getString("USER_auth", ""));
        DataSource DS = database();
        // The copied catalogue holds five videos, two categories for
        // getAllCategoriesVideoOfNodeid_p(-1) and five resources, and code NH111 must map to
        // category node 2.
        assertEquals(5, DS.getAllVideos().size());
        assertEquals(2, DS.getAllCategoriesVideoOfNodeid_p(-1).size());
        assertEquals(5, DS.getAllResources().size());
        assertEquals(2, DS.fetchCategoriaVideoByNhCode("NH111").getNodeid());
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndKeepsTheSignInScreen() throws Exception {
        // setup takes the screen through create, start and resume, so its fields accept text and
        // its button responds.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((TextView) login.findViewById(R.id.editText_email_signin)).setText("anna@example.com");
        ((TextView) login.findViewById(R.id.editText_password_signin)).setText("wrong");
        login.findViewById(R.id.button_signin).performClick();
        // The server's answer arrives asynchronously, so the test waits for any toast before
        // checking that it is the non-authenticated message.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context().getString(R.string.non_authenticated_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(next(login));
        assertEquals("", prefs().getString("USER_auth", ""));
    }

    @Test
    public void signingInOfflineShowsTheOfflineToast() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // With no active network, the click must show the offline toast straight away, without
        // waiting, and launch nothing.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.findViewById(R.id.button_signin).performClick();
        assertEquals(context().getString(R.string.offline), ShadowToast.getTextOfLatestToast());
        assertNull(next(login));
    }

    @Test
    public void guestAccessFromTheEntryScreenRegistersOrProceedsWithPublicResourcesOnly() throws Exception {
        ActivityGuestRegisterSignin entry = Robolectric.buildActivity(ActivityGuestRegisterSignin.class).setup().get();
        entry.findViewById(R.id.button_guest_access).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button leads to registration; the main looper is idled so the click's
        // queued work runs before the next intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ActivityRegister.class.getName(), next(entry).getComponent().getClassName());

        entry = Robolectric.buildActivity(ActivityGuestRegisterSignin.class).setup().get();
        entry.findViewById(R.id.button_guest_access).performClick();
        // The negative button goes on as guest. Only public resources are stored, three of the
        // five a signed-in user gets.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(ActivityHome.class.getName(), waitForNext(entry).getComponent().getClassName());
        assertEquals("UNAUTHORIZED", prefs().getString("USER_auth", ""));
        for (resource r : database().getAllResources())
            assertEquals(r.getName(), 1, r.getPublicContent());
        assertEquals(3, database().getAllResources().size());
    }

    @Test
    public void guestAccessFromTheSignInScreenProceedsAsGuest() throws Exception {
        ActivityGuestRegisterSignin entry = Robolectric.buildActivity(ActivityGuestRegisterSignin.class).setup().get();
        entry.findViewById(R.id.button_sign_in).performClick();
        ActivityLogin login = start(ActivityLogin.class, next(entry)).get();
        // The sign-in screen has its own guest button; its dialog's negative button must also
        // reach home and store "guest" as USER_email.
        login.findViewById(R.id.button_guest_access_signing).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(ActivityHome.class.getName(), waitForNext(login).getComponent().getClassName());
        assertEquals("guest", prefs().getString("USER_email", ""));
    }

    @Test
    public void registerAndForgotPasswordLoadTheirPagesAndGoBackWhereTheySay() {
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        // The register screen loads /register, and its top-bar back button must launch the entry
        // screen and finish.
        assertEquals("http://localhost:8765/register", shadowOf((WebView) register.findViewById(R.id.webView_register)).getLastLoadedUrl());
        register.findViewById(R.id.button_back_topbar).performClick();
        assertEquals(ActivityGuestRegisterSignin.class.getName(), next(register).getComponent().getClassName());
        assertTrue(register.isFinishing());

        ActivityForgotPassword forgot = Robolectric.buildActivity(ActivityForgotPassword.class).setup().get();
        // The forgot-password screen reuses the webView_register id and loads /reset; the system
        // back press must lead to the sign-in screen.
        assertEquals("http://localhost:8765/reset", shadowOf((WebView) forgot.findViewById(R.id.webView_register)).getLastLoadedUrl());
        forgot.onBackPressed();
        assertEquals(ActivityLogin.class.getName(), next(forgot).getComponent().getClassName());
    }
}
