/*
 * Tests the share flows, the Facebook poster and action-bar navigation under Robolectric. A share
 * button or menu item opens a "How to Share" dialog. Its positive button starts a chooser around a
 * SEND intent. Its negative button starts FacebookShareHandler with the same text in a message
 * extra. Share events are checked through FlurryAgent.calls and Facebook posts through
 * GraphApi.posted. Navigation is checked through the activities each selection starts and the
 * labels ActionBarArrayAdapter builds.
 */
package com.evnoza.kidsjokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.easy.facebook.android.apicall.GraphApi;
import com.evnoza.host.Device;
import com.evnoza.host.Start;
import com.evnoza.kidsjokes.activities.JokeActivity;
import com.evnoza.kidsjokes.activities.JokesActivity;
import com.evnoza.kidsjokes.activities.MainActivity;
import com.evnoza.kidsjokes.widgets.ActionBarArrayAdapter;
import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShareAndNavigationTest {

	@Before
	public void device() throws Exception {
		Device.start();
		// Cleared after Device.start so logged() sees only this test's events.
		FlurryAgent.calls.clear();
	}

	/**
	 * True when any recorded call begins with "logEvent ", the event name and " {" and also
	 * contains every given param as a substring, in any order. For example logged("Joke Shared",
	 * "Method=Non-Facebook") matches "logEvent Joke Shared {Method=Non-Facebook, From Page=Joke}".
	 * With no params the prefix alone decides.
	 */
	static boolean logged(String event, String... params) {
		for (String call : FlurryAgent.calls) {
			boolean all = call.startsWith("logEvent " + event + " {");
			// &= keeps the result false once any param is missing.
			for (String param : params) all &= call.contains(param);
			if (all) return true;
		}
		return false;
	}

	private static AlertDialog latestDialog() {
		// Idles first so a dialog shown by posted work exists before the latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text of a started chooser, through each chooser it wraps, to the SEND intent. */
	private static String sharedText(Activity activity) {
		// Idles so a posted start is recorded; each chooser holds the next intent in EXTRA_INTENT,
		// and the loop unwraps until the intent is no longer a chooser, which must then be SEND.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		while (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
			intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	/**
	 * Opens the full list, clicks its first row and returns the joke screen that click started, as
	 * JokesTest.next builds it.
	 */
	private static JokeActivity firstJoke() throws Exception {
		JokesActivity list = JokesTest.allJokes();
		ListView rows = (ListView) list.findViewById(R.id.listJokeItems);
		// getView builds a fresh row; performClick runs that row view's own click listener, not a
		// ListView item click.
		rows.getAdapter().getView(0, null, rows).performClick();
		return JokesTest.next(list, JokeActivity.class);
	}

	@Test
	public void shareAJokeByEmailOrFacebook() throws Exception {
		JokeActivity joke = firstJoke();
		joke.findViewById(R.id.share_joke).performClick();
		AlertDialog dialog = latestDialog();
		assertEquals("How to Share", shadowOf(dialog).getTitle().toString());
		// The positive button takes the non-Facebook path.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String text = sharedText(joke);
		// The shared text is an intro line, a blank line, the first joke's title and a blank line,
		// and it ends with the app link.
		assertTrue(text, text.startsWith("A joke from Kids Jokes:\n\n" + App.Jokes.get(0).title + "\n\n"));
		assertTrue(text, text.endsWith("app: http://app.example/kidsjokes"));
		assertTrue(logged("Joke Shared", "Method=Non-Facebook", "From Page=Joke"));

		joke.findViewById(R.id.share_joke).performClick();
		// The negative button takes the Facebook path, which gets the very text the first share
		// produced.
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent facebook = shadowOf(joke).getNextStartedActivity();
		assertEquals(FacebookShareHandler.class.getName(), facebook.getComponent().getClassName());
		assertEquals(text, facebook.getStringExtra("message"));
	}

	@Test
	public void shareTheAppFromTheActionBarAndTheMenuItem() throws Exception {
		Activity home = Start.launch();
		ArrayList<View> share = new ArrayList<View>();
		// The action-bar share control is found by its content description.
		home.getWindow().getDecorView().findViewsWithText(share, "Share", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		share.get(0).performClick();
		AlertDialog dialog = latestDialog();
		assertEquals("How to Share", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Check out Kids Jokes, the funniest jokes for kids! http://app.example/kidsjokes", sharedText(home));

		((MainActivity) home).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.menu_item_share)));
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent facebook = shadowOf(home).getNextStartedActivity();
		assertEquals("Check out Kids Jokes, the funniest jokes for kids! http://app.example/kidsjokes", facebook.getStringExtra("message"));
		// From Page here is a package-qualified page name, while the joke screen logs "Joke".
		assertTrue(logged("App Shared", "Method=Facebook", "From Page=com.evnoza.kidsjokes.activities.Main"));
	}

	@Test
	public void facebookSignsInPostsAndFinishes() throws Exception {
		GraphApi.posted.clear();
		// setup() takes the handler through create, start and resume with the message extra.
		Activity handler = Robolectric.buildActivity(FacebookShareHandler.class,
				new Intent().putExtra("message", "A joke to post")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one post, carrying the message, followed by a success toast and the handler
		// finishing.
		assertEquals("[A joke to post]", GraphApi.posted.toString());
		assertEquals("Post to Facebook was successful!", ShadowToast.getTextOfLatestToast());
		assertTrue(handler.isFinishing());
	}

	@Test
	public void actionBarNavigatesAndShowsThePrivacyPolicy() throws Exception {
		MainActivity home = (MainActivity) Start.launch();
		// Navigation item 2 starts the list with lt set to favs.
		home.getActionBar().setSelectedNavigationItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		Intent favs = shadowOf(home).getNextStartedActivity();
		assertEquals(JokesActivity.class.getName(), favs.getComponent().getClassName());
		assertEquals("favs", favs.getStringExtra("lt"));

		// Item 3 starts no activity and shows the privacy policy dialog instead.
		home.getActionBar().setSelectedNavigationItem(3);
		AlertDialog policy = latestDialog();
		assertEquals("Privacy Policy", shadowOf(policy).getTitle().toString());
		assertEquals(home.getString(R.string.privacy_policy), shadowOf(policy).getMessage().toString());

		// Built from the very intent home started; its home item must lead back to MainActivity
		// with CLEAR_TOP set.
		JokesActivity list = Robolectric.buildActivity(JokesActivity.class, favs).setup().get();
		list.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(android.R.id.home)));
		Intent up = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void navigationLabelsFollowTheScreenAndPage() throws Exception {
		MainActivity home = (MainActivity) Start.launch();
		String[] items = home.getResources().getStringArray(R.array.action_bar_categories_array);
		// On the home screen the adapter labels position 0 Home and position 2 Favorites, and
		// hides the drop-down row at position 0.
		ActionBarArrayAdapter onHome = new ActionBarArrayAdapter(home, items);
		assertEquals("Home", ((TextView) onHome.getView(0, null, null)).getText().toString());
		assertEquals("Favorites", ((TextView) onHome.getView(2, null, null)).getText().toString());
		assertEquals(View.GONE, onHome.getDropDownView(0, null, null).getVisibility());

		// On the favorites list, position 0 is labelled Favorites instead.
		JokesActivity favs = Robolectric.buildActivity(JokesActivity.class, new Intent().putExtra("lt", "favs")).setup().get();
		assertEquals("Favorites", ((TextView) new ActionBarArrayAdapter(favs, items).getView(0, null, null)).getText().toString());
		// Setting App.page afterwards leaves the home adapter's position 0 as Home.
		App.page = "Favorites";
		assertEquals("Home", ((TextView) onHome.getView(0, null, null)).getText().toString());
	}
}
