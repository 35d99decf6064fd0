/*
 * Base screen for the app's activities. onCreate installs a custom action bar view. onStart and
 * onStop pair analytics sessions, and onStart also handles first-run setup and release notes. The
 * options menu offers a share dialog that sends the text from getMessage either through the system
 * chooser or to FacebookShareHandler. Subclasses supply that text and the joke name by overriding
 * getMessage and getJokeName. A Presenter handler lets code post a message that later calls
 * present() on the activity.
 */
package com.evnoza.kidsjokes.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.evnoza.kidsjokes.App;
import com.evnoza.kidsjokes.AppTheme;
import com.evnoza.kidsjokes.FacebookShareHandler;
import com.evnoza.kidsjokes.R;
import com.evnoza.kidsjokes.releasenotes.ReleaseNotes;
import com.evnoza.kidsjokes.widgets.ShareActionProvider;
import com.evnoza.managers.SubscriptionManager;
import com.evnoza.utilities.ConnectivityUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends SherlockFragmentActivity {

	ShareActionProvider shareActionProvider;
	Resources res;
	App app;
	int categorySelected;

	public Presenter getPresenter() {
		return presenter;
	}

	/**
	 * Each activity gets its own Presenter, bound to this instance when the object is built.
	 */
	private Presenter presenter = new Presenter(this);

	/**
	 * Holds the activity only through a weak reference, so queued messages do not keep a finished
	 * screen in memory; once it has been collected, messages are dropped.
	 */
	public static class Presenter extends Handler {

		public static final int MSG_PRESENT = 1;

		private final WeakReference<BaseActivity> mActivity;

		public Presenter(BaseActivity activity) {
			mActivity = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity activity = mActivity.get();
			if (activity != null) {
				// Only MSG_PRESENT is acted on; any other what value is ignored.
				switch (msg.what) {
				case MSG_PRESENT:
					activity.present();
					break;
				}
			}
		}

	}

	/*
	 * Any post-creation presentation logic necessary should be done in this
	 * subroutine.
	 */
	public void present() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both fields are set here and read later by onStart, onStop and the share dialog, so they
		// rely on onCreate having run first.
		app = (App) getApplication();
		res = getResources();

		ActionBar ab = getSupportActionBar();

		// Inflated with the action bar's themed context so the custom view takes the action bar's
		// styling rather than the activity's.
		LinearLayout v = (LinearLayout) LayoutInflater.from(ab.getThemedContext()).inflate(R.layout.action_bar, null, false);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);

		// setDisplayOptions replaces the whole option set, so only the custom view and home icon
		// show and the default title is hidden.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		ab.setHomeButtonEnabled(true);
		ab.setCustomView(v);

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Hands the fonts that App loaded to the screen's views, bold text getting the bold face.
		AppTheme.apply(findViewById(android.R.id.content));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.share_action_provider, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			switch (item.getItemId()) {
			case R.id.menu_item_share:
				// The share item uses an action view, and a click on an action view does not reach
				// onOptionsItemSelected, so the click is handed to it here and shows the same dialog.
				item.getActionView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onOptionsItemSelected(item);
					}
				});
				break;
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final String shareText = getMessage();
		final String jokeName = getJokeName();
		boolean isClicked = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			isClicked = true;
			Intent homeIntent = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings back an existing MainActivity in the task and closes the screens
			// above it, instead of stacking a new copy.
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			break;

		case R.id.menu_item_share:
			isClicked = true;
			String msg = res.getString(R.string.facbook_share);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(res.getString(R.string.title_share));
			builder.setIcon(R.drawable.ic_launcher);
			builder.setPositiveButton(res.getString(R.string.str_email_sms_other), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Strips "Activity" from the class name for the event, e.g. "MainActivity"
					// becomes "Main".
					String fromActivity = BaseActivity.this.getClass().getSimpleName();
					fromActivity = fromActivity.replace("Activity", "");
					if (App.Config.isFlurryEnabled()) {
						Map<String, String> shareParams = new HashMap<String, String>();
						shareParams.put("From Page", fromActivity);
						shareParams.put("Method", "Non-Facebook");
						// A null joke name counts as a share of the app itself; otherwise the
						// event is logged as a "Shared Recipe" along with its name.
						if (jokeName == null) {
							FlurryAgent.logEvent("App Shared", shareParams);
						} else {
							shareParams.put("Recipe Name", jokeName);
							FlurryAgent.logEvent("Shared Recipe", shareParams);
						}
					}
					// The subject is the app name and the body is the text read from getMessage
					// when the menu item was selected.
					BaseActivity.this.startActivity(Intent.createChooser(ShareCompat.IntentBuilder.from(BaseActivity.this).setType("text/plain")
							.setSubject(res.getString(R.string.app_name)).setText(shareText).createChooserIntent(), "Share"));
					dialog.dismiss();
					return;
				}
			});
			builder.setNegativeButton(res.getString(R.string.str_facebook), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// This branch logs getName, the fully qualified class name, so its "From Page"
					// value keeps the package prefix.
					String fromActivity = BaseActivity.this.getClass().getName();
					fromActivity = fromActivity.replace("Activity", "");
					if (App.Config.isFlurryEnabled()) {
						Map<String, String> shareParams = new HashMap<String, String>();
						shareParams.put("From Page", fromActivity);
						shareParams.put("Method", "Facebook");
						if (jokeName == null) {
							FlurryAgent.logEvent("App Shared", shareParams);
						} else {
							shareParams.put("Recipe Name", jokeName);
							FlurryAgent.logEvent("Shared Recipe", shareParams);
						}
					}
					// The text to share is passed under the "message" extra.
					Intent intent = new Intent(BaseActivity.this, FacebookShareHandler.class);
					intent.putExtra("message", shareText);
					BaseActivity.this.startActivity(intent);
					dialog.dismiss();
					return;
				}
			});

			builder.setMessage(msg);
			builder.show();
			break;

		}

		// Items not handled above, leaving isClicked false, fall through to the superclass.
		return isClicked ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * False once the screen is finishing or destroyed (left or rotated away), when a dialog shown
	 * for it would have no window.
	 */
	protected boolean hasWindow() {
		return !isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed());
	}

	public String getMessage() {
		// Default text shares the app: the configured share text, a space, then the app URL.
		// Subclasses override this to share other text.
		return App.Config.shareAppText() + " " + App.url;
	}

	public String getJokeName() {
		// Null means the share counts as a share of the app itself. Subclasses return a name to
		// log it as a named share.
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (res.getBoolean(R.bool.use_flurry_analytics)) {
			// Add Flurry Analytics
			FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_id));
			FlurryAgent.setUserId(App.myDeviceId);

			// The first-run flag is cleared before the event is logged, so "Install" is sent and
			// the subscription is set up only on the first start.
			if (App.Settings.isFirstRun()) {
				App.Settings.setFirstRun(false);
				FlurryAgent.logEvent("Install");
				// The anonymous subclass fills productId and packageName in its instance
				// initializer.
				App.Subscriptions.initSubscription(new SubscriptionManager.SubscriptionInfo() {
					{
						productId = getString(R.string.sku);
						packageName = getPackageName();
					}
				}, null);
			}

		}

		// Track Release Notes on Start
		int versionCode = 0;
		// If the package lookup fails, versionCode stays 0, and the check below changes nothing
		// for any stored code of 0 or more.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		int storedCode = App.Settings.getVersionCode();
		// Nothing is stored while offline, so the notes wait until a start with a connection. A
		// stored code of 0 is a fresh install: with stored 0 and current 12, only 12 is saved.
		// With stored 11 and current 12, 12 is saved and the notes show.
		if (ConnectivityUtils.isConnected(this)) {
			if (versionCode > storedCode) {
				App.Settings.setVersionCode(versionCode);
				if (storedCode > 0) {
					ReleaseNotes.showReleaseNotes(this);
				}
			}
		}

		if (res.getBoolean(R.bool.use_google_analytics)) {
			EasyTracker.getInstance(this).activityStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the Flurry session opened in onStart, gated by the same resource flag so the calls
		// stay paired.
		if (res.getBoolean(R.bool.use_flurry_analytics)) {
			FlurryAgent.onEndSession(this);
		}

		if (res.getBoolean(R.bool.use_google_analytics)) {
			EasyTracker.getInstance(this).activityStop(this);
		}
	}

	/**
	 * Create and return a plain-text intent for sharing the app.
	 * 
	 * @return the created intent
	 */
	protected Intent createShareIntent() {
		// Unlike getMessage, no space is put between the share text and the URL here.
		return ShareCompat.IntentBuilder.from(this).setType("text/plain").setSubject(res.getString(R.string.app_name))
				.setText(App.Config.shareAppText() + App.url).getIntent();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
