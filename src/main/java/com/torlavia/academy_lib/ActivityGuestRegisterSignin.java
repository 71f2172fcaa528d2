/*
 * Entry screen that decides whether to forward a logged-in user straight to the home screen or to
 * show the sign-in, register and guest-access choices. When the choices are shown, it first resets
 * the cached-video folder, makes sure the storage folders exist and then wires the three buttons.
 * The guest path writes a guest user into shared preferences and starts a login task with it.
 * Three quick taps on the logo open the settings screen; that listener is attached only while the
 * activity is started.
 */
package com.torlavia.academy_lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.torlavia.academy_lib.classes.user_data;
import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tasks.LoginTask;
import com.torlavia.academy_lib.tools.DownloadUtils;
import com.torlavia.academy_lib.tools.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class ActivityGuestRegisterSignin extends BaseActivity implements View.OnTouchListener {
    private SharedPreferences SharedP;
    private DataSource DS;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These static values are read again later when the guest user's locale and language are
        // built.
        LoginTask.SystemDefaultLanguage = Locale.getDefault().getLanguage();
        LoginTask.SystemDefaultCountry  = Locale.getDefault().getCountry();


        // The integer resource is zero on phone configurations, which are locked to portrait.
        if (getResources().getInteger(R.integer.is_tablet) == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SharedP = getSharedPreferences(getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        // The first run that lacks the flag wipes every stored preference once, then sets the flag
        // so later launches keep their data.
        if (SharedP.getBoolean("fixed_password", false) == false) {
            SharedPreferences.Editor editor = SharedP.edit();
            editor.clear();
            editor.commit();

            editor = SharedP.edit();
            editor.putBoolean("fixed_password", true);
            editor.commit();
        }

        user_data loggedUser = new user_data(SharedP); // load which user is logged

        DS = new DataSource(getApplicationContext());
        DS.open();

        Intent intent = getIntent(); //get the intent caught from outside or from linking

        // Evaluation short-circuits, so didHandleIntent runs only when there is no RESET request
        // and the stored auth is non-empty. It starts the home screen as a side effect and returns
        // true, which sends control to the else branch that finishes this activity.
        if (intent.getExtras() != null && intent.getExtras().getBoolean("RESET") == true ||
                loggedUser.getAuth().equals("") ||
                !didHandleIntent(intent)) {
            setContentView(R.layout.activity_guest_register_signin);

            // Deleting the whole cached-video folder means a fresh entry screen never starts with
            // stale downloads.
            File videosCacheDir = getVideoStorageRoot();

            if (videosCacheDir.exists() == true) {
                try {
                    FileUtils.deleteDirectory(videosCacheDir);//delete the cached videos
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            ArrayList<File> appStorageDirectories = new ArrayList<>();

            DownloadUtils DU = new DownloadUtils(getApplicationContext());

            String pathBase = DU.getPathBase();
            appStorageDirectories.add(new File(pathBase));
            appStorageDirectories.add(new File(DU.getPathVideos()));
            appStorageDirectories.add(new File(DU.getPathImages()));
            appStorageDirectories.add(new File(DU.getPathResources()));

            // A .nomedia file in the base folder keeps media scanners from indexing the app's
            // files; a failure to create it is only logged.
            File nomedia = new File(pathBase, ".nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // mkdir creates a single level and its result is not checked, so the list order
            // decides which folders are created first.
            for (File dir : appStorageDirectories) {
                if (!dir.exists()) {
                    dir.mkdir();
                }
            }

            findViewById(R.id.button_sign_in).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityGuestRegisterSignin.this, ActivityLogin.class);
                    AppLinkingUtils.startActivityPropagatingLinking(ActivityGuestRegisterSignin.this, intent);
                    finish();
                }
            });

            findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityGuestRegisterSignin.this, ActivityRegister.class);
                    AppLinkingUtils.startActivityPropagatingLinking(ActivityGuestRegisterSignin.this, intent);
                    finish();
                }
            });

            findViewById(R.id.button_guest_access).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Guest access needs a connection; when offline, only a toast is shown and no
                    // dialog opens.
                    if (NetworkUtils.getConnectivityStatus(getApplicationContext()) != NetworkUtils.TYPE_NOT_CONNECTED) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGuestRegisterSignin.this);

                        builder.setTitle(getResources().getString(R.string.guest_access));

                        // The dialog message is chosen by comparing the app_name string with a
                        // literal, so one build shows one text and every other build shows the
                        // other.
                        builder.setMessage((getResources().getString(R.string.app_name).equals("PLM Academy") ? getResources().getString(R.string.guest_login_message_plm) : getResources().getString(R.string.guest_login_message_afs)))
                                .setPositiveButton(R.string.register_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(ActivityGuestRegisterSignin.this, ActivityRegister.class);
                                        AppLinkingUtils.startActivityPropagatingLinking(ActivityGuestRegisterSignin.this, intent);
                                        finish();
                                    }
                                })
                                .setNegativeButton(R.string.proceed_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // Connectivity is checked again because the dialog may
                                        // stay open long enough for the connection to drop.
                                        if (NetworkUtils.getConnectivityStatus(getApplicationContext()) != NetworkUtils.TYPE_NOT_CONNECTED) {
                                            user_data guest = new user_data("all",
                                                    "GUEST",
                                                    "guest",
                                                    LoginTask.SystemDefaultLanguage + "-" + LoginTask.SystemDefaultCountry,
                                                    LoginTask.SystemDefaultLanguage,
                                                    "UNAUTHORIZED",
                                                    "GUEST");
                                            // The guest is written to preferences before the login
                                            // task runs, so the task and later screens read it as
                                            // the current user.
                                            guest.updateSharedPreferences(SharedP);
                                            LoginTask.create(ActivityGuestRegisterSignin.this, DS, guest.getEmail(), "guest", true).execute();
                                        } else {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.offline), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setTitle(getResources().getString(R.string.guest_access));

                        builder.create().show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.offline), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // logo is assigned only in this branch. When onCreate finishes the activity instead,
            // the platform skips onStart and onStop.
            logo = findViewById(R.id.imageView2);
        } else {
            finish();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The touch listener is attached on start and removed on stop, so taps count only while
        // the screen is visible.
        logo.setOnTouchListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        logo.setOnTouchListener(null);
    }

    /**
     * Tap-counting state for the logo; startMillis is zero when no tap window is open.
     */
    private int    tapCount    = 0;
    private long   startMillis = 0;
    private View   logo        = null;

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if (logo == v) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                final long eventMillis = System.currentTimeMillis();
                // The two-second window is measured from the first tap, not the previous one.
                // Example: taps at 0, 1500 and 1900 ms give counts 1, 2 and 3 and open settings; a
                // tap at 2100 ms instead restarts the count at 1.
                if (startMillis != 0 && eventMillis - startMillis <= 2000) {
                    tapCount++;
                } else {
                    startMillis = eventMillis;
                    tapCount = 1;
                }

                // Both fields are reset so the next tap starts a new window.
                if (tapCount == 3) {
                    tapCount = 0;
                    startMillis = 0;
                    onLogoSecretTouch();
                }
            }
            // Every touch event on the logo is consumed, not only ACTION_UP.
            return true;
        }
        return false;
    }

    private void onLogoSecretTouch() {
        final Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private boolean didHandleIntent(Intent intent) {
        // A REGISTER request keeps the choice screen visible, so false makes onCreate show it
        // instead of forwarding.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("REGISTER", false)) {
            return false;
        }
        Intent homeIntent = new Intent(this, ActivityHome.class);

        // The value is read through getIntent(), which is the same intent passed in from onCreate.
        if (intent.hasExtra("RECONCILIATED_JSON_AUTH_RESPONSE")) {
            homeIntent.putExtra("RECONCILIATED_JSON_AUTH_RESPONSE", this
                    .getIntent()
                    .getExtras()
                    .getString("RECONCILIATED_JSON_AUTH_RESPONSE"));
        }


        // For an app link, the home screen starts a fresh task and the existing back stack is
        // cleared.
        if (AppLinkingUtils.isAppLinking(intent)) {
            homeIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        AppLinkingUtils.startActivityPropagatingLinking(this, homeIntent);

        return true;
    }

    /**
     * A new DownloadUtils is built on each call just to resolve the cache path.
     */
    private File getVideoStorageRoot() {
        DownloadUtils DU = new DownloadUtils(getApplicationContext());

        return new File(DU.getPathVideosCache());
    }

}
