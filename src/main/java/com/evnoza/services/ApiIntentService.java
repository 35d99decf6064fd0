/*
 * Runs each back-end API request on the IntentService worker thread, one queued intent at a time.
 * onHandleIntent matches the intent's action against the ACTION_ constants and hands the intent to
 * one handler. Each handler reads its inputs from intent extras and builds a URL from BASE_URL
 * plus a global.php func query. It then makes a blocking GET or form POST with a new HttpClient
 * and reports through the optional ResultReceiver. Outcomes are SUCCESS or FAILURE; failures carry
 * either the server's "reason" or an exception "type" and "message".
 */
package com.evnoza.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state between requests: every handler creates its own client and request objects, so
 * only the constants below are shared.
 */
public class ApiIntentService extends IntentService {
	/**
	 * Action strings are compared with equals in onHandleIntent, so senders must set exactly these
	 * values.
	 */
	public static final String ACTION_ADD_NOTIFICATION_REGISTRATION = "com.evnoza.intent.action.ADD_NOTIFICATION_REGISTRATION";
	public static final String ACTION_REMOVE_NOTIFICATION_REGISTRATION = "com.evnoza.intent.action.REMOVE_NOTIFICATION_REGISTRATION";
	public static final String ACTION_ADD_SUBSCRIPTION = "com.evnoza.intent.action.ADD_SUBSCRIPTION";
	public static final String ACTION_CHECK_SUBSCRIPTION = "com.evnoza.intent.action.CHECK_SUBSCRIPTION";
	public static final String ACTION_UPDATE_SUBSCRIPTION = "com.evnoza.intent.action.UPDATE_SUBSCRIPTION";

	/**
	 * Unlike the other actions, this value has no package-style prefix; it is still matched by
	 * exact string equality.
	 */
	public static final String ACTION_GET_FAQS = "ACTION_GET_FAQS";
	
	public static final String ACTION_SEND_CONTACT_US = "com.evnoza.intent.action.SEND_CONTACT_US";
	public static final String ACTION_SEND_RATE_CONTACT_US = "com.evnoza.intent.action.SEND_RATE_CONTACT_US";

	/**
	 * Result codes passed as the first argument of ResultReceiver.send; receivers tell outcomes
	 * apart by these two values and the bundle keys.
	 */
	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;

	/**
	 * Every request URL starts with this prefix, followed by a global.php query that names the
	 * server function.
	 */
	public static final String BASE_URL = "https://api.service.example/";

	/**
	 * Sent to the server as pckname in GET queries and as packageName in POST form bodies.
	 */
	public static final String EXTRA_REG_ID = "regId";
	public static final String EXTRA_PACKAGE_NAME = "packageName";
	
	
	/**
	 * These keys are used to read the extras, as form-field names in the POST bodies, and as keys
	 * in the check-subscription SUCCESS bundle.
	 */
	public static final String EXTRA_SUBSCRIPTION_ORDER_ID = "orderId";
	public static final String EXTRA_SUBSCRIPTION_ACCOUNT_ID = "accountId";
	public static final String EXTRA_SUBSCRIPTION_PRODUCT_ID = "productId";
	public static final String EXTRA_SUBSCRIPTION_PURCHASE_TIME = "purchaseTime";
	public static final String EXTRA_SUBSCRIPTION_PURCHASE_TOKEN = "purchaseToken";

	/**
	 * Key for the integer status copied from the check-subscription reply into the SUCCESS bundle.
	 */
	public static final String EXTRA_SUBSCRIPTION_STATUS = "status"; 
	
	/**
	 * Key of the optional ResultReceiver; when it is absent, handlers still make the request but
	 * report nothing.
	 */
	public static final String EXTRA_CALLBACK = "callback";

	/**
	 * IntentService takes the worker-thread name in its constructor; the platform needs a
	 * no-argument constructor to instantiate the service.
	 */
	public ApiIntentService() {
		super("ApiIntentService");
	}

