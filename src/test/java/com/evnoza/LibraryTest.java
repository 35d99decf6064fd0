/*
 * Robolectric tests for the shared library's screens, dialogs, services and helpers, each run
 * against a fresh plain Activity built in the @Before method. Device.start() is called before that
 * activity is built and Device.run() after it, and Servers.received is then cleared so each test's
 * request checks see only its own traffic. Tests drive views by id, idle the main looper so posted
 * dialogs appear, and read results from Robolectric shadows, shared preferences and the requests
 * and messages recorded by Servers. Server data in Servers.data is changed in place to reach the
 * failure paths.
 */
package com.evnoza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoza.activities.FAQsActivity;
import com.evnoza.dialogs.CustomMessageDialog;
import com.evnoza.host.Device;
import com.evnoza.host.Servers;
import com.evnoza.managers.ReviewsRateManager;
import com.evnoza.services.ApiIntentService;
import com.evnoza.utilities.DeviceUtils;
import com.evnoza.utilities.EncryptionUtils;
import com.evnoza.utilities.ImageCache;
import com.evnoza.utilities.ImageLoader;
import com.evnoza.utilities.LoggingUtils;
import com.evnoza.utilities.MathUtils;
import com.evnoza.utilities.PackageUtils;
import com.evnoza.utilities.ReleaseUtils;
import com.evnoza.widgets.ImageTextView;
import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private Activity activity;

	/**
	 * Order matters: Device.start() comes before the activity is built, and the received list is
	 * cleared last, so requests made while setting up are not counted by the tests.
	 */
	@Before
	public void device() throws Exception {
		Device.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Device.run();
		Servers.received.clear();
	}

	/**
	 * Runs pending work, then returns the HTML last handed to the FAQ WebView through
	 * loadDataWithBaseURL; the error text is delivered the same way, so both outcomes are read
	 * from here.
	 */
	private static String faqs(FAQsActivity screen) throws Exception {
		Device.run();
		return shadowOf((WebView) screen.findViewById(R.id.faqsContent)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void faqsShowAsHtmlAndDoneCloses() throws Exception {
		FAQsActivity screen = Robolectric.buildActivity(FAQsActivity.class).setup().get();
		String html = faqs(screen);
		// Only the page's opening is pinned, so the rest of the FAQ body can change without
		// breaking the check; the % in the answer must come through as is.
		assertTrue(html, html.startsWith("<html><body><h1>Frequently Asked Questions (FAQ)</h1><h2>Jokes</h2>"
				+ "<p><strong>How do I see more jokes?</strong></p><p>Tap All Jokes on the home screen and scroll down (tip #1, 100% sure).</p>"));
		// The back button must finish the screen.
		screen.findViewById(R.id.faqs_back).performClick();
		assertTrue(screen.isFinishing());

		// Removing this package's entry from the faqs data leaves the next screen nothing to show,
		// and it reports a fixed error string in the same WebView.
		Servers.data.getJSONObject("faqs").remove("com.evnoza.kidsjokes");
		assertEquals("Error - Could not retrieve FAQs at this time.", faqs(Robolectric.buildActivity(FAQsActivity.class).setup().get()));
	}

	/**
	 * Idles the main looper so a dialog posted by a click is showing before it is taken as the
	 * latest one.
	 */
	private Dialog rateDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void rateOrContactOnTheConfiguredCounts() throws Exception {
		ReviewsRateManager manager = new ReviewsRateManager(activity);
		// checkReview() returns false on calls 1 to 4 and true on the 5th; then false on calls 6
		// to 14 and true again on the 15th.
		for (int i = 1; i < 5; i++) assertFalse(manager.checkReview());
		assertTrue(manager.checkReview());
		for (int i = 6; i < 15; i++) assertFalse(manager.checkReview());
		assertTrue(manager.checkReview());
		// Five stars opens the Play store page for this package and marks the review as sent,
		// after which checkReview() stays false for ten more calls.
		rateDialog().findViewById(R.id.btnFiveStar).performClick();
		assertEquals("market://details?id=com.evnoza.kidsjokes", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(manager.getReviewSentFlagValue());
		for (int i = 0; i < 10; i++) assertFalse(manager.checkReview());
		manager.setReviewSentFlag(false);
		shadowOf(activity.getApplication()).checkActivities(true); // no store app here
		// With unresolvable intents made to throw, the five-star click must not crash and must
		// still set the sent flag.
		manager.showReviewDlg();
		rateDialog().findViewById(R.id.btnFiveStar).performClick();
		assertTrue(manager.getReviewSentFlagValue());

		manager.setReviewSentFlag(false);
		manager.showReviewDlg();
		// Never sets its own flag; after resetCounter() even the 5th call, which would otherwise
		// return true, stays false, so the flag outlasts the counter.
		rateDialog().findViewById(R.id.btnNever).performClick();
		assertTrue(manager.getNeverClickedFlagValue());
		manager.resetCounter();
		for (int i = 0; i < 5; i++) assertFalse(manager.checkReview());
	}

	@Test
	public void contactFormChecksThenSends() throws Exception {
		ReviewsRateManager manager = new ReviewsRateManager(activity);
		manager.showReviewDlg();
		// A rating below five stars sets the sent-to-splash flag and opens the contact form
		// instead of the store.
		rateDialog().findViewById(R.id.btnNotFiveStar).performClick();
		assertTrue(manager.getReviewSentToSplashFlagValue());
		Dialog form = rateDialog();
		TextView error = (TextView) form.findViewById(R.id.errorMessage);
		// Validation is checked in order: an empty form gets the fill-out message, then a filled
		// form with a malformed address gets the email message, both in the same error view.
		form.findViewById(R.id.btnSave).performClick();
		assertEquals("Please fill out the form completely.", error.getText().toString());
		((EditText) form.findViewById(R.id.contactMessage)).setText("More dog jokes please");
		((EditText) form.findViewById(R.id.contactEmail)).setText("not an email");
		form.findViewById(R.id.btnSave).performClick();
		assertEquals("Please enter a valid email address.", error.getText().toString());

		((EditText) form.findViewById(R.id.contactEmail)).setText("Kid@mail.my-school.ORG");
		// A valid address with mixed case, a subdomain and a hyphen passes, and a confirm dialog
		// shows it unchanged before anything is sent.
		form.findViewById(R.id.btnSave).performClick();
		Dialog confirm = rateDialog();
		assertEquals("Kid@mail.my-school.ORG", ((EditText) confirm.findViewById(R.id.contactEmail)).getText().toString());
		confirm.findViewById(R.id.btnSave).performClick();
		// The toast and the recorded message only appear once Device.run() has run the pending
		// work.
		Device.run();
		assertEquals("Thank you, your comments have been sent.", ShadowToast.getTextOfLatestToast());
		// Messages are recorded as maps keyed by the request's query names, with e the email and b
		// the body.
		Map<String, String> sent = Servers.messages.get(0);
		assertEquals("Kid@mail.my-school.ORG", sent.get("e"));
		assertEquals("More dog jokes please", sent.get("b"));

		// After onFour() a message alone is enough to send, and the email that goes out is a fixed
		// address rather than one typed in.
		manager.onFour();
		form = rateDialog();
		((EditText) form.findViewById(R.id.contactMessage)).setText("Funny!");
		form.findViewById(R.id.btnSave).performClick();
		Device.run();
		assertEquals("comments@feedback.example", Servers.messages.get(1).get("e"));

		// A blank body ends in the failure toast once the pending work runs.
		manager.sendMessage("kid@example.com", " ");
		Device.run();
		assertEquals("Unable to send, please try again later.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void releaseNotesAfterAnUpgradeOnly() throws Exception {
		SharedPreferences releases = activity.getSharedPreferences("releases", Context.MODE_PRIVATE);
		SharedPreferences reviews = PreferenceManager.getDefaultSharedPreferences(activity);
		// With no stored version code, the first call shows nothing and only records the current
		// code, 10.
		ReleaseUtils.show(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(10, releases.getInt("versionCode", 0));

		// Storing an older code, 5, makes the next call an upgrade: it requests the release notes,
		// shows them and resets the review nag counter from 7 to 0.
		releases.edit().putInt("versionCode", 5).commit();
		reviews.edit().putInt("reviews_nag_counter", 7).commit();
		ReleaseUtils.show(activity);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("What's New?", shadowOf(notes).getTitle().toString());
		assertEquals("Version 1.0: more jokes, favourites and sharing.", shadowOf(notes).getMessage().toString());
		assertTrue(Servers.received.contains("api.vendor.example /global.php?func=getReleaseNotes&pckname=com.evnoza.kidsjokes"));
		assertEquals(0, reviews.getInt("reviews_nag_counter", -1));
	}

	@Test
	public void contactUsReachesTheServerAndAnswers() throws Exception {
		final Bundle[] reply = new Bundle[1];
		// The service reads email, subject, body and a ResultReceiver under callback from the
		// intent extras.
		activity.startService(new Intent(activity, ApiIntentService.class).setAction(ApiIntentService.ACTION_SEND_CONTACT_US)
				.putExtra("email", "kid@example.com").putExtra("subject", "Hi & bye").putExtra("body", "Two words?")
				.putExtra("callback", new ResultReceiver(null) {
					// With a null handler the receiver is called on the sending thread, so reply
					// is filled by the time Device.run() returns.
					@Override
					protected void onReceiveResult(int code, Bundle data) {
						reply[0] = data;
					}
				}));
		Device.run();
		// The query is form-encoded, @ as %40, & as %26, ? as %3F and spaces as +, and the package
		// name is appended as p.
		assertTrue(Servers.received.contains("api.service.example /global.php?func=contact&e=kid%40example.com&s=Hi+%26+bye&b=Two+words%3F&p=com.evnoza.kidsjokes"));
		assertEquals("Hi & bye", Servers.messages.get(0).get("s"));
		// The raw JSON from the server comes back under the response key of the receiver's bundle.
		assertEquals("{\"status\":\"SUCCESS\"}", reply[0].getString("response"));
	}

	@Test
	public void imagesDecodeSubsampledWithPlaceholderAndCache() throws Exception {
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		File file = new File(activity.getCacheDir(), "joke.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView view = new ImageView(activity);
		activity.setContentView(view);
		Bitmap placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		ImageLoader loader = new ImageLoader(new ImageCache(), placeholder);
		// The asserted width of 50 matches calculateInSampleSize for these sizes: half of 200 is
		// 100, and 100/1 and 100/2 are at least 50 while 100/4 is 25, so the sample size is 4 and
		// 200/4 gives 50.
		loader.setImageWidth(50);
		loader.setImageHeight(50);
		loader.load(file.getPath(), view);
		// Until the decode finishes, the view holds the placeholder bitmap itself.
		assertSame(placeholder, ((BitmapDrawable) view.getDrawable()).getBitmap());
		// Idling the main looper lets the finished decode reach the view.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap loaded = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertNotSame(placeholder, loaded);
		assertEquals(50, loaded.getWidth());
		assertEquals(Color.GREEN, loaded.getPixel(10, 10));

		ImageView again = new ImageView(activity);
		// A second load of the same path is served from the cache at once, with the very same
		// bitmap and no idle needed.
		loader.load(file.getPath(), again);
		assertSame(loaded, ((BitmapDrawable) again.getDrawable()).getBitmap());
	}

	@Test
	public void imageTextViewDrawsTextBesideItsLeftDrawable() {
		ImageTextView view = new ImageTextView(activity, null);
		view.setText("Hello");
		view.setTextColor(Color.BLACK);
		view.setCompoundDrawablePadding(8);
		ColorDrawable red = new ColorDrawable(Color.RED);
		red.setBounds(0, 0, 40, 40);
		view.setCompoundDrawables(red, null, null, null);
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 120);
		Bitmap bitmap = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Scans every pixel: redRight ends as the rightmost column of the red drawable, and the
		// text box comes from opaque pixels with little red, which takes in the black text but not
		// the red square.
		int redRight = -1, textLeft = 300, textTop = 120, textBottom = -1;
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 120; y++) {
				int pixel = bitmap.getPixel(x, y);
				if (pixel == Color.RED) redRight = x;
				if (Color.alpha(pixel) > 128 && Color.red(pixel) < 100) {
					textLeft = Math.min(textLeft, x);
					textTop = Math.min(textTop, y);
					textBottom = Math.max(textBottom, y);
				}
			}
		}
		// Text must start 5 to 13 pixels right of the drawable, around the padding of 8, and lie
		// within rows 41 to 79 of the 120-pixel height, so it is roughly centred beside the
		// 40-pixel drawable.
		assertTrue("text starts at " + textLeft + ", drawable ends at " + redRight, textLeft > redRight + 4 && textLeft < redRight + 14);
		assertTrue("text rows " + textTop + "-" + textBottom, textTop > 40 && textBottom < 80);
	}

	@Test
	public void customMessageDialogButtonsAppearWhenSet() {
		CustomMessageDialog dialog = new CustomMessageDialog(activity, "Error", "Try again");
		TextView positive = (TextView) dialog.findViewById(R.id.positiveBtn);
		assertEquals("Error", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("Try again", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// Both buttons start hidden and only become visible once set; setting the positive one
		// also wires its click listener.
		assertEquals(View.GONE, positive.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.negativeBtn).getVisibility());
		final boolean[] clicked = new boolean[1];
		dialog.setPositiveButton("Retry", v -> clicked[0] = true);
		assertEquals(View.VISIBLE, positive.getVisibility());
		positive.performClick();
		assertTrue(clicked[0]);
		// hideTitle() hides the dark divider too, and showTitle() brings the title back.
		dialog.hideTitle();
		assertEquals(View.GONE, dialog.findViewById(R.id.titleDivDark).getVisibility());
		dialog.showTitle();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.title).getVisibility());
	}

	@Test
	public void encryptionGivesTheBytesBackForThePasswordOnly() throws Exception {
		byte[] text = "Why did the cow cross the road? To get to the udder side!".getBytes("UTF-8");
		File plain = new File(activity.getCacheDir(), "plain.txt");
		File sealed = new File(activity.getCacheDir(), "sealed.bin");
		File opened = new File(activity.getCacheDir(), "opened.txt");
		Files.write(plain.toPath(), text);
		// The file form must change the bytes on disk and give them back exactly with the same
		// password.
		EncryptionUtils.encrypt(plain, sealed, "orbit42".getBytes("UTF-8"));
		assertFalse(Arrays.equals(text, Files.readAllBytes(sealed.toPath())));
		EncryptionUtils.decrypt(sealed, opened, "orbit42".getBytes("UTF-8"));
		assertArrayEquals(text, Files.readAllBytes(opened.toPath()));

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		OutputStream out = EncryptionUtils.encrypt(stream, "comet7".getBytes("UTF-8"));
		out.write(text);
		// The wrapping stream is closed before the buffer is read, so every written byte has
		// reached it.
		out.close();
		byte[] encrypted = stream.toByteArray();
		assertArrayEquals(text, EncryptionUtils.decrypt(new ByteArrayInputStream(encrypted), "comet7".getBytes("UTF-8")).readAllBytes());
		// A wrong password must not yield the text: either the decrypted bytes differ or an
		// IOException is thrown, and both outcomes pass.
		try {
			assertFalse(Arrays.equals(text, EncryptionUtils.decrypt(new ByteArrayInputStream(encrypted), "orbit42".getBytes("UTF-8")).readAllBytes()));
		} catch (IOException wrongKey) {
			// the padding check refuses it
		}
	}

	@Test
	public void deviceAndPackageInfo() {
		String id = DeviceUtils.getDeviceId(activity);
		// The device id is 32 uppercase hex digits and the same on a second call.
		assertTrue(id, id.matches("[0-9A-F]{32}"));
		assertEquals(id, DeviceUtils.getDeviceId(activity));
		DisplayMetrics tablet = new DisplayMetrics();
		tablet.widthPixels = 1280;
		tablet.heightPixels = 800;
		tablet.xdpi = tablet.ydpi = 160;
		// A 1280x800 screen at 160 dpi, 8 by 5 inches, is tablet-like; the same pixels at 320 dpi,
		// 4 by 2.5 inches, are not.
		assertTrue(DeviceUtils.isTabletLike(tablet));
		tablet.xdpi = tablet.ydpi = 320;
		assertFalse(DeviceUtils.isTabletLike(tablet));
		assertTrue(PackageUtils.hasPermission(activity, "android.permission.INTERNET"));
		assertFalse(PackageUtils.hasPermission(activity, "android.permission.VIBRATE"));
		assertTrue(PackageUtils.hasPackage(activity, "com.evnoza.kidsjokes"));
		assertFalse(PackageUtils.hasPackage(activity, "com.example.absent"));
		// nextPowerOfTwo gives 1 for 0 and keeps an exact power, so 5 gives 8 and 8 stays 8.
		assertEquals(1, MathUtils.nextPowerOfTwo(0));
		assertEquals(8, MathUtils.nextPowerOfTwo(5));
		assertEquals(8, MathUtils.nextPowerOfTwo(8));
		// 1e-8 lies within EPSILON of zero but 1e-3 does not.
		assertTrue(MathUtils.epsilonEquals(0f, 1e-8f, MathUtils.EPSILON));
		assertFalse(MathUtils.epsilonEquals(0f, 1e-3f, MathUtils.EPSILON));
		// The recorded calls are cleared first so only the logError call is compared; the
		// exception itself does not appear in the record.
		FlurryAgent.calls.clear();
		LoggingUtils.logError("E1", "Broken", new RuntimeException());
		assertEquals("[onError E1 Broken]", FlurryAgent.calls.toString());
	}
}
