/*
 * Registers one device token with a push-notification endpoint on a background thread, tagged with
 * the user's language. run builds a JSON body with single-element tokens and tags arrays, posts it
 * as UTF-8 with a key header, logs the status line and then shuts the client down. Failures are
 * only printed; nothing is returned or retried.
 */
package com.torlavia.academy_lib.tasks;

import android.util.Log;

import com.torlavia.academy_lib.classes.user_data;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class PushboxTokenSend extends Thread
{
	private String registrationID;
	private user_data user;
	private String url;

	public PushboxTokenSend(String newRegistrationID, user_data user, String url)
	{
		registrationID = newRegistrationID;
		this.user = user;
		this.url = url;
	}

	@Override
	public void run()
	{
		// The body takes the shape {"tokens":[id],"tags":[language]}.
		JSONObject params = new JSONObject();

		JSONArray tokens = new JSONArray();
        tokens.put(registrationID);
		JSONArray tags = new JSONArray();
        tags.put(this.user.getLanguage()); // the user's language is sent as tag
		try
		{
			params.put("tokens", tokens);
			params.put("tags", tags);
		}
		catch (Exception e) { e.printStackTrace(); }

		HttpClient pushboxClient = new DefaultHttpClient();

		HttpPost postRequest = new HttpPost(this.url);
		Log.i("PN-PUSHBOX", String.format("Pushbox request URL: %s", this.url));
		try
		{
			postRequest.setEntity(new StringEntity(params.toString(),"UTF-8"));
			Log.i("PN-PUSHBOX", String.format("Pushbox request POST: %s", params.toString()));
		}
		catch (UnsupportedCharsetException e) { e.printStackTrace(); }

		try
		{
			postRequest.setHeader("X-PUSHBOX-Key", "YOUR_PUSHBOX_KEY");
			HttpResponse serverResponse = pushboxClient.execute(postRequest);
			// Only the status code and reason phrase are read; the response body is left unread.
			Log.i("PN-PUSHBOX", String.format("Pushbox response: %d %s", serverResponse.getStatusLine().getStatusCode(), serverResponse.getStatusLine().getReasonPhrase()));
		}
		catch (ClientProtocolException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
		// Reached after a failed request too, since both catch blocks fall through to it.
		pushboxClient.getConnectionManager().shutdown();
	}
}
