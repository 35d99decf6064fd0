// Replacement for the GCM client library's GCMRegistrar: the registration id and the
// "registered on server" flag are kept in preferences, and the checks read the device and the
// manifest. Google's push service itself is a plain stand-in here: a registration is answered
// at once with a new id, and an unregistration at once, each as the intent the service would
// send to the app's GCM intent service.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

	private GCMRegistrar() {}

	/**
	 * Only the API level is checked; the library also throws when the Google Services Framework is
	 * missing.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * The app must declare its C2D_MESSAGE permission and a service for the push intents.
	 */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName());
		if (pm.queryIntentServices(intent, 0).isEmpty()) {
			throw new IllegalStateException("No service for " + ACTION_MESSAGE);
		}
	}

	/**
	 * senderIds are ignored here; the library sends them with its request.
	 */
	public static void register(Context context, String... senderIds) {
		context.startService(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
				.putExtra("registration_id", "APA91b" + UUID.randomUUID().toString().replace("-", "")));
	}

	public static void unregister(Context context) {
		context.startService(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
				.putExtra("unregistered", context.getPackageName()));
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
