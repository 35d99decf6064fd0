// Stand-in for Easy Facebook's Facebook session (a sign-in service's client, not rebuilt).
package com.easy.facebook.android.facebook;

public class Facebook {
	public final String appId;

	public Facebook(String appId) { this.appId = appId; }
}