	/**
	 * Called on the worker thread with one queued intent, so blocking network I/O is allowed here.
	 * An action that matches none of the constants is ignored and no callback is sent.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		String action = intent.getAction();

		if (action.equals(ACTION_ADD_NOTIFICATION_REGISTRATION)) {
			onActionAddNotificationRegistration(intent);
		} else if (action.equals(ACTION_REMOVE_NOTIFICATION_REGISTRATION)) {
			onActionRemoveNotificationRegistration(intent);
		} else if (action.equals(ACTION_ADD_SUBSCRIPTION)) {
			onActionAddSubscription(intent);
		} else if (action.equals(ACTION_CHECK_SUBSCRIPTION)) {
			onActionCheckSubscription(intent);
		} else if (action.equals(ACTION_UPDATE_SUBSCRIPTION)) {
			onActionUpdateSubscription(intent);
		}  else if (action.equals(ACTION_GET_FAQS)) {
			onActionGetFaqs(intent);
		} else if (action.equals(ACTION_SEND_CONTACT_US)) {
			onActionSendContactUs(intent);
		} else if (action.equals(ACTION_SEND_RATE_CONTACT_US)) {
			onActionSendRateContactUs(intent);
		}

	}

	/**
	 * Registers the push registration id for the package with a GET. SUCCESS means only that the
	 * reply parsed as a JSON object.
	 */
	public void onActionAddNotificationRegistration(Intent intent) {

		// Assumes the intent has an extras bundle; the callback entry itself may be missing, which
		// leaves callback null.
		ResultReceiver callback = intent.getExtras()
				.getParcelable(EXTRA_CALLBACK);

		String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
		String regId = intent.getStringExtra(EXTRA_REG_ID);

		HttpClient client = new DefaultHttpClient();

		HttpGet get = new HttpGet();

		try {

			// Values are appended without URL-encoding. A null extra becomes the text "null". A
			// character that is illegal in a URI, such as a space, makes new URI throw
			// URISyntaxException, which is reported as a FAILURE of that type.
			StringBuilder sUri = new StringBuilder();
			sUri.append(BASE_URL);
			sUri.append("global.php?func=addNotificationRegistration");
			sUri.append("&pckname=").append(packageName);
			sUri.append("&gcmregid=").append(regId);

			get.setURI(new URI(sUri.toString()));

			// Blocks until the server replies; the status code is not read, so only whether the
			// body parses decides the outcome.
			HttpResponse resp = client.execute(get);
			HttpEntity entity = resp.getEntity();
			String responseString = EntityUtils.toString(entity);

			// Only validates that the response is JSON
			JSONObject json = new JSONObject(responseString);

			// Sends an empty bundle to the receiver; with no callback, the outcome is discarded.
			if (callback != null) {
				Bundle data = new Bundle();
				callback.send(SUCCESS, data);
			}

		} catch (URISyntaxException e) {
			
			// Each catch puts the exception's simple class name under "type" and its message under
			// "message", so receivers can tell failure causes apart.
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "URISyntaxException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (ClientProtocolException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "ClientProtocolException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (IOException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "IOException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (JSONException e) {

			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "JSONException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
		}

	}

	/**
	 * Mirrors onActionAddNotificationRegistration with func=removeNotificationRegistration; the
	 * same query-building rules and failure bundles apply.
	 */
	public void onActionRemoveNotificationRegistration(Intent intent) {

		ResultReceiver callback = intent.getExtras()
				.getParcelable(EXTRA_CALLBACK);

		String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
		String regId = intent.getStringExtra(EXTRA_REG_ID);

		HttpClient client = new DefaultHttpClient();

		HttpGet get = new HttpGet();

		try {

			StringBuilder sUri = new StringBuilder();
			sUri.append(BASE_URL);
			sUri.append("global.php?func=removeNotificationRegistration");
			sUri.append("&pckname=").append(packageName);
			sUri.append("&gcmregid=").append(regId);

			get.setURI(new URI(sUri.toString()));

			HttpResponse resp = client.execute(get);
			HttpEntity entity = resp.getEntity();
			String responseString = EntityUtils.toString(entity);

			// Only validates that the response is JSON
			JSONObject json = new JSONObject(responseString);

			if (callback != null) {
				Bundle data = new Bundle();
				callback.send(SUCCESS, data);
			}

		} catch (URISyntaxException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "URISyntaxException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (ClientProtocolException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "ClientProtocolException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (IOException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "IOException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (JSONException e) {

			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "JSONException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
		}

	}

	/**
	 * Sends purchase details as a form POST. SUCCESS requires a subscription_id key in the JSON
	 * reply; otherwise the server's reason is forwarded as a FAILURE.
	 */
	public void onActionAddSubscription(Intent intent) {

		ResultReceiver callback = intent.getExtras()
				.getParcelable(EXTRA_CALLBACK);

		String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
		String orderId = intent.getStringExtra(EXTRA_SUBSCRIPTION_ORDER_ID);
		String accountId = intent
				.getStringExtra(EXTRA_SUBSCRIPTION_ACCOUNT_ID);
		String productId = intent
				.getStringExtra(EXTRA_SUBSCRIPTION_PRODUCT_ID);
		String purchaseTime = intent
				.getStringExtra(EXTRA_SUBSCRIPTION_PURCHASE_TIME);
		String purchaseToken = intent
				.getStringExtra(EXTRA_SUBSCRIPTION_PURCHASE_TOKEN);

		HttpClient client = new DefaultHttpClient();

		HttpPost post = new HttpPost();

		try {
			// The func selector stays in the URL query, while the purchase fields travel in the
			// request body.
			StringBuilder sUri = new StringBuilder();

			sUri.append(BASE_URL);
			sUri.append("global.php?func=addSubscription");

			// All six fields are added even when an extra is null, unlike
			// onActionCheckSubscription, which skips null values.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(EXTRA_SUBSCRIPTION_ORDER_ID,
					orderId));
			params.add(new BasicNameValuePair(EXTRA_SUBSCRIPTION_ACCOUNT_ID,
					accountId));
			params.add(new BasicNameValuePair(EXTRA_SUBSCRIPTION_PRODUCT_ID,
					productId));
			params.add(new BasicNameValuePair(
					EXTRA_SUBSCRIPTION_PURCHASE_TIME, purchaseTime));
			params.add(new BasicNameValuePair(
					EXTRA_SUBSCRIPTION_PURCHASE_TOKEN, purchaseToken));
			params.add(new BasicNameValuePair(EXTRA_PACKAGE_NAME, packageName));

			// UrlEncodedFormEntity can throw UnsupportedEncodingException, a subclass of
			// IOException, so the IOException branch handles it.
			post.setEntity(new UrlEncodedFormEntity(params));

			post.setURI(new URI(sUri.toString()));

			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();
			String responseString = EntityUtils.toString(entity);

			JSONObject json = new JSONObject(responseString);

			if (callback != null) {
				// The key's presence alone counts as success; its value is neither read nor passed
				// on.
				if(json.has("subscription_id")){

					Bundle data = new Bundle();
					callback.send(SUCCESS, data);
					
				}else {
					
					Bundle data = new Bundle();
					// optString returns an empty string when the reply has no reason, so this
					// FAILURE bundle always has a reason entry, possibly empty.
					data.putString("reason", json.optString("reason"));
					callback.send(FAILURE, data);
					
				}
			}

		} catch (URISyntaxException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "URISyntaxException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (IOException e) {
			
			// There is no separate ClientProtocolException branch here. As a subclass of
			// IOException, it lands in this branch and is reported with type "IOException".
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "IOException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (JSONException e) {

			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "JSONException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
		}

	}

