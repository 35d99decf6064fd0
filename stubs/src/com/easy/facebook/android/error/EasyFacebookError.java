// Stand-in for Easy Facebook's EasyFacebookError (a sign-in service's client, not rebuilt).
package com.easy.facebook.android.error;

public class EasyFacebookError extends Exception {
	public EasyFacebookError(String message) { super(message); }
}
