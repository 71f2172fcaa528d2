/*
 * Shows the registration web page in a WebView, using the URL supplied by AcademyApplication, with
 * a progress dialog shown while each page loads. Back always leads to the guest register and
 * sign-in screen and carries any app link along.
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

/***
 * Activity per la Registrazione
 */

public class ActivityRegister extends BaseActivity {

	private ProgressDialog progress;

	private View button_back;
	private View button_cerca;
	private View button_account;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		//loader
		progress = ProgressDialog.show(ActivityRegister.this, null, null);
		// The dialog is shown at once and its content replaced by a bare ProgressBar.
		// onPageStarted and onPageFinished then reuse this same dialog for each later page load.
		progress.setContentView(new ProgressBar(ActivityRegister.this));

		// Top Bar
		button_back = findViewById(R.id.button_back_topbar);
		button_cerca = findViewById(R.id.button_cerca_topbar);
		button_account = findViewById(R.id.button_account_topbar);

		// Only back stays visible; search and account are hidden but keep their space.
		button_back.setVisibility(View.VISIBLE);
		button_cerca.setVisibility(View.INVISIBLE);
		button_account.setVisibility(View.INVISIBLE);

        button_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              ActivityRegister.this.onBackPressed();
            }
        });


		button_back.setVisibility(View.VISIBLE);

		// WebView
		webView = findViewById(R.id.webView_register);
		// JavaScript and plugins are enabled so the registration page can run its scripts.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.dismiss();
			}
		});

		String registrationUrl = ((AcademyApplication)getApplicationContext()).getRegistrationUrl();
		webView.loadUrl(registrationUrl);

	}

    @Override
    public void onBackPressed() {
        // Va sempre nella LoginForm
        AppLinkingUtils.startActivityPropagatingLinking(this, new Intent(this, ActivityGuestRegisterSignin.class));
        // This screen is finished after starting the sign-in screen, and then the default back
        // handling runs.
        finish();
        super.onBackPressed();
    }
}
