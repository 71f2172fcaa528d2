/*
 * Shows the password-reset web page inside a WebView, with a progress dialog that is shown
 * whenever a page starts loading and dismissed when it finishes. Back navigation always leads to
 * the login screen.
 */
package com.torlavia.academy_lib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torlavia.academy_lib.tools.AppConfig;

public class ActivityForgotPassword extends BaseActivity {
    private View button_account, button_cerca, button_back;

    private WebView webView;
    private ProgressDialog progress;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // ProgressDialog.show displays the dialog at once, and its content is then replaced with a
        // bare spinner, so it is visible before the first page starts.
        progress = ProgressDialog.show(this, null, null);
        progress.setContentView(new ProgressBar(this));

        button_back         = findViewById(R.id.button_back_topbar);
        button_cerca        = findViewById(R.id.button_cerca_topbar);
        button_account      = findViewById(R.id.button_account_topbar);

        button_back.setVisibility(View.VISIBLE);
        // Only the back button stays usable on the top bar; the other two keep their space but are
        // hidden.
        button_cerca.setVisibility(View.INVISIBLE);
        button_account.setVisibility(View.INVISIBLE);

        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) { onBackPressed(); }
        });

        button_back.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.webView_register);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                progress.show();
            }
            @Override
            public void onPageFinished(final WebView view, final String url) {
                progress.dismiss();
            }
        });

        // The URL takes two lookups: AppConfig maps the generic string id to an app-specific id,
        // and that string is then loaded.
        webView.loadUrl(getResources().getString(AppConfig.SHARED.getResId(R.string.url_page_reset_password)));
    }

    @Override
    public void onBackPressed() {
        // The login screen is started and this activity finished before the default back handling
        // runs.
        startActivity(new Intent(this, ActivityLogin.class));
        finish();
        super.onBackPressed();

    }
}
