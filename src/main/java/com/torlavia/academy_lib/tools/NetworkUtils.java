/*
 * Reads the active network from ConnectivityManager and reports its type, or -1 when there is no
 * network or it is not connected.
 */
package com.torlavia.academy_lib.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is connected, and how: TYPE_NOT_CONNECTED or a ConnectivityManager type.
 */
public class NetworkUtils {

    public static final int TYPE_NOT_CONNECTED = -1;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as not connected.
        if (activeNetwork == null || !activeNetwork.isConnected())
            return TYPE_NOT_CONNECTED;
        return activeNetwork.getType();
    }
}
