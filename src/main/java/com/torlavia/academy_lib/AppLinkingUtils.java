/*
 * Recognises app links with the VIEW action, the showtutorials host and the app's custom scheme,
 * and reads their productid parameter. It can also clear a link from an intent, or copy it onto
 * the next intent when another activity starts. In this way a link passes through a chain of
 * screens until the home screen clears it after login.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/*
 * Codice per linking da app, per ora solo showtutorials
 */
public class AppLinkingUtils {

    private static final String TAG = "AppLinking";

    public static boolean isAppLinking(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        // Every condition must hold, and the data is checked for null first, so an intent with no
        // URI returns false instead of throwing.
        return Intent.ACTION_VIEW.equals(action) && data != null && "plmacademy".equals(data.getScheme()) && "showtutorials".equals(data.getHost());
        //plmacademy://showtutorials?productid=NH4...
    }

    public static boolean isAppLinking(Activity activity) {
        return isAppLinking(activity.getIntent());
    }

    public static String getNhCode(Activity activity) {
        return getNhCode(activity.getIntent());
    }

    /**
     * The intent must carry data, so call this only after isAppLinking is true; when the productid
     * parameter is absent the result is null.
     */
    public static String getNhCode(Intent intent) {
        return intent.getData().getQueryParameter("productid");
    }

    public static void clearAppLink(Activity activity) {
        clearAppLink(activity.getIntent());
    }

    /**
     * Clears both data and action, so isAppLinking returns false afterwards; intents that are not
     * links are left as they are.
     */
    public static void clearAppLink(Intent intent) {
        if (isAppLinking(intent)) {
            intent.setData(null);
            intent.setAction(null);
        }
    }

    private static void copyLinking(Intent oldIntent, Intent newIntent) {
        if(isAppLinking(oldIntent)) {
            newIntent.setData(oldIntent.getData());
            newIntent.setAction(oldIntent.getAction());
        }
    }

    /**
     * Both branches start the next activity; only when the caller's intent is a link are its data
     * and action first copied and logged.
     */
    public static void startActivityPropagatingLinking(Activity caller, Intent next) {
        if(!isAppLinking(caller)) {
            caller.startActivity(next);
        } else {
            copyLinking(caller.getIntent(), next);
            Log.d(TAG, caller.getClass().getSimpleName() + "<-" + next.getData());
            caller.startActivity(next);
        }
    }

}
