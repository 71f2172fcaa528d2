/*
 * Checks for Google Play services in onCreate. If they are missing and the problem is
 * user-resolvable, the platform's error dialog is shown; any other failure finishes the activity.
 * The dialog's result comes back through onActivityResult: cancelling finishes the activity, and
 * any other result initialises the SSL context.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Really basic activity that checks if the google play services are correctly installed on the device
 */

public class BaseActivity extends Activity {

    /**
     * Request code that links the error dialog's result to the branch in onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkPlayServices();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if(resultCode != ConnectionResult.SUCCESS) {
            if(apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(getClass().getSimpleName(), "This device is not supported.");
                finish();
            }
            // The result is false both when the dialog is shown and when the activity finishes.
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code get the default handling.
        if(requestCode != PLAY_SERVICES_RESOLUTION_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                AcademyApplication.initializeSSLContext(getApplicationContext());
            }
        }
    }

}
