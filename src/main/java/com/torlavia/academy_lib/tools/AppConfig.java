/*
 * A shared singleton, initialised from the application, that picks a string resource by server
 * set. When the server_set flag in the default preferences is true, getResId looks for a string
 * named after the original plus the server_set_suffix string, and falls back to the original id
 * when there is none. checkPermissions requests the network permissions that are not yet granted.
 */
package com.torlavia.academy_lib.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torlavia.academy_lib.R;

import java.util.ArrayList;

/**
 * Maps a server string to the server set chosen in SettingsActivity: the default strings, or the
 * strings of the same name with the server_set_suffix.
 */
public class AppConfig {

    public static final AppConfig SHARED = new AppConfig();
    public static final String KEY_SERVER_SET = "server_set";
    private static final int PERMISSIONS_REQUEST = 1;

    private Context context;

    public void init(Context context) {
        // Keeping the application context avoids holding on to an activity. init must run before
        // getResId, which has no context until then.
        this.context = context.getApplicationContext();
    }

    public int getResId(int id) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SERVER_SET, false))
            return id;
        Resources res = context.getResources();
        int other = res.getIdentifier(res.getResourceEntryName(id) + res.getString(R.string.server_set_suffix), "string", context.getPackageName());
        // getIdentifier returns 0 when nothing matches, so the default string is used.
        return other != 0 ? other : id;
    }

    public static void checkPermissions(Activity activity) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : new String[] { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE }) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSIONS_REQUEST);
    }
}
