/*
 * Posts the text from the "message" intent extra as a Facebook status. On start it reuses a saved
 * login or begins a new one, then passes the activity result back to the login manager. After a
 * successful login it posts the text off the main thread, shows the outcome as a toast and closes
 * the activity.
 */
package com.evnoza.kidsjokes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.easy.facebook.android.apicall.GraphApi;
import com.easy.facebook.android.error.EasyFacebookError;
import com.easy.facebook.android.facebook.FBLoginManager;
import com.easy.facebook.android.facebook.Facebook;
import com.easy.facebook.android.facebook.LoginListener;

public class FacebookShareHandler extends Activity implements LoginListener {
	private FBLoginManager fbManager;
	public final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Read from the "message" extra in onCreate and posted later on a background thread; it is
	 * null if the extra was never supplied.
	 */
	String myMessage;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		myMessage = intent.getStringExtra("message");
		shareFacebook();
	}

	/**
	 * Asks for the publish_stream permission; a stored session is loaded, otherwise a fresh login
	 * starts.
	 */
	public void shareFacebook(){
		String[] permissions = new String[]{"publish_stream"};
		fbManager = new FBLoginManager(this, R.layout.custom_notification, FB_APP_ID, permissions);

		if(fbManager.existsSavedFacebook())
			fbManager.loadFacebook();
		else
			fbManager.login();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its request or result code, is handed to the login manager.
		fbManager.loginSuccess(data);
	}

	@Override
	public void loginFail() {
		fbManager.displayToast("Login failed!");
	}

	@Override
	public void logoutSuccess() {
		fbManager.displayToast("Logout success!");	
	}

	@Override
	public void loginSuccess(final Facebook facebook) {
		// The Graph API call runs in doInBackground; onPostExecute runs on the UI thread, shows
		// the toast and finishes the activity whether the post succeeded or failed.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String feedback;
				GraphApi graphApi = new GraphApi(facebook);

				try {
					graphApi.setStatus(myMessage);

					feedback = "Post to Facebook was successful!";
				} catch (EasyFacebookError e) {
					Log.d("TAG: ", e.toString());

					feedback = "Post to Facebook FAILED!";
				}

				return feedback;
			}
			@Override
			protected void onPostExecute(String result) {
				fbManager.displayToast(result);
				FacebookShareHandler.this.finish();
			}
		}.execute();
	}
}
