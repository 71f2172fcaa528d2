package com.torlavia.academy_lib.pn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 
 * Gets a registration ID for this device, to receive push notifications.
 * 
 */
@Deprecated
public class PushNotificationsUtils {

	public interface OnRegistrationIDListener {
		void onRegistrationIDReceived(String registrationID);
	}

	public static final String TAG = "PN-UTILS";
	public static final boolean LOG = true;
	public static final String REGISTRATION_ID_SETTINGS_KEY = "registration_id",
			APP_VERSION_SETTINGS_KEY = "registration_id_version";

	/**
	 *
	 * This method downloads a new registration ID from Google Play Service.
	 *
	 * A previously stored registration ID is discarded if the app version
	 * changed; in any case a fresh one is requested and stored, together with
	 * the current app version, in the given settings.
	 *
	 * @param listener
	 *            receives the new registration ID once it is stored
	 */
	public static void storeRegistrationID(Activity activity,
			SharedPreferences settings, OnRegistrationIDListener listener) {

		String registrationID = settings.getString(
				REGISTRATION_ID_SETTINGS_KEY, "");
		// Integer.MIN_VALUE marks a version never stored. getAppVersion returns the same value on
		// failure, so when both are MIN_VALUE the ID is not reset.
		int appVersion = settings.getInt(APP_VERSION_SETTINGS_KEY,
				Integer.MIN_VALUE),
		currentAppVersion = getAppVersion(activity);

		if (appVersion != currentAppVersion) {
			Log.w(TAG,
					"App version changed or never stored, registration ID reset");
			// This reset only changes the log lines below. A new ID is requested on every call
			// either way.
			registrationID = "";
		}

		if (registrationID.equals("")) {
			Log.w(TAG, "No registration ID for Play services, getting one...");
		} else {
			Log.i(TAG, "Registration ID loaded from settings");
			Log.w(TAG,
					"Got registration ID for Play services, but I'll refresh it...");
		}

		AsyncData aD = new AsyncData();
		aD.setActivity(activity);
		aD.setSettings(settings);
		aD.setCurrentVersion(currentAppVersion);
		aD.setAppVersionSettingsKey(APP_VERSION_SETTINGS_KEY);
		aD.setRegistrationIdSettingsKey(REGISTRATION_ID_SETTINGS_KEY);
		RegistrationIDTask registrationTask = new RegistrationIDTask();
		registrationTask.listener = listener;
		// Runs off the UI thread, so this method returns before anything is stored.
		// getRegistrationID called right after may still give the old or empty value.
		registrationTask.execute(aD);

	}

	private static int getAppVersion(Context activity) {
		try {
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Returns an empty string when no ID has been stored yet.
	 */
	public static String getRegistrationID(SharedPreferences settings) {

		return settings.getString(
				REGISTRATION_ID_SETTINGS_KEY, "");
	}
}
