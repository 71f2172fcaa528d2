/*
 * Fetches a JSON object from a configured server with one HTTP GET carrying the stored user's
 * email, language and level, while a spinner covers the calling activity. onPreExecute shows the
 * spinner on the UI thread, doInBackground builds the query from string resources and shared
 * preferences and parses the reply, and onPostExecute dismisses the spinner. A network or parse
 * failure yields an empty JSONObject rather than null.
 */
package com.torlavia.academy_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.torlavia.academy_lib.R;
import com.torlavia.academy_lib.classes.user_data;
import com.torlavia.academy_lib.tools.AppConfig;
import com.torlavia.academy_lib.tools.Utils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackTask extends AsyncTask<Void, Integer, JSONObject>
{
	private boolean LOG = false;

	private Context context;
	private Activity activity;

    private ProgressDialog progress;

	public FeedbackTask(Activity act)
	{
		this.activity = act;
		this.context = activity.getApplicationContext();
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
    	// The dialog is shown on the activity rather than the application context because a dialog
    	// needs an activity window; the bare ProgressBar replaces the dialog's default layout so
    	// only a spinner appears.
    	progress = ProgressDialog.show(this.activity,null,null);
		progress.setContentView(new ProgressBar(this.activity));
	} 
	
	@Override
	protected JSONObject doInBackground(Void... params)
	{
		// Starts as an empty object so that a failed request or an unparseable body still returns
		// a non-null result.
		JSONObject resultjson = new JSONObject();

		HttpClient httpClient = new DefaultHttpClient();
		String urlServer= this.context.getResources().getString(AppConfig.SHARED.getResId(R.string.WEB_SERVER_5));
		
		String TAG_USER	= this.context.getResources().getString(R.string.TAG_USER);
		String TAG_LANG	= this.context.getResources().getString(R.string.TAG_LANG);
		String TAG_LEVEL= this.context.getResources().getString(R.string.TAG_LEVEL);

        SharedPreferences SharedP = this.context.getSharedPreferences(this.context.getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		user_data user_logged = new user_data(SharedP);
        String userid = user_logged.getEmail();

        String lang = Utils.safeGetLanguage(activity, user_logged.getLanguage());

        String difficulty  = user_logged.getLevel();
		// Only the email is URI-encoded; language and level are appended as they are, so they must
		// already be valid in a query string.
		String userParams = TAG_USER+"="+Uri.encode(userid)+"&"+
							TAG_LANG+"="+lang+"&"+
							TAG_LEVEL+"="+difficulty;
		
		String url = urlServer+"?"+userParams;
		HttpGet getRequest = new HttpGet(url);
		try
		{
			HttpResponse serverResponse = httpClient.execute(getRequest);
			HttpEntity serverResponseEntity = serverResponse.getEntity();

			if (serverResponseEntity != null)
		    {
		    	String serverResponseString = EntityUtils.toString(serverResponseEntity);
		    	try
		    	{
					resultjson = new JSONObject(serverResponseString);
				}
				catch (JSONException e)
		    	{
					e.printStackTrace();
				}
		    	if(LOG)	Log.i("RESPONSE", serverResponseString);
		    }
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	 	
		return resultjson;
	}
	
	@Override
	protected void onPostExecute(JSONObject result)
	{
		// Closes the spinner opened in onPreExecute; the result itself is not used here.
		progress.dismiss();
		super.onPostExecute(result);
	}
}
