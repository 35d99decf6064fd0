/*
 * Shows the app's privacy policy text in a modal alert with a fixed title and an OK button that
 * only dismisses it.
 */
package com.evnoza.utilities;

import android.app.AlertDialog;
import android.content.Context;

import com.evnoza.R;

public final class PrivacyUtils {

	private PrivacyUtils() {}

	/**
	 * Shows the app's privacy policy in a dialog.
	 */
	public static void showPrivacyPolicy(Context context) {
		new AlertDialog.Builder(context)
			.setTitle("Privacy Policy")
			.setMessage(R.string.privacy_policy)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
