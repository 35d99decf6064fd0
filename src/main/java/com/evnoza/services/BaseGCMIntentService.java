/*
 * Handles push-messaging callbacks for the app. A new registration ID goes to ApiIntentService,
 * and its result callback records whether the server stored it. Each incoming message with extras
 * becomes a status-bar notification. Subclasses name the activity that a tap opens through
 * getMainActivityClass, and getLaunchIntent turns that into an intent. If no activity is given,
 * onMessage falls back to an empty broadcast. Unregistration and errors are only logged.
 */
package com.evnoza.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.evnoza.R;
import com.evnoza.utilities.PackageUtils;

public abstract class BaseGCMIntentService extends GCMBaseIntentService {

	public static final String ME = "GCMReceiver";
	private static final String TAG = "GCMIntentService";

	public BaseGCMIntentService() {
		super(TAG);
	}

	@Override
	public void onRegistered(final Context context, final String regId) {
		Intent intent = new Intent(context, ApiIntentService.class);
		intent.setAction("com.evnoza.intent.action.ADD_NOTIFICATION_REGISTRATION");
		intent.putExtra("packageName", context.getPackageName());
		intent.putExtra("regId", regId);
		// With a null handler the callback runs on whichever thread sends the result. Result codes
		// other than SUCCESS and FAILURE leave the registered-on-server flag unchanged.
		intent.putExtra("callback", new ResultReceiver(null) {

			@Override
			protected void onReceiveResult(final int resultCode, final Bundle resultData) {
				// SUCCESS: registration stored on the server, FAILURE: registration failed
				switch(resultCode) {
					case ApiIntentService.SUCCESS:
						GCMRegistrar.setRegisteredOnServer(context, true);
						break;
					case ApiIntentService.FAILURE:
						GCMRegistrar.setRegisteredOnServer(context, false);
						break;
				}
			}
		});
		context.startService(intent);
	}

	@Override
	public void onUnregistered(Context context, String regId) {
		Log.d(TAG, "onUnregistered - regId: " + regId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d(TAG, "onMessage - context: " + context);
		Bundle extras = intent.getExtras();
		// A message without extras produces no notification. Missing "msgbody" or "title" keys
		// just give null text.
		if (extras != null) {
			String message = intent.getExtras().getString("msgbody");
			String title = intent.getExtras().getString("title");

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = getLaunchIntent(context);
			PendingIntent contentIntent;
			if(notificationIntent != null) {
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			}
			else {
				contentIntent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
			}

			int icon = R.drawable.ic_launcher;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, message, when);

			// Tapping the notification removes it. Sound always plays, but vibration is added only
			// when the manifest requests the VIBRATE permission, because PackageUtils checks the
			// requested-permission list.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			if(PackageUtils.hasPermission(context, "android.permission.VIBRATE")) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			// Replaces the current time passed to the constructor, so the notification carries a
			// zero timestamp.
			notification.when = 0;
			notification.setLatestEventInfo(context, title, message, contentIntent);
			// The fixed id 1 means each new message replaces the previous notification instead of
			// adding another.
			mNotificationManager.notify(1, notification);

		}
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.e(TAG, "onError - errorId: " + errorId);
	}

	public abstract Class<? extends Activity> getMainActivityClass();
	
	/**
	 * Returns null when the subclass supplies no activity class, which makes onMessage use the
	 * empty broadcast instead.
	 */
	public Intent getLaunchIntent(Context context) {
		Class<? extends Activity> cls = getMainActivityClass();
		return (cls != null) ? new Intent(context, getMainActivityClass()) : null;
	}

}
