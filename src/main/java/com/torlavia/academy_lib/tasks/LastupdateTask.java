/*
 * Runs on a background thread to check whether the videos and resources lists for the stored user
 * have newer content, and caches both lists in shared preferences when needed. run first fetches
 * each list's lastupdate timestamp and saves it under the _new keys, then re-reads the user from
 * preferences to confirm the email and language did not change meanwhile. If they changed, the
 * cached JSON is cleared; otherwise controllaTimestampEAggiornaSeNecessario decides whether to
 * download both full lists with the user's level. A static counter shared by all instances can
 * block a concurrent run, and the optional callback is posted to the UI thread after success.
 */
package com.torlavia.academy_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.torlavia.academy_lib.R;
import com.torlavia.academy_lib.classes.user_data;
import com.torlavia.academy_lib.tools.AppConfig;
import com.torlavia.academy_lib.tools.JSONParser;
import com.torlavia.academy_lib.tools.Utils;

import org.json.JSONObject;

public class LastupdateTask extends Thread
{
	private Activity activity;
    private SharedPreferences SharedP;
    private user_data user_logged;

	/**
	 * Static, so the lock and counter are shared across instances; running counts the runs that
	 * have passed the entry check and not yet left the try block.
	 */
	private static Object runningLock = new Object();
	private static int running = 0;
	/**
	 * When true, run exits at once if another instance is already running; when false, runs may
	 * overlap.
	 */
	public boolean checkRunning;

    private boolean LOG = true;
    
    private Callback callback = null;

    public interface Callback
    {
        void OnCompleted();
    }
    
    public LastupdateTask(Activity act)
    {
        this(act, true);
    }

    public LastupdateTask(Activity act, boolean check)
    {
        this(act, check, null);
    }

