package com.torlavia.academy_lib.pn;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.torlavia.academy_lib.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * 
 * Gets Registration ID (String) by contacting Play Services.
 * 
 */
class RegistrationIDTask extends AsyncTask<AsyncData, Void, String> {

	PushNotificationsUtils.OnRegistrationIDListener listener;


	@Override
	protected String doInBackground(AsyncData... asyncData) {
		String registrationID = null;
		try {
			// Only the first argument is read, so the task expects exactly one AsyncData.
			AsyncData aD = asyncData[0];

			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(aD.getActivity());

			registrationID = gcm.register(aD.getActivity().getString(
					R.string.google_api_project_id));

			// Registration ID and current app version are stored in settings
			SharedPreferences.Editor editor = aD.getSettings().edit();
			editor.putString(aD.getRegistrationIdSettingsKey(), registrationID);
			editor.putInt(aD.getAppVersionSettingsKey(),
					aD.getCurrentVersion());
			// Both values go out in one commit, so after a successful registration the stored ID
			// and version are written together.
			editor.commit();

		} catch (IOException ex) {
			// registration failed, null is returned
		}

		// On IOException nothing is written and null is returned. Other exceptions are not caught
		// here.
		return registrationID;
	}

	@Override
	protected void onPostExecute(String registrationID) {
		// A new ID goes to the listener; a failed registration (null) does not.
		if (registrationID != null && listener != null)
			listener.onRegistrationIDReceived(registrationID);
	}

}
