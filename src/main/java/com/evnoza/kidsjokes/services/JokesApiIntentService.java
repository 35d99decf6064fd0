/*
 * Background service that turns incoming intents into HTTP GET requests against the jokes API and
 * reports each outcome through a ResultReceiver. onHandleIntent picks a handler from the intent
 * action. Each handler reads the callback from EXTRA_CALLBACK, builds a client with a 7 s connect
 * and 10 s read timeout, appends its query to BASE_URL and executes the request. A reply is sent
 * as SUCCESS with the body under "response". A caught exception is sent as FAILURE with "type" and
 * "message". Handlers share no state, and nothing is reported when no callback was supplied.
 */
package com.evnoza.kidsjokes.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UnknownFormatConversionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JokesApiIntentService extends IntentService {
	
	
	/**
	 * Every request is this URL plus a query that starts with "?f=". The f value differs per
	 * handler: appurl, random_joke, joke, jokes, urate or ufav.
	 */
	public static final String BASE_URL = "http://api.jokesapp.example/kidsjokes.php";
	/**
	 * Result codes passed to ResultReceiver.send. Receivers find "response" in the bundle on
	 * SUCCESS and "type" plus "message" on FAILURE.
	 */
	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;

	/**
	 * Action strings compared exactly in onHandleIntent. A sender must use these constants, or the
	 * intent falls through and is ignored.
	 */
	public static final String ACTION_APPURL = "com.evnoza.beverages.intent.action.APPURL";
	public static final String ACTION_GET_RANDOM = "com.evnoza.beverages.intent.action.GET_RANDOM";
	public static final String ACTION_GET_JOKE = "com.evnoza.beverages.intent.action.GET_JOKE";
	public static final String ACTION_GET_JOKES = "com.evnoza.beverages.intent.action.GET_JOKES";
	public static final String ACTION_RATE = "com.evnoza.beverages.intent.action.RATE";
	public static final String ACTION_FAV = "com.evnoza.beverages.intent.action.FAV";

	/**
	 * Extras key under which the sender stores the ResultReceiver that is told the outcome.
	 */
	public static final String EXTRA_CALLBACK = "com.evnoza.beverages.intent.extra.CALLBACK";

	/**
	 * The platform creates the service through this no-argument constructor. The name passed up
	 * labels the worker thread.
	 */
	public JokesApiIntentService() {
		super("JokesApiIntentService");
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, so the blocking HTTP calls in
	 * the handlers never run on the UI thread. An action that matches none of the constants gets
	 * no callback at all.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		final String action = intent.getAction();
		if (action.equals(ACTION_APPURL)) {
			onActionAppurl(intent);
		} else if (action.equals(ACTION_GET_RANDOM)) {
			onActionGetRandom(intent);
		} else if (action.equals(ACTION_GET_JOKE)) {
			onActionGetJoke(intent);
		} else if (action.equals(ACTION_GET_JOKES)) {
			onActionGetJokes(intent);
		} else if (action.equals(ACTION_RATE)) {
			onActionRate(intent);
		} else if (action.equals(ACTION_FAV)) {
			onActionFav(intent);
		}
	}

	protected void onActionAppurl(Intent intent) {
		Bundle extra = intent.getExtras();
		// A missing callback is allowed: every send below sits behind a null check, so the request
		// still runs but its result is dropped.
		ResultReceiver callback = extra.getParcelable(EXTRA_CALLBACK);

		HttpParams httpParameters = new BasicHttpParams();
		// Waits 7000 ms for a connection and 10000 ms for data. A timeout surfaces as an
		// IOException and is reported as a FAILURE of type "IOException".
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		// The URI is set inside the try so that a URISyntaxException from building it goes back
		// through the callback instead of escaping the handler.
		HttpGet httpget = new HttpGet();

		try {
			StringBuilder sb = new StringBuilder();
			sb.append(BASE_URL);
			sb.append("?f=appurl");

			httpget.setURI(new URI(sb.toString()));
			HttpResponse httpresponse = httpClient.execute(httpget);

			HttpEntity entity = httpresponse.getEntity();
			// The body is passed on as plain text without parsing, unlike the joke, jokes, rate
			// and fav handlers, which require a JSON object.
			String content = EntityUtils.toString(entity);

			if (callback != null) {
				Bundle resultData = new Bundle();
				resultData.putString("response", content);
				callback.send(SUCCESS, resultData);
			}
			
		} catch (URISyntaxException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "URISyntaxException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (ClientProtocolException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "ClientProtocolException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (IOException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "IOException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (NullPointerException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "Database NullPointerException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (UnknownFormatConversionException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "Database UnknownFormatConversionException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		}

	}

	/**
	 * Same flow as onActionAppurl but with f=random_joke. The raw body goes back unparsed.
	 */
	protected void onActionGetRandom(Intent intent) {
		Bundle extra = intent.getExtras();
		ResultReceiver callback = extra.getParcelable(EXTRA_CALLBACK);

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet();

		try {
			StringBuilder sb = new StringBuilder();
			sb.append(BASE_URL);
			sb.append("?f=random_joke");

			httpget.setURI(new URI(sb.toString()));
			HttpResponse httpresponse = httpClient.execute(httpget);

			HttpEntity entity = httpresponse.getEntity();
			String content = EntityUtils.toString(entity);

			if (callback != null) {
				Bundle resultData = new Bundle();
				resultData.putString("response", content);
				callback.send(SUCCESS, resultData);
			}
			
		} catch (URISyntaxException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "URISyntaxException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (ClientProtocolException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "ClientProtocolException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (IOException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "IOException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (NullPointerException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "Database NullPointerException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (UnknownFormatConversionException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "Database UnknownFormatConversionException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		}

	}
	
	/**
	 * Requests a single joke. id falls back to -1 when the extra is absent and is always sent.
	 */
	protected void onActionGetJoke(Intent intent) {
		Bundle extra = intent.getExtras();
		ResultReceiver callback = extra.getParcelable(EXTRA_CALLBACK);
		
		long id = intent.getLongExtra("id", -1);
		String cid = intent.getStringExtra("cid");
		String ids = intent.getStringExtra("ids");

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet();

		try {
			StringBuilder sb = new StringBuilder();
			sb.append(BASE_URL);
			sb.append("?f=joke");
			sb.append("&id=");
			sb.append(id);
			// cid is added only when non-empty, but ids is added whenever non-null, even when
			// empty. Example: id 5, cid "" and ids null give BASE_URL + "?f=joke&id=5".
			if (cid != null && cid.length() > 0) {
				sb.append("&cid=");
				sb.append(cid);
			}
			if (ids != null) {
				sb.append("&ids=");
				sb.append(ids);
			}

			// Values are appended without encoding. A character that is illegal in a URI, such as
			// a space in ids, makes new URI throw URISyntaxException, which is reported as
			// FAILURE.
			httpget.setURI(new URI(sb.toString()));
			HttpResponse httpresponse = httpClient.execute(httpget);

			HttpEntity entity = httpresponse.getEntity();
			String content = EntityUtils.toString(entity);
			// Parsing requires the body to be a JSON object; anything else becomes a JSONException
			// FAILURE. On success the parsed object is re-serialized rather than passed through
			// verbatim.
			JSONObject json = new JSONObject(content);
			
			if (callback != null) {
				Bundle resultData = new Bundle();
				resultData.putString("response", json.toString());
				callback.send(SUCCESS, resultData);
			}

		} catch (URISyntaxException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "URISyntaxException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (ClientProtocolException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "ClientProtocolException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (IOException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "IOException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (JSONException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "JSONException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		}

	}
	
	
	/**
	 * Requests a list of jokes with optional filters. o is sent whenever non-null, cid only when
	 * non-empty, and ids whenever non-null.
	 */
	protected void onActionGetJokes(Intent intent) {
		Bundle extra = intent.getExtras();
		ResultReceiver callback = extra.getParcelable(EXTRA_CALLBACK);
		
		
		String o = intent.getStringExtra("o");
		String cid = intent.getStringExtra("cid");
		String ids = intent.getStringExtra("ids");
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet();

		try {
			StringBuilder sb = new StringBuilder();
			sb.append(BASE_URL);
			sb.append("?f=jokes");
			// Example: cid "3" with o and ids absent gives BASE_URL + "?f=jokes&cid=3". With none
			// of the three extras the query is just "?f=jokes".
			if (o != null) {
				sb.append("&o=");
				sb.append(o);
			}
			if (cid != null && cid.length() > 0) {
				sb.append("&cid=");
				sb.append(cid);
			}
			if (ids != null) {
				sb.append("&ids=");
				sb.append(ids);
			}
			
			httpget.setURI(new URI(sb.toString()));
			HttpResponse httpresponse = httpClient.execute(httpget);
			
			HttpEntity entity = httpresponse.getEntity();
			String content = EntityUtils.toString(entity);
			JSONObject json = new JSONObject(content);
			
			if (callback != null) {
				Bundle resultData = new Bundle();
				resultData.putString("response", json.toString());
				callback.send(SUCCESS, resultData);
			}
			
		} catch (UnsupportedEncodingException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "UnsupportedEncodingException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (URISyntaxException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "URISyntaxException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (ClientProtocolException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "ClientProtocolException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (IOException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "IOException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (JSONException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "JSONException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		}		
			
	}
	
	
	
	/**
	 * Sends a rating. Unlike the joke handlers, id, r and or are appended unconditionally, so a
	 * missing extra becomes the literal text null in the query.
	 */
	protected void onActionRate(Intent intent) {
		Bundle extra = intent.getExtras();
		ResultReceiver callback = extra.getParcelable(EXTRA_CALLBACK);
		
		String id = intent.getStringExtra("id");
		String r = intent.getStringExtra("r");
		String or = intent.getStringExtra("or");
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet();

		try {

			// Example: id "7", r "4" and or "3" give BASE_URL + "?f=urate&id=7&r=4&or=3".
			httpget.setURI(new URI(BASE_URL + "?f=urate&" + "id=" + id + "&" + "r=" + r + "&" + "or=" + or));
			HttpResponse httpresponse = httpClient.execute(httpget);
			
			HttpEntity entity = httpresponse.getEntity();
			String content = EntityUtils.toString(entity);
			JSONObject json = new JSONObject(content);
			
			if (callback != null) {
				Bundle resultData = new Bundle();
				resultData.putString("response", json.toString());
				callback.send(SUCCESS, resultData);
			}
			
		} catch (URISyntaxException e) {
			// In this handler the failure bundle is built only once a callback is known to exist.
			// The receiver sees the same result as with the other handlers.
			if (callback != null) {
				Bundle resultData = new Bundle();
				resultData.putString("type", "URISyntaxException");
				resultData.putString("message", e.getMessage());
				callback.send(FAILURE, resultData);
			}
		} catch (ClientProtocolException e) {
			if (callback != null) {
				Bundle resultData = new Bundle();
				resultData.putString("type", "ClientProtocolException");
				resultData.putString("message", e.getMessage());
				callback.send(FAILURE, resultData);
			}
		} catch (IOException e) {
			if (callback != null) {
				Bundle resultData = new Bundle();
				resultData.putString("type", "IOException");
				resultData.putString("message", e.getMessage());
				callback.send(FAILURE, resultData);
			}
		} catch (JSONException e) {
			if (callback != null) {
				Bundle resultData = new Bundle();
				resultData.putString("type", "JSONException");
				resultData.putString("message", e.getMessage());
				callback.send(FAILURE, resultData);
			}
		}		
	}
	
	
	/**
	 * Sends id and act with f=ufav. Both are always appended, so id "7" and act "1" give
	 * "?f=ufav&id=7&act=1", and a missing extra is sent as null.
	 */
	protected void onActionFav(Intent intent) {
		Bundle extra = intent.getExtras();
		ResultReceiver callback = extra.getParcelable(EXTRA_CALLBACK);
		
		String id = intent.getStringExtra("id");
		String act = intent.getStringExtra("act");
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet();

		try {

			httpget.setURI(new URI(BASE_URL + "?f=ufav&" + "id=" + id + "&" + "act=" + act));
			HttpResponse httpresponse = httpClient.execute(httpget);
			
			HttpEntity entity = httpresponse.getEntity();
			String content = EntityUtils.toString(entity);
			// The reply must be a JSON object. Any other body is reported as a JSONException
			// FAILURE, even when the request itself succeeded.
			JSONObject json = new JSONObject(content);
			
			if (callback != null) {
				Bundle resultData = new Bundle();
				resultData.putString("response", json.toString());
				callback.send(SUCCESS, resultData);
			}
			
		} catch (URISyntaxException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "URISyntaxException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (ClientProtocolException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "ClientProtocolException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (IOException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "IOException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		} catch (JSONException e) {
			Bundle resultData = new Bundle();
			resultData.putString("type", "JSONException");
			resultData.putString("message", e.getMessage());
			if (callback != null) callback.send(FAILURE, resultData);
		}		
	}
	
	
}
