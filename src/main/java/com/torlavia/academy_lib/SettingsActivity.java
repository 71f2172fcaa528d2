/*
 * Shows the stored server-set flag as a radio choice and writes every change back to the default
 * shared preferences under AppConfig.KEY_SERVER_SET, where AppConfig.getResId reads it.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import com.torlavia.academy_lib.tools.AppConfig;

/**
 * Hidden settings: picks the server set, the default strings or the ones with the
 * server_set_suffix.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        RadioGroup servers = findViewById(R.id.radioGroup_server);
        boolean staging = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(AppConfig.KEY_SERVER_SET, false);
        // A missing flag reads as false, so a fresh install starts on the default radio button.
        servers.check(staging ? R.id.radio_server_staging : R.id.radio_server_default);
        servers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // commit writes synchronously, so the next getResId call already sees the new
                // choice.
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit()
                        .putBoolean(AppConfig.KEY_SERVER_SET, checkedId == R.id.radio_server_staging).commit();
            }
        });
    }
}
