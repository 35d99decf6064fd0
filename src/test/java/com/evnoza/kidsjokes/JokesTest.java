/*
 * Robolectric tests for the jokes screens: home's random joke, rating, the paged and favourite
 * lists, the joke screen and connection failures. Each test begins with Device.start(); screens
 * are reached through Start.launch() or by building an activity from the intent the previous
 * screen started, after which Device.run() completes the work it started. Results are read from
 * views, from App.Jokes, from the jokes_udata table and from the requests in Servers.received,
 * while Servers.down switches the server into failure.
 */
package com.evnoza.kidsjokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evnoza.activities.SubscribeActivity;
import com.evnoza.host.Device;
import com.evnoza.host.Servers;
import com.evnoza.host.Start;
import com.evnoza.kidsjokes.activities.JokeActivity;
import com.evnoza.kidsjokes.activities.JokesActivity;
import com.evnoza.kidsjokes.activities.MainActivity;
import com.evnoza.kidsjokes.dialogs.JokeRatingDialog;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JokesTest {

	@Before
	public void device() throws Exception {
		Device.start();
	}

	/**
	 * Text of the TextView with the given id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the screen that the activity started, and runs the services it starts. */
	static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checks the target class before building, so a wrong navigation fails here naming both
		// classes.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Device.run();
		return activity;
	}

	/** Home, then its All Jokes button, to the first page of the list. */
	static JokesActivity allJokes() throws Exception {
		// The launch result is cast, so Start.launch() must land on the home screen.
		MainActivity home = (MainActivity) Start.launch();
		home.findViewById(R.id.btnAll).performClick();
		return next(home, JokesActivity.class);
	}

	private static void scrollToEnd(ListView list) throws Exception {
		// Selecting the last row triggers the next page; the idle delivers that and Device.run()
		// completes the fetch.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Device.run();
	}

	@Test
	public void startFetchesTheAppUrlAndHomeShowsARandomJoke() throws Exception {
		Activity home = Start.launch();
		// The app URL fetched at start is saved in settings and mirrored in App.url.
		assertEquals("http://app.example/kidsjokes", App.Settings.getAppUrl());
		assertEquals("http://app.example/kidsjokes", App.url);
		assertFalse(text(home, R.id.joke_title).isEmpty());
		assertTrue(text(home, R.id.joke_votes).matches("\\d+ RATINGS"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.joke_content).getVisibility());
		assertTrue(Servers.received.contains("api.jokesapp.example /kidsjokes.php?f=random_joke"));
		JSONArray jokes = Servers.data.getJSONArray("jokes");
		// Blanking every joke's votes checks that home still shows a title when the count is
		// empty.
		for (int i = 0; i < jokes.length(); i++) jokes.getJSONObject(i).put("votes", "");
		assertFalse(text(Start.launch(), R.id.joke_title).isEmpty());
	}

	@Test
	public void ratingAJokeStoresItAndShowsTheNewAverage() throws Exception {
		Activity home = Start.launch();
		RatingBar bar = (RatingBar) home.findViewById(R.id.joke_rating);
		// An ACTION_UP touch on the home rating bar opens the rating dialog.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		JokeRatingDialog dialog = (JokeRatingDialog) ShadowDialog.getLatestDialog();
		RatingBar stars = dialog.findViewById(R.id.ratingBar);
		// Picking 5 stars closes the dialog; the count is read before Device.run() so the +1 can
		// be checked after it.
		stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5f, true);
		assertFalse(dialog.isShowing());
		int votes = Integer.parseInt(text(home, R.id.joke_votes).split(" ")[0]);
		Device.run();
		String rate = Servers.received.get(Servers.received.size() - 1);
		// The request carries the joke id, r=5.0 and or=0.0 for a joke with no earlier rating.
		assertTrue(rate, rate.matches("api.jokesapp.example /kidsjokes.php\\?f=urate&id=\\d+&r=5.0&or=0.0"));
		assertEquals((votes + 1) + " RATINGS", text(home, R.id.joke_votes));
		assertTrue(ShareAndNavigationTest.logged("New Rating", "Rating=5.0"));
		// The rating is stored locally as 5 without marking a favourite.
		Cursor row = App.getDatabase().rawQuery("SELECT rating, favorite FROM jokes_udata", null);
		assertTrue(row.moveToFirst());
		assertEquals(5, row.getInt(0));
		assertEquals(0, row.getInt(1));
		row.close();
	}

	@Test
	public void allJokesPageOnScrollingWithPadlocksFromRowTen() throws Exception {
		JokesActivity list = allJokes();
		ListView rows = (ListView) list.findViewById(R.id.listJokeItems);
		// The first page holds 16 jokes from offset 0; reaching the end requests offset 16, giving
		// 32.
		assertEquals(16, App.Jokes.size());
		assertTrue(Servers.received.contains("api.jokesapp.example /kidsjokes.php?f=jokes&o=0&cid=10"));
		scrollToEnd(rows);
		assertTrue(Servers.received.contains("api.jokesapp.example /kidsjokes.php?f=jokes&o=16&cid=10"));
		assertEquals(32, App.Jokes.size());
		// Rows from index 10 on are locked: they show the lock instead of the grey arrow, and
		// tapping one opens the subscribe screen.
		assertFalse(App.Jokes.get(9).locked);
		assertTrue(App.Jokes.get(10).locked);
		View row9 = rows.getAdapter().getView(9, null, rows);
		View row10 = rows.getAdapter().getView(10, null, rows);
		assertEquals(R.drawable.ic_arrow_grey, shadowOf(((ImageView) row9.findViewById(R.id.btnArrow)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.lock, shadowOf(((ImageView) row10.findViewById(R.id.btnArrow)).getDrawable()).getCreatedFromResId());
		assertEquals(App.Jokes.get(9).title, ((TextView) row9.findViewById(R.id.jokeTitle)).getText().toString());
		row10.performClick();
		assertEquals(SubscribeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theListDrawsAfterItsLastPageWithEveryJokeAndNoFooter() throws Exception {
		JokesActivity list = allJokes();
		ListView rows = (ListView) list.findViewById(R.id.listJokeItems);
		View screen = list.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Scrolls and redraws until a pass adds no jokes, so the loop stops after the last page.
		for (int size = 0; size != App.Jokes.size(); ) {
			size = App.Jokes.size();
			scrollToEnd(rows);
			screen.draw(new Canvas(bitmap));
		}
		// All 40 jokes end up as rows, with no footer left.
		assertEquals(40, App.Jokes.size());
		assertEquals(0, rows.getFooterViewsCount());
		assertEquals(40, rows.getCount());
	}

	@Test
	public void favouritesListAsksForTheStoredIds() throws Exception {
		// Three favourite rows are stored first, so the favourites list asks for ids 3, 7 and 12
		// joined by dashes with a trailing one, and keeps that order.
		for (long id : new long[] { 3, 7, 12 }) {
			ContentValues values = new ContentValues();
			values.put("joke_id", id);
			values.put("favorite", 1);
			values.put("rating", 0);
			App.getDatabase().insert("jokes_udata", null, values);
		}
		JokesActivity list = Robolectric.buildActivity(JokesActivity.class,
				new Intent().putExtra("lt", "favs").putExtra("category", "favorites")).setup().get();
		Device.run();
		assertTrue(Servers.received.contains("api.jokesapp.example /kidsjokes.php?f=jokes&o=0&ids=3-7-12-"));
		assertEquals(3, App.Jokes.size());
		assertEquals(7, App.Jokes.get(1).id);
		assertNotNull(((ListView) list.findViewById(R.id.listJokeItems)).getAdapter());
	}

	@Test
	public void jokeScreenShowsTheJokeAndTogglesTheFavourite() throws Exception {
		JokesActivity list = allJokes();
		ListView rows = (ListView) list.findViewById(R.id.listJokeItems);
		rows.getAdapter().getView(0, null, rows).performClick();
		JokeActivity joke = next(list, JokeActivity.class);
		// The joke screen shows the title upper-cased and a star line such as 4/5 STARS (12
		// RATINGS).
		assertEquals(App.Jokes.get(0).title.toUpperCase(), text(joke, R.id.joke_title));
		assertTrue(text(joke, R.id.joke_txt_rating).matches("\\d/5 STARS \\(\\d+ RATINGS\\)"));
		// On the first joke only the next arrow shows.
		assertEquals(View.INVISIBLE, joke.findViewById(R.id.page_previous).getVisibility());
		assertEquals(View.VISIBLE, joke.findViewById(R.id.page_next).getVisibility());
		assertEquals(View.GONE, joke.findViewById(R.id.empty).getVisibility());

		ImageView star = (ImageView) joke.findViewById(R.id.fav_joke);
		// A star tap sets the drawable level to 1 at once; after Device.run() the server and the
		// local row both hold the favourite.
		star.performClick();
		assertEquals(1, star.getDrawable().getLevel());
		Device.run();
		assertEquals(Boolean.TRUE, Servers.favourites.get(App.Jokes.get(0).id));
		assertTrue(ShareAndNavigationTest.logged("Favorite", "Joke Id=" + App.Jokes.get(0).id));
		Cursor row = App.getDatabase().rawQuery("SELECT favorite FROM jokes_udata WHERE joke_id = ?",
				new String[] { String.valueOf(App.Jokes.get(0).id) });
		assertTrue(row.moveToFirst());
		assertEquals(1, row.getInt(0));
		row.close();
		// A second tap sets the level back to 0.
		star.performClick();
		assertEquals(0, star.getDrawable().getLevel());
		Servers.down = true;
		Device.run(); // the favourite's request fails quietly
		Servers.down = false;

		// Next opens another JokeActivity, where the previous arrow is visible.
		joke.findViewById(R.id.page_next).performClick();
		JokeActivity second = next(joke, JokeActivity.class);
		assertEquals(View.VISIBLE, second.findViewById(R.id.page_previous).getVisibility());
	}

	@Test
	public void aFailedFetchShowsTheConnectionDialog() throws Exception {
		// With the server down, a home screen destroyed before its fetch finishes must not show a
		// dialog.
		Servers.down = true;
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy(); // rotated away
		Device.run();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// A live home screen does get the connection dialog, and a joke screen gets a separate one
		// of its own.
		Start.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet Connection Lost", shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
		Robolectric.buildActivity(JokeActivity.class,
				new Intent().putExtra("id", "1").putExtra("cid", "10").putExtra("lt", "category")).setup();
		Device.run();
		AlertDialog joke = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dialog, joke);
		assertEquals("Internet Connection Lost", shadowOf(joke).getTitle().toString());
		assertTrue(joke.isShowing());
	}

	@Test
	public void anEmptyListSaysSoWithoutTheDialog() throws Exception {
		// An empty favourites list shows a status line and no connection dialog, so an empty
		// result is not handled as a failure.
		JokesActivity list = Robolectric.buildActivity(JokesActivity.class,
				new Intent().putExtra("lt", "favs").putExtra("category", "favorites")).setup().get();
		Device.run();
		assertEquals("No results to display at this time.", text(list, R.id.status));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
