/*
 * Holds the inputs one registration run needs: a context, the settings store, the current app
 * version, and the two settings keys for the ID and the version. RegistrationIDTask reads these in
 * the background to register and then write both values. Nothing is validated, so every field
 * should be set before the object is handed to the task.
 */
package com.torlavia.academy_lib.pn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * A wrapper class containing data that the registration task needs.
 * 
 */
class AsyncData {

	/**
	 * Any Context works here despite the name; the task uses it for the messaging instance and for
	 * reading the project ID string.
	 */
	private Context activity;
	private SharedPreferences settings;
	private int currentVersion;
	private String appVersionSettingsKey, registrationIdSettingsKey;

	public Context getActivity() {
		return activity;
	}

	public void setActivity(Context activity) {
		this.activity = activity;
	}

	public SharedPreferences getSettings() {
		return settings;
	}

	public void setSettings(SharedPreferences settings) {
		this.settings = settings;
	}

	public int getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getAppVersionSettingsKey() {
		return appVersionSettingsKey;
	}

	public void setAppVersionSettingsKey(String appVersionSettingsKey) {
		this.appVersionSettingsKey = appVersionSettingsKey;
	}

	public String getRegistrationIdSettingsKey() {
		return registrationIdSettingsKey;
	}

	public void setRegistrationIdSettingsKey(String registrationIdSettingsKey) {
		this.registrationIdSettingsKey = registrationIdSettingsKey;
	}

}
