/*
 * Follows a cold start from the splash screen into the home screen and checks what the first
 * launch leaves behind. The splash hands over after a delay by starting an intent with a custom
 * MAIN action and finishing, and that intent is then used to build MainActivity.
 */
package com.evnoza.kidsjokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.os.Environment;
import android.os.Looper;

import com.evnoza.activities.SplashActivity;
import com.evnoza.kidsjokes.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashLeadsToHome() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Two seconds of main-looper time let the splash's delayed hand-off run.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals("com.evnoza.intent.action.MAIN", next.getAction());
		assertTrue(splash.get().isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.findViewById(R.id.joke_content));
		ActionBar bar = main.getActionBar();
		assertTrue(bar.getCustomView() instanceof LinearLayout);
		// The action bar carries a custom LinearLayout view and list navigation.
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		java.util.ArrayList<View> share = new java.util.ArrayList<>();
		// Exactly one view carries the Share content description, the share action's button.
		main.getWindow().getDecorView().findViewsWithText(share, "Share", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(1, share.size());
		// A fresh start stores no per-joke user data rows, and the stored start count reads 2.
		assertEquals(0, App.getDatabase().rawQuery("SELECT * FROM jokes_udata", null).getCount());
		assertEquals(2, App.Settings.getStartCount());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "jokes.db").exists()); // the data stays private
	}
}
