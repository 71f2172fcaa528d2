/*
 * Runs the vote request off the main thread. doInBackground builds a GET url from the chosen
 * server's base string, the node id, the vote and the stored user's email, then fetches it through
 * JSONParser. onPostExecute runs on the main thread and closes the dialog whatever the result,
 * including null.
 */
package com.torlavia.academy_lib.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.torlavia.academy_lib.R;
import com.torlavia.academy_lib.classes.user_data;
import com.torlavia.academy_lib.tools.AppConfig;
import com.torlavia.academy_lib.tools.JSONParser;

import org.json.JSONObject;

/**
 * Sends the user's vote for a node to the server, then closes the vote dialog.
 */
public class VoteNodeidTask extends AsyncTask<Void, Void, JSONObject> {

    private Activity activity;
    private Dialog dialog;
    private long nodeid;
    private int vote;

    public VoteNodeidTask(Activity activity, Dialog dialog, long nodeid, int vote) {
        this.activity = activity;
        this.dialog = dialog;
        this.nodeid = nodeid;
        this.vote = vote;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        user_data user = new user_data(activity.getSharedPreferences(activity.getString(R.string.shared_preferences), Context.MODE_PRIVATE));
        // The parameters are appended straight after the base string, so that string has to supply
        // the separator before them. For example, nodeid 7 and vote 4 add nodeid=7&vote=4& before
        // the user tag, and only the email is URL-encoded.
        String url = activity.getString(AppConfig.SHARED.getResId(R.string.WEB_SERVER_3))
                + "nodeid=" + nodeid + "&vote=" + vote + "&" + activity.getString(R.string.TAG_USER) + "=" + Uri.encode(user.getEmail());
        return new JSONParser().getJSONFromUrl(url);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        dialog.dismiss();
    }
}
