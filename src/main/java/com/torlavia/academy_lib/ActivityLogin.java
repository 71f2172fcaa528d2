/*
 * Sign-in screen with three actions. The sign-in button starts a LoginTask with the typed
 * credentials when a network is available. The guest button opens a dialog that either leads to
 * registration or saves a guest profile and logs in as guest. The forgot-password button moves to
 * that screen. Both forward navigations go through AppLinkingUtils, so an incoming app link
 * travels on to the next activity.
 */
package com.torlavia.academy_lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torlavia.academy_lib.classes.user_data;
import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tasks.LoginTask;
import com.torlavia.academy_lib.tools.NetworkUtils;
import com.torlavia.academy_lib.tools.TypefacesBuffer;

/***
 * Activity per il Login
 */
public class ActivityLogin extends BaseActivity {

	/**
	 * Opened in onCreate and passed to each LoginTask started from this screen.
	 */
	private DataSource DS;
	private SharedPreferences SharedP;

	/**
	 * Read only when a button is clicked; their text is passed on as typed, with no checks here.
	 */
	private EditText email;
	private EditText password;
	private View button_sign_in;
	private View button_forgot_password;
	private View button_guest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);

		SharedP = getSharedPreferences(
				getResources().getString(R.string.shared_preferences),
				Context.MODE_PRIVATE);

		// Database
		DS = new DataSource(getApplicationContext());
		DS.open();

		// Top Bar
		View buttonBack = findViewById(R.id.button_back_topbar);
		View buttonAccount = findViewById(R.id.button_account_topbar);
		View buttonSearch = findViewById(R.id.button_cerca_topbar);

		// Only back is shown; INVISIBLE keeps the hidden buttons' space in the top bar layout.
		buttonBack.setVisibility(View.VISIBLE);
		buttonAccount.setVisibility(View.INVISIBLE);
		buttonSearch.setVisibility(View.INVISIBLE);

		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityLogin.this.onBackPressed();
			}
		});

		// Login
		email = findViewById(R.id.editText_email_signin);
		password = findViewById(R.id.editText_password_signin);
		button_forgot_password = findViewById(R.id.button_forgot_password);
		button_sign_in = findViewById(R.id.button_signin);
		button_guest = findViewById(R.id.button_guest_access_signing);

		email.setTypeface(TypefacesBuffer.get(getApplicationContext(),
				"OpenSans-Regular.ttf"));
		password.setTypeface(TypefacesBuffer.get(getApplicationContext(),
				"OpenSans-Regular.ttf"));

		button_sign_in.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline only a toast appears and no task starts; empty fields are still sent
				// when online.
				if (NetworkUtils.getConnectivityStatus(getApplicationContext()) != NetworkUtils.TYPE_NOT_CONNECTED) {
					LoginTask.create(ActivityLogin.this, DS,
							email.getText().toString(),
							password.getText().toString(), true).execute();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.offline),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		button_guest.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message to registration.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ActivityLogin.this);

				String msg;
				// Same message choice as the home screen: one fixed app name gets its own text,
				// every other name the alternative.
				if (getResources().getString(R.string.app_name).equals("PLM Academy")){
					msg = getResources().getString(R.string.guest_login_message_plm);
				} else{
					msg = getResources().getString(R.string.guest_login_message_afs);
				}

				builder.setMessage(msg)
						.setPositiveButton(
								R.string.register_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										// Unlike the home screen, no REGISTER extra is added
										// before opening registration, and this screen finishes.
										Intent intent = new Intent(
												ActivityLogin.this,
												ActivityRegister.class);
										AppLinkingUtils.startActivityPropagatingLinking(ActivityLogin.this, intent);
										finish();

									}
								})
						.setNegativeButton(R.string.proceed_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										if (NetworkUtils
												.getConnectivityStatus(getApplicationContext()) != NetworkUtils.TYPE_NOT_CONNECTED) {
											// Guest profile built from fixed values plus the
											// system default language and country joined by a
											// hyphen; language en and country US would give en-US.
											user_data guestUser = new user_data("all", "GUEST", "guest", LoginTask.SystemDefaultLanguage + "-" + LoginTask.SystemDefaultCountry, LoginTask.SystemDefaultLanguage, "UNAUTHORIZED", "GUEST");
											// Saved to SharedP before the task starts; these are
											// the preferences the home screen rebuilds its user
											// from.
											guestUser.updateSharedPreferences(SharedP);
											// Logs in with the guest profile's email and the
											// literal password guest.
											LoginTask.create(ActivityLogin.this,
													DS,
													guestUser.getEmail(),
													"guest", true).execute();
										}
										else {
											Toast.makeText(
													getApplicationContext(),
													getResources().getString(R.string.offline),
													Toast.LENGTH_SHORT)
													.show();
										}
									}
								}).setTitle(getResources().getString(R.string.guest_access));

				Dialog dialog = builder.create();
				dialog.show();

			}
		});

		button_forgot_password.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityLogin.this,
						ActivityForgotPassword.class);
				// The app link is carried to the forgot-password screen and this screen finishes,
				// so back does not return here.
				AppLinkingUtils.startActivityPropagatingLinking(ActivityLogin.this, intent);
				finish();
			}
		});

	}

}
