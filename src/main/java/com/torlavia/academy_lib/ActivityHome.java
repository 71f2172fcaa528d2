/*
 * Runs the main screen. onCreate opens the shared preferences and the database, then chooses a
 * start path from the launch intent and the stored user. A first-boot extra builds the view at
 * once. A guest gets the view plus a dialog that leads to registration or to a fresh login. An
 * authenticated user gets a fresh login when online, and the view is built once that login
 * returns. refreshView inflates the layout and goes through selectFrag, which swaps the fragment
 * in fragment_place and calls updateBottomBar to highlight the matching tab. Push-notification
 * registration runs once at start and is checked again by three delayed timers.
 */
package com.torlavia.academy_lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.torlavia.academy_lib.classes.user_data;
import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.pn.PushNotificationsUtils;
import com.torlavia.academy_lib.tasks.LoginTask;
import com.torlavia.academy_lib.tasks.PushboxTokenSend;
import com.torlavia.academy_lib.tools.AppConfig;
import com.torlavia.academy_lib.tools.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/***
 * Activity principale dell'applicazione: mostra la FragmentVideosAndCategories
 */

public class ActivityHome extends FragmentActivity {

	/**
	 * Opened once in onCreate and handed to every LoginTask started here; nothing in this class
	 * closes it.
	 */
	private DataSource DS;
	/**
	 * Private preferences file named by a string resource; it supplies the user data, the stored
	 * password and the push registration ID.
	 */
	private SharedPreferences SharedP;
	/**
	 * Built from SharedP at creation, so it holds whatever the login or guest flow last saved
	 * there.
	 */
	private user_data user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedP = getSharedPreferences(
				getResources().getString(R.string.shared_preferences),
				Context.MODE_PRIVATE);

		//user
		user = new user_data(SharedP);

		//controllo permessi rete
		AppConfig.checkPermissions(ActivityHome.this);

		//Database
		DS = new DataSource(getApplicationContext());
		// The database must be open before any LoginTask below receives it.
		DS.open();

