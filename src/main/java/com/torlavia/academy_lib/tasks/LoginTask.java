/*
 * Signs a user in by posting email and password as a form to a configured server, then applies the
 * reply on the UI thread: it stores the user in shared preferences, switches the app locale,
 * reports to analytics and starts a content download. The activity is held through a
 * WeakReference, and each step first checks that it still exists and is not finishing, so work for
 * a closed screen is skipped. Instances come from create, which can substitute a subclass named in
 * the application's manifest meta-data. Two optional hooks follow: onAfterPostExecute with the raw
 * reply, and callbackContenuti once the follow-up download finishes.
 */
package com.torlavia.academy_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torlavia.academy_lib.R;
import com.torlavia.academy_lib.classes.user_data;
import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tools.AnalyticsManager;
import com.torlavia.academy_lib.tools.AppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Integer, JSONObject>
{
	public static final String RECONCILIATED_JSON_AUTH_RESPONSE = "RECONCILIATED_JSON_AUTH_RESPONSE";
    /**
     * Read when choosing the locale after login but never assigned in this class, so they must be
     * set before a task completes.
     */
    public static String SystemDefaultCountry;
	public static String SystemDefaultLanguage;

	protected boolean LOG = false;
	/**
	 * Passed unchanged to the DownloadContentsTask started after a successful login.
	 */
	protected boolean first = true;

	protected Context appCtx;
    protected String email;
    protected String password;
	
    // database
    protected DataSource DS;

	// callbacks
	protected CallbackContenuti callbackContenuti = null;

	/**
	 * Hook run at the very end of onPostExecute with the raw server reply, after the dialog is
	 * dismissed and any download has been started.
	 */
	public abstract static class OnAfterPostExecute
	{
		public abstract void execute(JSONObject waResult);
	}

    protected ProgressDialog pDialog;
	/**
	 * Weak so a running task does not keep a closed activity in memory; every use calls get() and
	 * checks it.
	 */
	protected WeakReference<Activity> actRef;
	protected OnAfterPostExecute onAfterPostExecute = null;

	/**
	 * Constructors are protected, so outside callers go through create.
	 */
	protected LoginTask(Activity act, DataSource DataSource, String email, String password, boolean first)
	{
		this(act, DataSource, email, password, first, null);
	}

	protected LoginTask(Activity act, DataSource DataSource, String email, String password, boolean first, OnAfterPostExecute opex)
	{
	    this.actRef = new WeakReference<>(act);
        this.DS = DataSource;
        this.appCtx = act.getApplicationContext();
        this.email = email;
        this.password = password;
        this.first = first;
		this.onAfterPostExecute = opex;
	}
    
    @Override
    protected void onPreExecute()
    {
		// A spinner is shown only while the activity is alive, since a finishing activity cannot
		// host a dialog.
		if (actRef.get() == null || actRef.get().isFinishing())
			Log.d(getClass().getCanonicalName(), "zombie onPreExecute");
		else
		{
			pDialog = ProgressDialog.show(actRef.get(),null,null);
	        pDialog.setContentView(new ProgressBar(actRef.get()));
			super.onPreExecute();
		}
    } 

	
	@Override
	protected JSONObject doInBackground(Void... params)
	{
        // Returns null without contacting the server when the activity is gone; otherwise failures
        // leave the empty object in place, so the result is non-null.
        if (actRef.get() != null && !actRef.get().isFinishing())
        {
            JSONObject resultjson = new JSONObject();

            HttpClient httpClient = new DefaultHttpClient();
            String urlServer = appCtx.getResources().getString(AppConfig.SHARED.getResId(R.string.WEB_SERVER_4));

            HttpPost postRequest = new HttpPost(urlServer);

            // add data post
            List<NameValuePair> params0 = new ArrayList<NameValuePair>(4);
            params0.add(new BasicNameValuePair("username", email));
            params0.add(new BasicNameValuePair("password", password));

            try
            {
                // Credentials travel in the request body as a URL-encoded form, not in the URL.
                postRequest.setEntity(new UrlEncodedFormEntity(params0));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            // end post
            try
            {
                postRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
                HttpResponse serverResponse = httpClient.execute(postRequest);
                HttpEntity serverResponseEntity = serverResponse.getEntity();

                if (serverResponseEntity != null)
                {
                    String serverResponseString = EntityUtils.toString(serverResponseEntity);
                    try {
                        resultjson = new JSONObject(serverResponseString);
                    } catch (JSONException e) {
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
            // Releases the connections of this one-off client once the response has been read.
            httpClient.getConnectionManager().shutdown();
            return resultjson;
        }

        return null;
	}
	
	@Override
	protected void onPostExecute(JSONObject result)
	{
        if (actRef.get() != null && !actRef.get().isFinishing())
		{
            user_data json_user = new user_data();
            try
            {
                json_user = new user_data(result);
                Log.i("RESULT_LOGIN", result + "");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            SharedPreferences SharedP = appCtx.getSharedPreferences(appCtx.getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
            // Any auth value other than NONAUTHENTICATED counts as a usable login and the user
            // data is saved; the two branches below only adjust language and the stored password.
            if(!json_user.getAuth().equals("NONAUTHENTICATED"))
            {
                json_user.updateSharedPreferences(SharedP);
                // Starts with the system language, which therefore also applies to any auth value
                // besides the two handled below.
                String languageToLoad = SystemDefaultLanguage; // your language
                SharedPreferences.Editor edit = SharedP.edit();

                //CASO UTENTE NON AUTORIZZATO
                if (json_user.getAuth().equals("UNAUTHORIZED"))
                {
                    // An unauthorized user gets the system language and country, for example "en"
                    // and "us" become "EN-US", while the short language stays "en".
                    json_user.setLanguage((SystemDefaultLanguage+"-"+SystemDefaultCountry).toUpperCase()); // language (e country) del sistema
                    json_user.setLanguage_short(SystemDefaultLanguage);
                    json_user.updateSharedPreferences(SharedP);
                    languageToLoad = SystemDefaultLanguage; // lingua sistema
                    edit.putString("USER_password", password);
                    Log.i("LANGUAGE", "unauthorized:" + SystemDefaultLanguage);
                }
                //CASO UTENTE AUTORIZZATO
                if (json_user.getAuth().equals("AUTHENTICATED"))
                {
                    languageToLoad = json_user.getLanguage_short(); // lingua utente
                    edit.putString("USER_password", password);
                    Log.i("LANGUAGE", "authenticated:" + json_user.getLanguage_short());
                }
                edit.commit();
                Log.i("LANGUAGE", "languageToLoad:" + languageToLoad);
                // Sets both the JVM default locale and the application resources' configuration,
                // so later string lookups use the chosen language.
                Locale locale = new Locale(languageToLoad);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                appCtx.getResources().updateConfiguration(config, appCtx.getResources().getDisplayMetrics());

                AnalyticsManager AM_SetUser = new AnalyticsManager(appCtx);
                AM_SetUser.setCustomDimensionsOnTracker(json_user.getEmail(), json_user.getVouchercode(), json_user.getLanguage_short());
                AnalyticsManager AM = new AnalyticsManager(appCtx);
                AM.BuildAndSend("AppStatus", "Login", "");
                // The anonymous subclass forwards completion to callbackContenuti after the normal
                // download handling.
                DownloadContentsTask dct = new DownloadContentsTask(actRef.get(), DS, first, false)
                {
                    @Override
                    protected void onPostExecute(JSONObject result)
                    {
                        super.onPostExecute(result);
                        if (LoginTask.this.callbackContenuti != null) LoginTask.this.callbackContenuti.OnContenutiCompleted();
                    }
                };
                pDialog.dismiss();
                dct.execute();
            }
			else
            {
				pDialog.dismiss();

				Toast.makeText(appCtx, appCtx.getResources().getString(R.string.non_authenticated_msg), Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
			if (onAfterPostExecute != null) onAfterPostExecute.execute(result);
        }
	}

	
    public void setCallbackContenuti(CallbackContenuti cb)
    {
    	this.callbackContenuti = cb;
    }

	public static LoginTask create(Activity act, DataSource DS, String email, String password, boolean first) { return create(act, DS, email, password, first, null); }

	/**
	 * Reads the application's meta-data under the key held in R.string.LOGINTASK_CLASSNAME; if
	 * present, that class is loaded and built through a public constructor taking the same six
	 * parameters, since getConstructor only finds public constructors. Without the key the base
	 * class is returned. Any lookup or reflection failure is printed and then turned into an
	 * IllegalArgumentException, so callers never receive null.
	 */
	public static LoginTask create(Activity act, DataSource DS, String email, String password, boolean first, OnAfterPostExecute opex)
	{
		// try and use the custom LoginTask implementation, if any

		try
		{
			Bundle metaData = act.getPackageManager().getActivityInfo(act.getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES).applicationInfo.metaData;

			if (metaData != null && metaData.containsKey(act.getString(R.string.LOGINTASK_CLASSNAME)))
			{
				String customLoginTaskName = metaData.getString(act.getString(R.string.LOGINTASK_CLASSNAME));

				Constructor<?> ctor = Class.forName(customLoginTaskName).getConstructor(Activity.class, DataSource.class, String.class, String.class, boolean.class, OnAfterPostExecute.class);
				ctor.setAccessible(true);

				LoginTask clt = (LoginTask)ctor.newInstance(act, DS, email, password, first, opex);

				return clt;
			}

			return new LoginTask(act, DS, email, password, first, opex);
		}
		catch (NoSuchMethodException e) { e.printStackTrace(); }
		catch (ClassNotFoundException e) { e.printStackTrace(); }
		catch (InstantiationException e) { e.printStackTrace(); }
		catch (IllegalAccessException e) { e.printStackTrace(); }
		catch (IllegalArgumentException e) { e.printStackTrace(); }
		catch (InvocationTargetException e) { e.printStackTrace(); }
		catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

		throw new IllegalArgumentException("Missing or incomplete LoginTask Implementation");
	}

	public static void logout(Context context)
	{
		// Clears every stored preference, not only the login fields, then in a second commit sets
		// fixed_password to true so that flag survives the logout.
		SharedPreferences sp = context.getSharedPreferences(context.getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.commit();

		edit = sp.edit();
		edit.putBoolean("fixed_password", true);
		edit.commit();
	}

    public interface CallbackContenuti
    {
    	void OnContenutiCompleted();
	}
}
