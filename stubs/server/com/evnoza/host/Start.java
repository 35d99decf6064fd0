// The start: the app as a user starts it, on Robolectric as the device. Not a test; run with
//   mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
// It prints the home screen's text, writes target/home.png, then shows the push registration
// and a push message delivered as Google's push service would.
package com.evnoza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Device.start();
		Activity home = launch();
		System.out.println("Home screen:");
		print(home.getWindow().getDecorView());
		String out = System.getProperty("app.out") + "/home.png";
		screenshot(home, out);
		System.out.println("Screenshot: " + out);
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("Push registration: " + GCMRegistrar.getRegistrationId(app) + ", on server: " + GCMRegistrar.isRegisteredOnServer(app));
		// Google's push service sends this action as a broadcast to the app's receiver; here the
		// service is started directly, so no receiver runs.
		app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("title", "New jokes!").putExtra("msgbody", "Ten new animal jokes are in."));
		Device.run();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	/** The launcher activity from the manifest, past the splash, to the screen it opens. */
	public static Activity launch() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity splash = start(launcher);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Activity next = start(shadowOf(splash).getNextStartedActivity());
		Device.run();
		return next;
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) throws Exception {
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}

	static void screenshot(Activity activity, String path) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream file = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
	}
}
