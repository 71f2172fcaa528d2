/*
 * Shows a feedback page in a web view. A FeedbackTask fetches a JSON object whose "feedback"
 * string is loaded as the URL, and a progress dialog covers page loading. onAttach stores the
 * activity and wires the top-bar back button to the activity's back navigation. Android calls
 * onAttach before onCreateView, which reads both of those fields.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torlavia.academy_lib.tasks.FeedbackTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFeedback extends FragmentControlloAggiornamento
{
    private ProgressDialog progress = null;
    private WebView webview;
    private View button_back;
    private Activity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);
        // button_back was looked up in onAttach, so it is set by now; the new view starts with the
        // button hidden.
        button_back.setVisibility(View.INVISIBLE);

        webview = v.findViewById(R.id.webView1);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog is created only while progress is null. Its content is a bare
                // ProgressBar, with no title or message.
                if (progress == null) {
                    progress = ProgressDialog.show(activity, null, null);
                    ProgressBar progressview = new ProgressBar(activity);
                    progress.setContentView(progressview);
                }
            }

            public void onPageFinished(WebView view, String url) {
                // progress is still null if no start event has created the dialog.
                if (progress != null) {
                    progress.dismiss();
                }
            }
        });

        // Fetch the feedback page address, then load it in the web view
        new FeedbackTask(activity)
        {
            protected void onPostExecute(JSONObject obj)
            {
                try {
                    // If the object has no "feedback" string, getString throws JSONException,
                    // which is printed and no page is loaded; super.onPostExecute still runs.
                    String feedback = obj.getString("feedback");
                    webview.loadUrl(feedback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onPostExecute(obj);
            }
        }.execute();

        return v;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        this.activity = activity;
        // The button is found in the activity's layout, not the fragment's, so the top bar must
        // already be inflated when the fragment attaches.
        button_back = activity.findViewById(R.id.button_back_topbar);
        button_back.setVisibility(View.VISIBLE);
        button_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.onBackPressed();
            }
        });
        super.onAttach(activity);
    }

}
