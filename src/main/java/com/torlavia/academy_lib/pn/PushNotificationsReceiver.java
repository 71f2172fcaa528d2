/*
 * Receives the push broadcast and redirects it to PushNotificationsIntentService by setting the
 * intent's component to that service. It starts the service through startWakefulService, so a wake
 * lock is held until the service calls completeWakefulIntent. It then sets RESULT_OK as the
 * broadcast result code.
 */
package com.torlavia.academy_lib.pn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * 
 * Listens and receives broadcasted push notifications.
 * 
 */
public class PushNotificationsReceiver extends WakefulBroadcastReceiver {

	public static final String TAG = "PN-RECEIVER";
	public static final boolean LOG = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "Push notification received by the Broadcast Receiver");

		// Explicitly specifies that PushNotificationsIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
				PushNotificationsIntentService.class.getName());

		// Starts the IntentService
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}

}