        // A true FIRST_BOOT extra skips the re-login and only builds the view; no extras, or a
        // false value, falls through to the guest and authenticated checks.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("FIRST_BOOT")) {
            refreshView();


        }
       else {
            // Guest mode
            if (user.isGuest()) {
                // The view is built before the dialog, so content shows behind it. It is also
                // built while the launch intent still carries any app link, so the first videos
                // fragment receives the product code.
                refreshView();

                // Message to registration.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                String msg;
                // The dialog text depends on the app name resource matching one fixed name; any
                // other app name gets the alternative message.
                if (getResources().getString(R.string.app_name).equals("PLM Academy")){
                    msg = getResources().getString(R.string.guest_login_message_plm);
                } else{
                    msg = getResources().getString(R.string.guest_login_message_afs);
                }

                builder.setTitle(getResources().getString(R.string.guest_access));
                builder.setMessage(msg)
                        .setPositiveButton(
                                R.string.register_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(
                                                ActivityHome.this,
                                                ActivityRegister.class);
                                        // Passes REGISTER=true to the registration screen. This
                                        // activity then finishes, so it is no longer on the back
                                        // stack.
                                        intent.putExtra("REGISTER", true);
                                        AppLinkingUtils.startActivityPropagatingLinking(ActivityHome.this, intent);
                                        finish();

                                    }
                                })
                        .setNegativeButton(R.string.proceed_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                        // Proceeding as guest logs in again only when some network
                                        // is reported; offline, the view already built stays and a
                                        // toast reports offline mode.
                                        if (NetworkUtils
                                                .getConnectivityStatus(getApplicationContext()) != NetworkUtils.TYPE_NOT_CONNECTED) {
                                            // re-login ogni volta per essere
                                            // sicuri abbia i video e libri
                                            // aggiornati

                                            LoginTask lt = LoginTask.create(ActivityHome.this, DS, user.getEmail(), SharedP.getString("USER_password", "guest"), false, new LoginTask.OnAfterPostExecute() {
                                                @Override
                                                public void execute(JSONObject json) {
                                                    // Once the login returns, the app link is removed
                                                    // from the launch intent, so later taps on the
                                                    // videos tab open the plain videos fragment.
                                                    AppLinkingUtils.clearAppLink(ActivityHome.this);
                                                }
                                            });
                                            // When contents finish loading, the fragment now in
                                            // fragment_place is refreshed only if it is the videos
                                            // fragment; if the user has switched tab, nothing
                                            // happens.
                                            lt.setCallbackContenuti(new LoginTask.CallbackContenuti() {
                                                @Override
                                                public void OnContenutiCompleted() {
                                                    Fragment fragment = getSupportFragmentManager()
                                                            .findFragmentById(
                                                                    R.id.fragment_place);
                                                    if (fragment instanceof FragmentVideosAndCategories)
                                                        ((FragmentVideosAndCategories) fragment)
                                                                .refreshDATA();
                                                }
                                            });
                                            // The task uses the stored email and the stored
                                            // password, with the literal guest as fallback when no
                                            // password is saved.
                                            lt.execute();
                                        } else {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    getResources()
                                                            .getString(
                                                                    R.string.offline_contents_only),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).setTitle(getResources().getString(R.string.guest_access));

                Dialog dialog = builder.create();
                dialog.show();
            }
            // Checked separately from the guest branch. The returned value is compared with
            // equals, so getAuth must return a non-null string here.
            if (user.getAuth().equals("AUTHENTICATED")) {

                // Unlike the guest path, when online the view is not built up front: refreshView
                // runs only in the login callback. It runs before clearAppLink, so the first
                // videos fragment still gets the product code from the link.
                if (NetworkUtils
                        .getConnectivityStatus(getApplicationContext()) != NetworkUtils.TYPE_NOT_CONNECTED) {
                    // re-login ogni volta per essere sicuri abbia i video e libri
                    // aggiornati

                    LoginTask lt = LoginTask.create(this, DS, user.getEmail(), SharedP.getString("USER_password", "guest"), false, new LoginTask.OnAfterPostExecute() {
                        @Override
                        public void execute(JSONObject json) {
                            refreshView(); //questo va bene in ogni caso (con e senza rete)
                            AppLinkingUtils.clearAppLink(ActivityHome.this);
                        }
                    });
                    lt.setCallbackContenuti(new LoginTask.CallbackContenuti() {
                        @Override
                        public void OnContenutiCompleted() {
                            // Same rule as the guest path: only a videos fragment currently in
                            // fragment_place is told to reload.
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
                            if (fragment instanceof FragmentVideosAndCategories)
                                ((FragmentVideosAndCategories) fragment).refreshDATA();
                        }
                    });
                    lt.execute();
                } else {
                    // Offline the view is built at once without any login, and a toast reports
                    // offline mode.
                    refreshView();
                    Toast.makeText(
                            getApplicationContext(),
                            getResources()
                                    .getString(
                                            R.string.offline_contents_only),
                            Toast.LENGTH_SHORT).show();
                }

            }
        }

		/**
		 * Codice per pn push notifications
		 */

		final Runnable pnStoreIDTask = new Runnable() {
            @Override
            public void run() {
                // Asks PushNotificationsUtils to store a registration ID in SharedP. Each time a
                // new ID is reported, a PushboxTokenSend thread sends it, together with the user
                // and the push box URL resource.
                PushNotificationsUtils.storeRegistrationID(ActivityHome.this, SharedP, new PushNotificationsUtils.OnRegistrationIDListener() {
                    @Override
                    public void onRegistrationIDReceived(String id) {
                        Log.d("PN-UTILS", "I have a new registration ID for push notifications, sending dummy request to update it on the server...");
                        (new PushboxTokenSend(id, user, getApplicationContext().getResources().getString(R.string.WEB_PUSH_BOX))).start();
                    }
                });
            }
        };

        // The first registration attempt runs right away on the calling thread; the delayed checks
        // below repeat it only while no ID is stored.
        pnStoreIDTask.run();


        // Reads the stored ID and restarts registration only when it is the empty string, so once
        // an ID exists each check does nothing.
        final TimerTask pnCheckIDTask = new TimerTask() {
            @Override
            public void run() {
                String pnID = PushNotificationsUtils.getRegistrationID(SharedP);
                if(pnID.equals("")) {
                        Log.d("PN-UTILS", "No registration ID for push notifications in periodical check: re-starting registration...");
                        pnStoreIDTask.run();

                }
            }
        };

        // Three separate one-shot timers run the check at 7, 14 and 21 seconds after creation,
        // each on its own Timer background thread rather than the main thread.
        new Timer().schedule(new TimerTask( ) {
            @Override
            public void run( ) {
                pnCheckIDTask.run();
            }
        }, 7000);

        new Timer().schedule(new TimerTask( ) {
            @Override
            public void run( ) {
                pnCheckIDTask.run();
            }
        }, 14000);

        new Timer().schedule(new TimerTask( ) {
            @Override
            public void run( ) {
                pnCheckIDTask.run();
            }
        }, 21000);

        /**
		 * Codice per pn push notifications: FINE
		 */

    }

	/**
	 * Receives the clicked view and compares it by identity with the buttons of the current
	 * layout, so it only matches after refreshView has inflated main_activity.
	 */
	public void selectFrag(View view) {
		// Default used when the view matches none of the six buttons, so the container is still
		// replaced.
		Fragment fragment = new FragmentVoid();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		// Videos tab: if the launch intent still carries an app link, the fragment is created with
		// its product code; otherwise a plain instance is used.
		if (view == findViewById(R.id.button_videos_bottom_bar)) {
            if (AppLinkingUtils.isAppLinking(ActivityHome.this)) { // NH Linking
                fragment = FragmentVideosAndCategories.newInstance(true, AppLinkingUtils.getNhCode(ActivityHome.this));
            } else {
                fragment = FragmentVideosAndCategories.newInstance();
            }
			updateBottomBar(0);
			Log.i("upd_bottom", "0");
		}

		else if (view == findViewById(R.id.button_my_videos_bottom_bar)) {
			fragment = new FragmentMyVideos();
			updateBottomBar(1);
			Log.i("upd_bottom", "1");
		}

		else if (view == findViewById(R.id.button_resources_bottom_bar)) {
			fragment = new FragmentResources();
			updateBottomBar(2);
			Log.i("upd_bottom", "2");
		}

		else if (view == findViewById(R.id.button_feedback_bottom_bar)) {
			fragment = new FragmentFeedback();
			updateBottomBar(3);
			Log.i("upd_bottom", "3");
		}

		else if (view == findViewById(R.id.button_cerca_topbar)) {
			fragment = new FragmentSearch();
			// -1 matches no case in updateBottomBar, so search and account leave all four bottom
			// buttons unselected.
			updateBottomBar(-1);
			Log.i("upd_bottom", "-1");
		}

		else if (view == findViewById(R.id.button_account_topbar)) {
			fragment = new FragmentAccount();
			updateBottomBar(-1);
			Log.i("upd_bottom", "-1");
		}

		// replace drops whatever fragment was in fragment_place; every tab uses the same tag from
		// a string resource.
		fragmentTransaction.replace(R.id.fragment_place, fragment,
				getResources().getString(R.string.TAG_FRAGMENT));
		// commit is applied asynchronously, so the new fragment may not yet be returned by
		// findFragmentById right after this call.
		fragmentTransaction.commit();

	}

	/**
	 * First resets all four bottom buttons to the unselected colour, black icon and unselected
	 * background. Then it highlights the one at the given index: 0 videos, 1 my videos, 2
	 * resources, 3 feedback. Any other value, such as -1, leaves none highlighted.
	 */
	public void updateBottomBar(int active) {
		// riferimenti
		TextView text_buttonVideos = findViewById(R.id.textView_button_videos_bottom_bar);
		TextView text_buttonMYVideos = findViewById(R.id.TextView_button_my_videos_bottom_bar);
		TextView text_buttonResources = findViewById(R.id.TextView_button_resources_bottom_bar);
		TextView text_buttonFeedback = findViewById(R.id.TextView_button_feedback_bottom_bar);

		ImageView ico_buttonVideos = findViewById(R.id.imageView_button_videos_bottom_bar);
		ImageView ico_buttonMYVideos = findViewById(R.id.ImageView_button_my_videos_bottom_bar);
		ImageView ico_buttonResources = findViewById(R.id.ImageView_button_resources_bottom_bar);
		ImageView ico_buttonFeedback = findViewById(R.id.ImageView_button_feedback_bottom_bar);

		// set unselected
		int c_unselect = getResources().getColor(R.color.testo_bottom_unselected);
		int c_selected = getResources().getColor(R.color.testo_bottom_selected);

		text_buttonVideos.setTextColor(c_unselect);
		text_buttonMYVideos.setTextColor(c_unselect);
		text_buttonResources.setTextColor(c_unselect);
		text_buttonFeedback.setTextColor(c_unselect);

		ico_buttonVideos.setImageResource(R.drawable.icn_video_black2x);
		findViewById(R.id.button_videos_bottom_bar).setBackgroundResource(
				R.drawable.back_button_unselected);

		ico_buttonMYVideos
				.setImageResource(R.drawable.icn_myvideos_heart_black2x);
		findViewById(R.id.button_my_videos_bottom_bar).setBackgroundResource(
				R.drawable.back_button_unselected);

		ico_buttonResources
				.setImageResource(R.drawable.icn_resources_black2x);
		findViewById(R.id.button_resources_bottom_bar).setBackgroundResource(
				R.drawable.back_button_unselected);

		ico_buttonFeedback.setImageResource(R.drawable.icn_feedback_black2x);
		findViewById(R.id.button_feedback_bottom_bar).setBackgroundResource(
				R.drawable.back_button_unselected);
		// set selected
		switch (active) {
		case 0:
			text_buttonVideos.setTextColor(c_selected);
			ico_buttonVideos.setImageResource(R.drawable.icn_video_blue2x);
			findViewById(R.id.button_videos_bottom_bar).setBackgroundResource(
					R.drawable.back_button_selected);
			break;

		case 1:
			text_buttonMYVideos.setTextColor(c_selected);
			ico_buttonMYVideos
					.setImageResource(R.drawable.icn_myvideos_heart_blue2x);
			findViewById(R.id.button_my_videos_bottom_bar)
					.setBackgroundResource(R.drawable.back_button_selected);
			break;

		case 2:
			text_buttonResources.setTextColor(c_selected);
			ico_buttonResources
					.setImageResource(R.drawable.icn_resources_blue2x);
			findViewById(R.id.button_resources_bottom_bar)
					.setBackgroundResource(R.drawable.back_button_selected);
			break;

		case 3:
			text_buttonFeedback.setTextColor(c_selected);
			ico_buttonFeedback.setImageResource(R.drawable.icn_feedback_blue2x);
			findViewById(R.id.button_feedback_bottom_bar).setBackgroundResource(
					R.drawable.back_button_selected);
			break;
		}
	}

	/**
	 * Inflates the whole layout again, discarding the previous views, then opens the videos tab.
	 * Both selectFrag and updateBottomBar look up views in main_activity, so this must run before
	 * either is used.
	 */
	public void refreshView() {
		setContentView(R.layout.main_activity);

		selectFrag(findViewById(R.id.button_videos_bottom_bar));
		// blocca orientamento se e' un telefono (non tablet)
		if (getResources().getInteger(R.integer.is_tablet) == 0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * Only delegates to super and does not call setIntent, so getIntent still returns the
     * launching intent and AppLinkingUtils keeps reading links from it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }




}
