// Stand-in for Easy Facebook's LoginListener (a sign-in service's client, not rebuilt).
package com.easy.facebook.android.facebook;

public interface LoginListener {
	void loginSuccess(Facebook facebook);

	void loginFail();

	void logoutSuccess();
}
