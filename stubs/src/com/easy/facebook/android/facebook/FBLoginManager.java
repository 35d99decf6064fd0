// Stand-in for Easy Facebook's FBLoginManager (a sign-in service, not rebuilt): login signs in
// at once and saves the session in preferences; the activity, as LoginListener, is told.
package com.easy.facebook.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

public class FBLoginManager {
	private final Activity activity;
	private final String appId;
	private final SharedPreferences prefs;

	public FBLoginManager(Activity activity, int layout, String appId, String[] permissions) {
		this.activity = activity;
		this.appId = appId;
		this.prefs = activity.getSharedPreferences("facebook", Activity.MODE_PRIVATE);
	}

	public boolean existsSavedFacebook() {
		return prefs.contains("session");
	}

	public void loadFacebook() {
		((LoginListener) activity).loginSuccess(new Facebook(prefs.getString("session", appId)));
	}

	public void login() {
		prefs.edit().putString("session", appId).commit();
		loadFacebook();
	}

	public void loginSuccess(Intent data) {
		loadFacebook();
	}

	public void displayToast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
