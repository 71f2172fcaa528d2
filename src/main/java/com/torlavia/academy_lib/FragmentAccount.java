/*
 * Account screen: onAttach keeps the host activity and hides the top bar's back button, then
 * onCreateView reads the stored user from the app's shared preferences to show the email. On
 * logout it calls LoginTask.logout, opens the entry screen with a RESET extra and finishes the
 * host, so going back does not return here.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlavia.academy_lib.classes.user_data;
import com.torlavia.academy_lib.tasks.LoginTask;

/**
 * Shows the signed-in user, and logs out back to the entry screen.
 */
public class FragmentAccount extends FragmentControlloAggiornamento {

    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account, container, false);
        // activity is set in onAttach, which runs before onCreateView, so it is already available
        // here.
        user_data user = new user_data(activity.getSharedPreferences(getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE));
        ((TextView) v.findViewById(R.id.account_email)).setText(user.getEmail());

        v.findViewById(R.id.button_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginTask.logout(activity);
                Intent intent = new Intent(activity, ActivityGuestRegisterSignin.class);
                intent.putExtra("RESET", true);
                startActivity(intent);
                activity.finish();
            }
        });
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        activity.findViewById(R.id.button_back_topbar).setVisibility(View.INVISIBLE);
    }
}
