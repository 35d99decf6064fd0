/*
 * Tests push registration and install-referrer tracking under Robolectric. GCMRegistrar and
 * GCMHelpers register or drop the device's id. Results are read from the registrar's local state
 * and from Servers: its registrations map, its received request log and the down switch that makes
 * posts fail. A push arrives as a RECEIVE intent and is checked through the shadow
 * NotificationManager. A referrer arrives as a broadcast to InstallReceiver and is checked through
 * the tracker's sent list.
 */
package com.evnoza.kidsjokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evnoza.helpers.GCMHelpers;
import com.evnoza.host.Device;
import com.evnoza.host.Servers;
import com.evnoza.kidsjokes.activities.MainActivity;
import com.evnoza.receivers.InstallReceiver;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushAndReferrerTest {
	/**
	 * Application of the Robolectric runtime, read in setup after Device.start().
	 */
	private Application app;

	@Before
	public void device() throws Exception {
		// Runs before every test and ahead of reading the application, so each test starts from
		// what Device.start prepares.
		Device.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void startRegistersForPushAndTellsTheServer() throws Exception {
		Device.run();
		String regId = GCMRegistrar.getRegistrationId(app);
		// The id is the failure message, so a wrong prefix shows the id that came back.
		assertTrue(regId, regId.startsWith("APA91b"));
		// Servers.registrations maps each registration id to the package that posted it.
		assertEquals("com.evnoza.kidsjokes", Servers.registrations.get(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void anIdNotOnTheServerIsPostedAgainAndAFailedPostLeavesTheFlagOff() throws Exception {
		Device.run();
		String regId = GCMRegistrar.getRegistrationId(app);
		// Dropping both the server record and the local flag makes the id unknown to the server,
		// so register must post it again.
		Servers.registrations.clear();
		GCMRegistrar.setRegisteredOnServer(app, false);
		GCMHelpers.register(app);
		Device.run();
		assertEquals("com.evnoza.kidsjokes", Servers.registrations.get(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		GCMRegistrar.setRegisteredOnServer(app, false);
		// With Servers.down set the post fails, and the registered-on-server flag must stay false.
		Servers.down = true;
		GCMHelpers.register(app);
		Device.run();
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void unregisterDropsTheIdThenTheServersRecord() throws Exception {
		Device.run();
		String regId = GCMRegistrar.getRegistrationId(app);
		// The first unregister only clears the local id; the server flag stays true until a second
		// unregister sends the removal request.
		GCMHelpers.unregister(app);
		Device.run();
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		GCMHelpers.unregister(app);
		Device.run();
		// The request is matched only up to the gcmregid key; afterwards the id is still expected
		// in Servers.registrations.
		assertTrue(Servers.received.toString().contains("func=removeNotificationRegistration&pckname=com.evnoza.kidsjokes&gcmregid="));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(Servers.registrations.containsKey(regId));
	}

	@Test
	public void aPushPostsANotificationThatOpensHome() throws Exception {
		Device.run();
		// The title and msgbody extras become the notification's title and text.
		app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("title", "New jokes!").putExtra("msgbody", "Ten new animal jokes are in."));
		Device.run();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("New jokes!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Ten new animal jokes are in.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification must cancel itself when tapped and must not use the default vibration.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(0, notification.defaults & Notification.DEFAULT_VIBRATE);
		// The saved intent behind the pending intent shows where a tap leads.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

		// A push with neither extra posts nothing, so the count stays at one.
		app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
		Device.run();
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
	}

	/**
	 * Sends one INSTALL_REFERRER broadcast straight to InstallReceiver, with uri as the intent
	 * data and extra as the referrer extra, and returns the single hit it produced. The sent list
	 * is cleared first so only this broadcast's hit is counted. The main looper is idled so the
	 * receiver runs before the count. Every hit must be an appview of the screen AppInstall, read
	 * from the &t and &cd keys.
	 */
	private Map<String, String> referrer(Uri uri, String extra) {
		Tracker tracker = GoogleAnalytics.getInstance(app).getTracker("UA-00000000-1");
		tracker.sent.clear();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER", uri)
				.setComponent(new ComponentName(app, InstallReceiver.class)).putExtra("referrer", extra));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, tracker.sent.size());
		Map<String, String> hit = tracker.sent.get(0);
		assertEquals("appview", hit.get("&t"));
		assertEquals("AppInstall", hit.get("&cd"));
		return hit;
	}

	@Test
	public void installReferrerSendsTheCampaign() {
		// utm_source, utm_medium and utm_campaign in the data URI map to &cs, &cm and &cn.
		Map<String, String> utm = referrer(Uri.parse("http://ads.example/?utm_source=school&utm_medium=flyer&utm_campaign=fall"), null);
		assertEquals("school", utm.get("&cs"));
		assertEquals("flyer", utm.get("&cm"));
		assertEquals("fall", utm.get("&cn"));
		// A URI without utm parameters counts as a referral whose source is the URI's host.
		Map<String, String> host = referrer(Uri.parse("http://blog.example/post"), null);
		assertEquals("referral", host.get("&cm"));
		assertEquals("blog.example", host.get("&cs"));
		// With no data URI the referrer extra alone supplies the parameters.
		Map<String, String> store = referrer(null, "utm_source=store&utm_medium=banner"); // as the store sends it
		assertEquals("store", store.get("&cs"));
		assertEquals("banner", store.get("&cm"));
		// With neither URI nor extra a hit is still sent, but it has no campaign source.
		assertFalse(referrer(null, null).containsKey("&cs"));
	}
}
