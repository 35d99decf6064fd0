/*
 * Robolectric tests for what the home and joke screens do around the jokes: review prompts,
 * release notes, fonts, analytics sessions and ads. Before each test Device.start() runs, the
 * recorded Flurry calls are cleared, App.timeToAsk is set to true and the default shared
 * preferences, which hold the review counters, are fetched. Dialogs are read after idling the main
 * looper, and server requests and failures come from Servers.
 */
package com.evnoza.kidsjokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.evnoza.host.Device;
import com.evnoza.host.Servers;
import com.evnoza.host.Start;
import com.evnoza.kidsjokes.activities.JokeActivity;
import com.evnoza.kidsjokes.activities.MainActivity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PromptsAdsAnalyticsTest {
	private SharedPreferences reviews;

	@Before
	public void device() throws Exception {
		Device.start();
		FlurryAgent.calls.clear();
		App.timeToAsk = true;
		reviews = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Idles the main looper so posted alerts exist before the latest one is taken.
	 */
	private static AlertDialog latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void reviewPromptOnTheServersCountOpensTheStorePage() throws Exception {
		// With the nag counter at 1, launch requests the ratings config, bumps the counter to 2
		// and shows the rate prompt; Rate It opens the store page and sets review_sent.
		reviews.edit().putInt("reviews_nag_counter", 1).commit();
		MainActivity home = (MainActivity) Start.launch();
		assertTrue(Servers.received.contains("api.ratings.example /ratings.php?func=getconfig&context=com.evnoza.kidsjokes"));
		assertEquals(2, reviews.getInt("reviews_nag_counter", 0));
		AlertDialog dialog = latestDialog();
		assertEquals("Do you like Kids Jokes? Please rate it in the Play store!", shadowOf(dialog).getMessage().toString());
		assertEquals("Rate It", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.evnoza.kidsjokes", shadowOf(home).getNextStartedActivity().getDataString());
		assertTrue(reviews.getBoolean("review_sent", false));
	}

	@Test
	public void reviewPromptNeverStopsItAndAFailedFetchShowsNothing() throws Exception {
		reviews.edit().putInt("reviews_nag_counter", 1).commit();
		Start.launch();
		AlertDialog dialog = latestDialog();
		// The negative button sets never_clicked.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reviews.getBoolean("never_clicked", false));

		ShadowAlertDialog.reset();
		reviews.edit().putInt("reviews_nag_counter", 1).putBoolean("never_clicked", false).commit();
		// With the server down the config fetch fails, and the counter is left at 1 rather than
		// bumped.
		Servers.down = true;
		App.timeToAsk = true;
		Robolectric.buildActivity(MainActivity.class).setup();
		Device.run();
		assertEquals(1, reviews.getInt("reviews_nag_counter", 0));
	}

	@Test
	public void releaseNotesShowOnAnUpgradeOnly() throws Exception {
		// A stored code of 5 is an upgrade to 10: the notes show and 10 is saved.
		App.Settings.setVersionCode(5);
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog notes = latestDialog();
		assertEquals("What's New?", shadowOf(notes).getTitle().toString());
		assertEquals("Version 1.0: more jokes, favourites and sharing.", shadowOf(notes).getMessage().toString());
		assertEquals(10, App.Settings.getVersionCode());

		ShadowAlertDialog.reset();
		// A code of 0 counts as a first install: 10 is saved but no notes show.
		App.Settings.setVersionCode(0);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(10, App.Settings.getVersionCode());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		App.Settings.setVersionCode(5);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the notes are not fetched, and the stored 5 is kept.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(5, App.Settings.getVersionCode());
	}

	@Test
	public void screensUseTheLoadedFonts() throws Exception {
		MainActivity home = (MainActivity) Start.launch();
		// Titles and body text use the two shared AppTheme typefaces, checked by identity.
		assertSame(AppTheme.typefaceBold, ((TextView) home.findViewById(R.id.joke_title)).getTypeface());
		assertSame(AppTheme.typeface, ((TextView) home.findViewById(R.id.joke_material)).getTypeface());
	}

	@Test
	public void analyticsSessionsUserAndInstallOnce() throws Exception {
		// A launch starts a Flurry session with the app's key, sets the user id to the device id,
		// logs Install and starts tracking the activity.
		Start.launch();
		assertTrue(FlurryAgent.calls.contains("onStartSession KIDSJOKES_FLURRY_KEY"));
		assertTrue(FlurryAgent.calls.contains("setUserId " + App.myDeviceId));
		assertTrue(FlurryAgent.calls.contains("logEvent Install"));
		assertTrue(EasyTracker.getInstance(null).calls.contains("start MainActivity"));
		FlurryAgent.calls.clear();
		// Stopping a second home screen ends the session and tracking without logging Install
		// again.
		Robolectric.buildActivity(MainActivity.class).setup().stop();
		assertFalse(FlurryAgent.calls.contains("logEvent Install"));
		assertTrue(FlurryAgent.calls.contains("onEndSession"));
		assertTrue(EasyTracker.getInstance(null).calls.contains("stop MainActivity"));
	}

	@Test
	public void bannerWithoutSubscriptionHiddenWhenSubscribed() throws Exception {
		// Without a subscription the banner shows and requests one ad; a subscribed result hides
		// it, and an unsubscribed one shows it again with a second request.
		MainActivity home = (MainActivity) Start.launch();
		AdView ad = (AdView) home.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(1, ad.requests);
		assertTrue(FlurryAgent.calls.contains("logEvent Ad - Banner Displayed"));
		home.onCheckSubscriptionResult(true);
		assertEquals(View.GONE, ad.getVisibility());
		home.onCheckSubscriptionResult(false);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(2, ad.requests);
	}

	@Test
	public void interstitialOnTheConfiguredCounts() throws Exception {
		// iAdCount rises by one per joke screen, from 1 to 4, and the interstitial is shown only
		// on the third screen.
		App.iAdCount = 1;
		InterstitialAd.shown = 0;
		Intent joke = new Intent().putExtra("lt", "category").putExtra("cid", "10").putExtra("id", "1");
		for (int i = 0; i < 3; i++) {
			Robolectric.buildActivity(JokeActivity.class, joke).setup();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i < 2 ? 0 : 1, InterstitialAd.shown);
		}
		assertEquals(4, App.iAdCount);
		assertTrue(FlurryAgent.calls.contains("logEvent Ad - Interstitial Displayed"));

		App.iAdCount = 10;
		// With an active subscription stored in the subs preferences, a joke screen shows no
		// interstitial and leaves iAdCount at 10.
		RuntimeEnvironment.getApplication().getSharedPreferences("subs", Context.MODE_PRIVATE).edit().putString("orderId", "GPA.1")
				.putInt("subscriptionStatus", 1).putLong("lastChecked", System.currentTimeMillis()).commit();
		Robolectric.buildActivity(JokeActivity.class, joke).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, InterstitialAd.shown);
		assertEquals(10, App.iAdCount);
	}
}