	/**
	 * Asks the server for a subscription's current state. Only non-null extras are sent, so
	 * callers may identify the purchase by any subset of the fields.
	 */
	public void onActionCheckSubscription(Intent intent) {

		ResultReceiver callback = intent.getExtras()
				.getParcelable(EXTRA_CALLBACK);

		String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
		String orderId = intent.getStringExtra(EXTRA_SUBSCRIPTION_ORDER_ID);
		String accountId = intent
				.getStringExtra(EXTRA_SUBSCRIPTION_ACCOUNT_ID);
		String productId = intent
				.getStringExtra(EXTRA_SUBSCRIPTION_PRODUCT_ID);
		String purchaseToken = intent
				.getStringExtra(EXTRA_SUBSCRIPTION_PURCHASE_TOKEN);

		HttpClient client = new DefaultHttpClient();

		HttpPost post = new HttpPost();

		try {
			StringBuilder sUri = new StringBuilder();

			sUri.append(BASE_URL);
			sUri.append("global.php?func=checkSubscription");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Skipping nulls keeps absent fields out of the form. For example, setting only
			// orderId and packageName yields a body with just those two pairs.
			if (orderId != null) {
				params.add(new BasicNameValuePair(EXTRA_SUBSCRIPTION_ORDER_ID,
						orderId));
			}

			if (accountId != null) {
				params.add(new BasicNameValuePair(
						EXTRA_SUBSCRIPTION_ACCOUNT_ID, accountId));
			}

			if (productId != null) {
				params.add(new BasicNameValuePair(
						EXTRA_SUBSCRIPTION_PRODUCT_ID, productId));
			}

			if (purchaseToken != null) {
				params.add(new BasicNameValuePair(
						EXTRA_SUBSCRIPTION_PURCHASE_TOKEN, purchaseToken));
			}

			if (packageName != null) {
				params.add(new BasicNameValuePair(EXTRA_PACKAGE_NAME,
						packageName));
			}

			post.setEntity(new UrlEncodedFormEntity(params));

			post.setURI(new URI(sUri.toString()));

			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();
			String responseString = EntityUtils.toString(entity);

			JSONObject json = new JSONObject(responseString);

			// A reason key in the reply means failure; otherwise all four fields read below must
			// be present.
			if (callback != null) {
				if (json.has("reason")) {
					Bundle data = new Bundle();
					data.putString("reason", json.getString("reason"));
					callback.send(FAILURE, data);
				} else {
					// getString and getInt throw JSONException when a key is missing, so the reply
					// becomes a FAILURE with type JSONException rather than a partial SUCCESS
					// bundle. The accountId that was sent is not copied back.
					Bundle data = new Bundle();
					data.putString(EXTRA_SUBSCRIPTION_ORDER_ID,
							json.getString(EXTRA_SUBSCRIPTION_ORDER_ID));
					data.putString(EXTRA_SUBSCRIPTION_PRODUCT_ID,
							json.getString(EXTRA_SUBSCRIPTION_PRODUCT_ID));
					data.putString(EXTRA_SUBSCRIPTION_PURCHASE_TOKEN,
							json.getString(EXTRA_SUBSCRIPTION_PURCHASE_TOKEN));
					// org.json's getInt also accepts a numeric string such as "1" and converts it
					// to the int.
					data.putInt(EXTRA_SUBSCRIPTION_STATUS,
							json.getInt(EXTRA_SUBSCRIPTION_STATUS));

					callback.send(SUCCESS, data);
				}
			}

		} catch (URISyntaxException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "URISyntaxException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (ClientProtocolException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "ClientProtocolException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (IOException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "IOException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (JSONException e) {

			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "JSONException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
		}
	}

	/**
	 * Sends the same six-field form POST as onActionAddSubscription, but to
	 * updateSubscriptionWithAccountId. SUCCESS needs only a JSON object reply, whatever keys it
	 * holds, including a reason.
	 */
	public void onActionUpdateSubscription(Intent intent) {

		ResultReceiver callback = intent.getExtras()
				.getParcelable(EXTRA_CALLBACK);

		String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
		String orderId = intent.getStringExtra(EXTRA_SUBSCRIPTION_ORDER_ID);
		String accountId = intent
				.getStringExtra(EXTRA_SUBSCRIPTION_ACCOUNT_ID);
		String productId = intent
				.getStringExtra(EXTRA_SUBSCRIPTION_PRODUCT_ID);
		String purchaseTime = intent
				.getStringExtra(EXTRA_SUBSCRIPTION_PURCHASE_TIME);
		String purchaseToken = intent
				.getStringExtra(EXTRA_SUBSCRIPTION_PURCHASE_TOKEN);

		HttpClient client = new DefaultHttpClient();

		HttpPost post = new HttpPost();

		try {
			StringBuilder sUri = new StringBuilder();

			sUri.append(BASE_URL);
			sUri.append("global.php?func=updateSubscriptionWithAccountId");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(EXTRA_SUBSCRIPTION_ORDER_ID,
					orderId));
			params.add(new BasicNameValuePair(EXTRA_SUBSCRIPTION_ACCOUNT_ID,
					accountId));
			params.add(new BasicNameValuePair(EXTRA_SUBSCRIPTION_PRODUCT_ID,
					productId));
			params.add(new BasicNameValuePair(
					EXTRA_SUBSCRIPTION_PURCHASE_TIME, purchaseTime));
			params.add(new BasicNameValuePair(
					EXTRA_SUBSCRIPTION_PURCHASE_TOKEN, purchaseToken));
			params.add(new BasicNameValuePair(EXTRA_PACKAGE_NAME, packageName));

			post.setEntity(new UrlEncodedFormEntity(params));

			post.setURI(new URI(sUri.toString()));

			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();
			String responseString = EntityUtils.toString(entity);

			// Only validates that the response is JSON
			JSONObject json = new JSONObject(responseString);

			// No field of the parsed reply is examined before reporting SUCCESS.
			if (callback != null) {
				Bundle data = new Bundle();
				callback.send(SUCCESS, data);
			}

		} catch (URISyntaxException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "URISyntaxException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (ClientProtocolException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "ClientProtocolException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (IOException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "IOException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (JSONException e) {

			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "JSONException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
		}
	}

	/**
	 * Fetches FAQ content for the package and passes the raw body, unparsed, under "response".
	 * With no JSON parsing, there is no JSONException branch.
	 */
	public void onActionGetFaqs(Intent intent) {

		ResultReceiver callback = intent.getExtras()
				.getParcelable(EXTRA_CALLBACK);

		String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);

		HttpClient client = new DefaultHttpClient();

		HttpGet get = new HttpGet();

		try {

			StringBuilder sUri = new StringBuilder();
			sUri.append(BASE_URL);
			sUri.append("global.php?func=getFAQs");
			// Appended without encoding, like the registration queries, so a space in packageName
			// causes a URISyntaxException FAILURE.
			sUri.append("&pckname=").append(packageName);

			get.setURI(new URI(sUri.toString()));

			HttpResponse resp = client.execute(get);
			HttpEntity entity = resp.getEntity();
			String responseString = EntityUtils.toString(entity);

			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("response", responseString);
				callback.send(SUCCESS, data);
			}

		} catch (URISyntaxException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "URISyntaxException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (ClientProtocolException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "ClientProtocolException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} catch (IOException e) {
			
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("type", "IOException");
				data.putString("message", e.getMessage());
				callback.send(FAILURE, data);
			}
			
		} 

	}
	
	/**
	 * Sends a contact message as GET query parameters, with 15-second connect and read timeouts.
	 * The server's reply is forwarded raw under "response".
	 */
	public void onActionSendContactUs(Intent intent){
		
		// Reads the same "callback" key as EXTRA_CALLBACK but through getParcelableExtra, which
		// returns null when the intent has no extras.
		ResultReceiver callback = intent.getParcelableExtra("callback");
		
		HttpParams httpParameters = new BasicHttpParams();
		
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 15 * 1000;
		// 15 * 1000 = 15000 ms. When a limit elapses, the request fails with an IOException
		// subtype, which is reported through the IOException branch.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 15 * 1000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient client = new DefaultHttpClient(httpParameters);

		HttpGet get = new HttpGet();

		try {
			
			// Each of these fields is optional and is added to the query only when present.
			String email = intent.getStringExtra("email");
			String subject = intent.getStringExtra("subject");
			String body = intent.getStringExtra("body");
			
			StringBuilder sUri = new StringBuilder();
			sUri.append("global.php?func=contact");
			
			// URLEncoder.encode applies form encoding, so "a b@c" becomes "a+b%40c", which keeps
			// new URI from rejecting spaces or reserved characters in user text.
			if(email != null){
				sUri.append("&e=").append(URLEncoder.encode(email));
			}
			
			if(subject != null){
				sUri.append("&s=").append(URLEncoder.encode(subject));
			}
			
			if(body != null){
				sUri.append("&b=").append(URLEncoder.encode(body));
			}
			
			// The package comes from the service's own getPackageName(), not from an extra.
			sUri.append("&p=").append(getPackageName());
			
			// The relative path is built first and BASE_URL is prepended here; the concatenation
			// calls sUri.toString().
			get.setURI(new URI(BASE_URL + sUri));

			HttpResponse resp = client.execute(get);
			HttpEntity entity = resp.getEntity();
			String responseString = EntityUtils.toString(entity);

			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("response", responseString);
				callback.send(SUCCESS, data);
			}
			
		} catch (URISyntaxException e) {
			
			// Here the failure bundle is built before the callback check, with the same type and
			// message keys as the other handlers.
			Bundle data = new Bundle();
			data.putString("type", "URISyntaxException");
			data.putString("message", e.getMessage());
			if (callback != null) {
				callback.send(FAILURE, data);
			}
			
		} catch (ClientProtocolException e) {
			
			Bundle data = new Bundle();
			data.putString("type", "ClientProtocolException");
			data.putString("message", e.getMessage());
			if (callback != null) {
				callback.send(FAILURE, data);
			}
			
		} catch (IOException e) {
			
			Bundle data = new Bundle();
			data.putString("type", "IOException");
			data.putString("message", e.getMessage());
			if (callback != null) {
				callback.send(FAILURE, data);
			}
			
		} 
		
	}
	
	/**
	 * Follows the same flow as onActionSendContactUs against func=rate_contact, carrying only
	 * email and body; there is no subject parameter.
	 */
	public void onActionSendRateContactUs(Intent intent){
		
		ResultReceiver callback = intent.getParcelableExtra("callback");
		
		HttpParams httpParameters = new BasicHttpParams();
		
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 15 * 1000;
		// Uses the same 15000 ms connect and read limits as the contact request.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 15 * 1000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient client = new DefaultHttpClient(httpParameters);

		HttpGet get = new HttpGet();

		try {
			
			String email = intent.getStringExtra("email");
			String body = intent.getStringExtra("body");
			
			StringBuilder sUri = new StringBuilder();
			sUri.append("global.php?func=rate_contact");
			
			if(email != null){
				sUri.append("&e=").append(URLEncoder.encode(email));
			}

			if(body != null){
				sUri.append("&b=").append(URLEncoder.encode(body));
			}
			
			// As in the contact request, the package name is the service's own, and it is always
			// the last query parameter.
			sUri.append("&p=").append(getPackageName());
			
			get.setURI(new URI(BASE_URL + sUri));

			HttpResponse resp = client.execute(get);
			HttpEntity entity = resp.getEntity();
			String responseString = EntityUtils.toString(entity);

			if (callback != null) {
				Bundle data = new Bundle();
				data.putString("response", responseString);
				callback.send(SUCCESS, data);
			}
			
		} catch (URISyntaxException e) {
			
			Bundle data = new Bundle();
			data.putString("type", "URISyntaxException");
			data.putString("message", e.getMessage());
			if (callback != null) {
				callback.send(FAILURE, data);
			}
			
		} catch (ClientProtocolException e) {
			
			Bundle data = new Bundle();
			data.putString("type", "ClientProtocolException");
			data.putString("message", e.getMessage());
			if (callback != null) {
				callback.send(FAILURE, data);
			}
			
		} catch (IOException e) {
			
			Bundle data = new Bundle();
			data.putString("type", "IOException");
			data.putString("message", e.getMessage());
			if (callback != null) {
				callback.send(FAILURE, data);
			}
			
		} 
		
	}

}
