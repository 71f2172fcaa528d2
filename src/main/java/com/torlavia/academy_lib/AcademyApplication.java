/*
 * Application entry point: onCreate hands the app to AppConfig.SHARED before any screen runs, so
 * later server-string lookups such as getRegistrationUrl resolve against the chosen server set.
 * initializeSSLContext is separate and acts only when a caller invokes it.
 */
package com.torlavia.academy_lib;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.security.ProviderInstaller;
import com.torlavia.academy_lib.tools.AppConfig;

import javax.net.ssl.SSLContext;

public class AcademyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.SHARED.init(this);
    }

    /**
     * Updates the security provider through Play services, then sets up a TLSv1.2 context.
     * Failures are only logged.
     */
    public static void initializeSSLContext(Context context) {
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (Exception e) {
            Log.e("AcademyApplication", "Security provider not updated: " + e);
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null key managers, trust managers and random source make init fall back to the
            // platform defaults, and setDefault then applies this context to later default
            // connections.
            sslContext.init(null, null, null);
            SSLContext.setDefault(sslContext);
        } catch (Exception e) {
            Log.e("AcademyApplication", "TLSv1.2 not set up: " + e);
        }
    }

    public String getRegistrationUrl() {
        return getString(AppConfig.SHARED.getResId(R.string.url_page_registration));
    }
}