    public LastupdateTask(Activity act, boolean check, Callback callback)
    {
        super();
        this.activity = act;
        this.callback = callback;
        this.checkRunning = check;

        SharedP = this.activity.getApplicationContext().getSharedPreferences(this.activity.getApplicationContext().getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        user_logged = new user_data(SharedP);

		Log.e("LastupdateTask", hashCode()+"");
		Log.e("user_logged", user_logged.getEmail()+", "+user_logged.getLanguage());
    }
    
	@Override
	public void run()
	{
		synchronized (runningLock)
		{
			// Check and increment share one lock so two threads cannot both see zero and proceed;
			// this early return sits outside the try, so no decrement follows it, matching the
			// missing increment.
			if (checkRunning && running > 0) return;
			running++;
		}

		Log.d("lastupdate", "getting...");

        JSONParser jParser = new JSONParser();
        
        String DEFAULTURLSERVER1= activity.getString(AppConfig.SHARED.getResId(R.string.WEB_SERVER));
        String DEFAULTURLSERVER2= activity.getString(AppConfig.SHARED.getResId(R.string.WEB_SERVER_2));
        String TAG_USER	= activity.getString(R.string.TAG_USER);
		String TAG_LANG	= activity.getString(R.string.TAG_LANG);	
		String TAG_LEVEL= activity.getString(R.string.TAG_LEVEL);	

		String userid = Uri.encode(user_logged.getEmail());
		String lang = Utils.safeGetLanguage(activity, user_logged.getLanguage());

		Log.e("LastupdateTask", hashCode()+"");
		Log.e("user_logged", user_logged.getEmail()+", "+user_logged.getLanguage());

        // A three-character language code is cut to its first two characters, for example "abc"
        // becomes "ab", before being sent.
        if (lang.length() == 3)
            lang = lang.substring(0, 2);

        try
        {        
            String difficulty = "all";
            
            // No "?" is added, so the configured base strings must already end where the first
            // parameter can follow; the level is fixed to "all" here because only the lastupdate
            // field of this reply is read.
            String url  = DEFAULTURLSERVER1+TAG_USER+"="+userid+"&"+TAG_LANG+"="+lang+"&level="+difficulty;
            JSONObject currentJson_Videos = jParser.getJSONFromUrl(url);
            String url2 = DEFAULTURLSERVER2+TAG_USER+"="+userid+"&"+TAG_LANG+"="+lang+"&lastupdate=1";
            JSONObject currentJson_Resources = jParser.getJSONFromUrl(url2);
            if (LOG)
            {
	            Log.i("lastupdate_videos", url);
	            Log.i("lastupdate_resources", url2);
            }
	        // salvataggio del nuovo lastupdate (usato per confrontarlo con il current e scoprire se ci sono nuovi contenuti)
	        SharedPreferences.Editor editor = SharedP.edit();
	        if (LOG)Log.i("lastupdate_videos_new", currentJson_Videos.getLong("lastupdate")+"");
	        // getLong throws if the field is missing or not numeric, which jumps to the catch
	        // block before this editor is committed.
	        editor.putLong("lastupdate_videos_new", currentJson_Videos.getLong("lastupdate"));
	        if (LOG)Log.i("lastupdate_resources_new", currentJson_Resources.getLong("lastupdate")+"");
	        editor.putLong("lastupdate_resources_new", currentJson_Resources.getLong("lastupdate"));
	        editor.commit();
        	
        	user_data current_user_logged = new user_data(SharedP); // leggo di nuovo il current_user_logged per controllare che le variabili nelle preferences non siano cambiate rispetto all'inizio dell'esecuzione di questa classe
        	// Only email and language are compared, so a change of level alone is not treated as a
        	// different user.
        	if (!current_user_logged.getEmail().equals(user_logged.getEmail()) || !current_user_logged.getLanguage().equals(user_logged.getLanguage())) // l'utente e' cambiato mentre il task girava e ha ancora i dati dell'utente precedente
        	{
            	Log.i("LastupdateTask", "AGGIORNAMENTO NON DA FARE, IL JSON ERA PER L'UTENTE PRECEDENTE");
	        	editor = SharedP.edit();
	            editor.putString("json_videos_data", "");
	        	editor.putString("json_resources_data", "");
		        editor.commit();
		        Log.i("DownloadContentsTask", "json_videos_data e json_resources_data vengono svuotati");
        	}
        	else // l'utente non e' cambiato
        	{
		        if (controllaTimestampEAggiornaSeNecessario()) // per avviare il download dei json (quindi per sapere se ci sono aggiornamenti nei contenuti)
		        {
	            	Log.i("LastupdateTask", "AGGIORNAMENTO NECESSARIO, SALVATAGGIO JSON...");
	    			String level  = user_logged.getLevel(); // campo 'level' dell'utente
	    			if (TextUtils.isEmpty(level))
	    				level = "all";

	            	// salvataggio del json dei videos
	            	String urlVideos = DEFAULTURLSERVER1+TAG_USER+"="+userid+"&"+TAG_LANG+"="+lang+"&"+TAG_LEVEL+"="+level;
	            	JSONObject json = jParser.getJSONFromUrl(urlVideos);
	                editor.putString("json_videos_data", json.toString());
	                // salvataggio del json delle risorse
	                String urlResources = DEFAULTURLSERVER2+TAG_USER+"="+userid+"&"+TAG_LANG+"="+lang;
	                JSONObject json2 = jParser.getJSONFromUrl(urlResources);
	                editor.putString("json_resources_data", json2.toString());
	                // Both lists share one commit, so if the second download throws, neither list
	                // from this run is saved.
	                editor.commit();
	            	Log.i("LastupdateTask", "...JSON SALVATO");
	            	Log.e("LastupdateTask", hashCode()+"");
					Log.e("user_logged", user_logged.getEmail()+", "+user_logged.getLanguage());
					Log.e("json_videos_data", urlVideos);
					Log.e("json_videos_data", json.toString());
		        }
		        else
		            Log.i("LastupdateTask", "AGGIORNAMENTO NON NECESSARIO, NON SALVO IL JSON");
        	}
		}
        catch (Exception e)
        {
            Log.d("ERROR", " Error downloading json_videos/json_resources_data");
            Log.d("ERROR", " LastupdateTask will abort");
            e.printStackTrace();
            // A failure skips the callback, though the finally block still decrements the counter.
            return;
        }
        finally
        {
        	synchronized (runningLock) { running--; }
        }

        if (callback != null)
	        activity.runOnUiThread(new Runnable(){ public void run() { if (callback != null) callback.OnCompleted(); } });
	}

	public void setCallbackContenuti(Callback cb)
	{
		this.callback = cb;
	}
    
    // per sapere se bisogna modificare il json di videos e resources (vuol dire che ci sono o nuovi video o nuove risorse)
    private boolean controllaTimestampEAggiornaSeNecessario()
    {
        long new_videos_timestamp = SharedP.getLong("lastupdate_videos_new", 0);
        long new_resources_timestamp = SharedP.getLong("lastupdate_resources_new", 0);
        long current_videos_timestamp = SharedP.getLong("lastupdate_videos_current", 0);
        long current_resources_timestamp = SharedP.getLong("lastupdate_resources_current", 0);
        if( ((current_resources_timestamp < new_resources_timestamp) || (current_videos_timestamp < new_videos_timestamp)) && !jsonDatiPresente())
            return true;
        else
            return false;
    }
    
    // controlla solo l'esistenza, non la validita' del json
    private boolean jsonDatiPresente()
    {
        // Both stored strings must be non-empty for this to return true; a never-saved list reads
        // as "".
        String json_video_data = SharedP.getString("json_videos_data", "");
        String json_resources_data = SharedP.getString("json_resources_data", "");
        if (json_video_data.equals("") || json_resources_data.equals(""))
            return false;
        else
            return true;
    }
}
