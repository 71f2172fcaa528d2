/*
 * Turns an incoming push message into a status-bar notification, running on the IntentService
 * worker thread. Only intents classified as ordinary messages that carry a "message" extra are
 * shown, and only when the stored "USER_auth" token is non-empty. The notification opens
 * ActivityHome when tapped. Whatever happens, the method ends by releasing the wake lock
 * PushNotificationsReceiver took when starting the service, so every path must reach that final
 * call.
 */
package com.torlavia.academy_lib.pn;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.torlavia.academy_lib.ActivityHome;
import com.torlavia.academy_lib.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

/**
 * 
 * Executes in background thread queue. This class executes only after device
 * received a push notification.
 * 
 */
public class PushNotificationsIntentService extends IntentService {

	public static class PushNotificationsUnhandledType extends Exception {
		private static final long serialVersionUID = -3253535325750957017L;
	}

	public static final String TAG = "PN-INTENT";
	public static final boolean LOG = true;

	public PushNotificationsIntentService() {
		super("PushNotificationsIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// Any message type other than MESSAGE_TYPE_MESSAGE skips straight to the wake-lock
		// release.
		String messageType = gcm.getMessageType(intent);

		// filters non-GCM messages
		if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			if (extras != null && !extras.isEmpty()
					&& extras.getString("message") != null) { // a message
																// was received
																// by the
																// device

				SharedPreferences settings = getSharedPreferences(
						getResources().getString(R.string.shared_preferences),
						Context.MODE_PRIVATE);

				// The empty default makes a missing key behave the same as a logged-out user.
				String authToken = settings.getString("USER_auth", "");
				if (authToken.equals("")) {
					Log.w(TAG,
							"Push notification message received, but user is not logged");
				} else {
					// Falls back to the app name when the push carries no "title" extra.
					String title = "";
					if (extras.getString("title") != null) {
						title = extras.getString("title");
					} else {
						title = getResources().getString(R.string.app_name);
					}
					String message = extras.getString("message");
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							this);
					mBuilder.setDefaults(Notification.DEFAULT_SOUND
							| Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_LIGHTS);
					mBuilder.setSmallIcon(R.drawable.ic_launcher_plm_icon1024);
					mBuilder.setAutoCancel(true);
					mBuilder.setContentTitle(title);
					// Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share
					// one PendingIntent, which is updated in place.
					PendingIntent contentIntent = PendingIntent.getActivity(
							this, 0, new Intent(this, ActivityHome.class),
							PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(contentIntent);
					mBuilder.setContentText(message);
					// The ID is the current time in whole seconds, e.g. 1,700,000,000,900 ms gives
					// 1,700,000,000. Messages in different seconds stack as separate
					// notifications, while a second message in the same second replaces the first.
					mNotificationManager.notify(
							(int) ((new Date().getTime()) / 1000),
							mBuilder.build());
				}
			}

		}

		// Releases the wake lock provided by the WakefulBroadcastReceiver.
		PushNotificationsReceiver.completeWakefulIntent(intent);
	}
}
