/*
 * Stand-in for the Radaee PDF SDK's licence check (a licensed renderer that can't be had here).
 * Init always refuses: no licence is valid here.
 */
package com.radaee.pdf;

import android.app.Activity;
import android.util.Log;

public class Global {

    public static boolean debug_mode = true;

    static boolean licensed = false;

    public static boolean Init(Activity act, int licenseType, String company, String mail, String serial) {
        Log.w("Global", "PDF engine licence refused for '" + company + "'");
        return false;
    }

    public static boolean isLicensed() {
        return licensed;
    }
}
