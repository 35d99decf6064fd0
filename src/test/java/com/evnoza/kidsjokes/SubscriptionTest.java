/*
 * Tests the subscription path and the managers behind it under Robolectric. A locked row opens
 * SubscribeActivity, whose Subscribe button starts PurchaseProductActivity. Device.store and
 * Device.answerBuy decide what the store answers. SubscriptionManager's state is read from and
 * seeded into the "subs" preferences (orderId, accountId, subscriptionStatus, lastChecked,
 * purchaseToken). Its server calls are read from Servers.received and Servers.subscriptions.
 * Status callbacks go onto the results queue and are read with result().
 */
package com.evnoza.kidsjokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoza.activities.PurchaseProductActivity;
import com.evnoza.activities.SubscribeActivity;
import com.evnoza.dialogs.CustomMessageDialog;
import com.evnoza.host.Device;
import com.evnoza.host.Servers;
import com.evnoza.kidsjokes.activities.JokeActivity;
import com.evnoza.kidsjokes.activities.JokesActivity;
import com.evnoza.managers.ProductManager;
import com.evnoza.managers.SubscriptionManager;
import com.evnoza.values.ProductInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
	private static final String SKU = "kidsjokes.monthly.99";
	private Application app;
	private SharedPreferences subs;
	/**
	 * Receives status callbacks; add throws once four unread results are waiting.
	 */
	private final BlockingQueue<Boolean> results = new ArrayBlockingQueue<Boolean>(4);

	@Before
	public void device() throws Exception {
		Device.start();
		app = RuntimeEnvironment.getApplication();
		// The preferences file whose keys the tests seed and assert on.
		subs = app.getSharedPreferences("subs", Context.MODE_PRIVATE);
	}

	/**
	 * Up to 100 rounds, each idling the main looper so posted callbacks run, then waiting up to 50
	 * ms for a result, about five seconds in all. Returns null if nothing arrived.
	 */
	private Boolean result() throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Boolean result = results.poll(50, TimeUnit.MILLISECONDS);
			if (result != null) return result;
		}
		return null;
	}

	/**
	 * Carries the product id and this package; each test sets orderId where it needs one.
	 */
	private SubscriptionManager.SubscriptionInfo info() {
		SubscriptionManager.SubscriptionInfo info = new SubscriptionManager.SubscriptionInfo();
		info.productId = SKU;
		info.packageName = app.getPackageName();
		return info;
	}

	/** From a locked row of the list to the purchase screen that Subscribe opens. */
	private PurchaseProductActivity subscribeFromALockedRow(SubscribeActivity[] subscribe) throws Exception {
		// Row 12 is locked for a non-subscriber, so its click starts SubscribeActivity.
		JokesActivity list = JokesTest.allJokes();
		ListView rows = (ListView) list.findViewById(R.id.listJokeItems);
		rows.getAdapter().getView(12, null, rows).performClick();
		// The subscribe screen goes into the one-slot array so the caller can later check that it
		// finished.
		subscribe[0] = Robolectric.buildActivity(SubscribeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("Unlock All Jokes", ((TextView) subscribe[0].findViewById(com.evnoza.R.id.title)).getText().toString());
		subscribe[0].findViewById(com.evnoza.R.id.positiveBtn).performClick();
		Intent buy = shadowOf(subscribe[0]).getNextStartedActivity();
		assertEquals(PurchaseProductActivity.ACTION_SUBS, buy.getStringExtra("action"));
		PurchaseProductActivity purchase = Robolectric.buildActivity(PurchaseProductActivity.class, buy).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The subscription purchase is launched with request code 2000, while a plain buy uses
		// 1001.
		assertEquals(2000, shadowOf(purchase).getLastIntentSenderRequest().requestCode);
		return purchase;
	}

	@Test
	public void subscribingFromALockedRowEndsUnpaid() throws Exception {
		SubscribeActivity[] subscribe = new SubscribeActivity[1];
		PurchaseProductActivity purchase = subscribeFromALockedRow(subscribe);
		// Without Device.store.pay() the answer is unpaid: both screens finish and no orderId is
		// stored.
		Device.answerBuy(purchase);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(purchase.isFinishing());
		assertTrue(subscribe[0].isFinishing());
		assertFalse(App.Subscriptions.checkSubscription(null));
		assertFalse(subs.contains("orderId"));
	}

	@Test
	public void aPaidPurchaseWithTheKeyIsThankedAndStored() throws Exception {
		// Paying first makes the store's answer a paid purchase.
		Device.store.pay();
		SubscribeActivity[] subscribe = new SubscribeActivity[1];
		PurchaseProductActivity purchase = subscribeFromALockedRow(subscribe);
		Device.answerBuy(purchase);
		shadowOf(Looper.getMainLooper()).idle();
		// Device.run follows the idle so the server post and the stored status land before the
		// checks.
		Device.run();
		assertEquals("Thank you. Your purchase was successful.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, subs.getInt("subscriptionStatus", 0));
		// The stored orderId keys the server's record, whose productId must be SKU.
		assertEquals(SKU, Servers.subscriptions.get(subs.getString("orderId", null)).get("productId"));
		assertTrue(App.Subscriptions.checkSubscription(null));
	}

	@Test
	public void subscribeScreenTextsCancelOfflineAndLongPress() throws Exception {
		// The sku and title extras set the screen's product and heading.
		Intent intent = new Intent(app, SubscribeActivity.class).putExtra("sku", SKU).putExtra("title", "Go Pro");
		SubscribeActivity screen = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
		assertEquals("Go Pro", ((TextView) screen.findViewById(com.evnoza.R.id.title)).getText().toString());
		assertEquals("Subscribe", ((TextView) screen.findViewById(com.evnoza.R.id.positiveBtn)).getText().toString());

		// A long press reports the subscription state in a toast that can come later, so the loop
		// sleeps 20 ms and idles, up to 100 times, until a toast exists.
		screen.findViewById(com.evnoza.R.id.positiveBtn).performLongClick();
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Subscribed: false", ShadowToast.getTextOfLatestToast());

		// A null active network leaves the device offline; Subscribe then shows an error dialog
		// with Retry and Okay and starts nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		screen.findViewById(com.evnoza.R.id.positiveBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CustomMessageDialog error = (CustomMessageDialog) ShadowDialog.getLatestDialog();
		assertEquals("You must be connected to the internet to subscribe.",
				((TextView) error.findViewById(com.evnoza.R.id.message)).getText().toString());
		assertEquals("Retry", ((TextView) error.findViewById(com.evnoza.R.id.positiveBtn)).getText().toString());
		assertEquals("Okay", ((TextView) error.findViewById(com.evnoza.R.id.negativeBtn)).getText().toString());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The screen's own negative button finishes it.
		screen.findViewById(com.evnoza.R.id.negativeBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		// A screen started with a key extra of "1" finishes right away.
		assertTrue(Robolectric.buildActivity(SubscribeActivity.class, new Intent().putExtra("key", "1")).setup().get().isFinishing());
	}

	@Test
	public void aLockedNextJokeOpensSubscribe() throws Exception {
		JokesActivity list = JokesTest.allJokes();
		ListView rows = (ListView) list.findViewById(R.id.listJokeItems);
		// Row 9 opens as a joke, but the joke after it is locked, so next starts
		// SubscribeActivity.
		rows.getAdapter().getView(9, null, rows).performClick();
		JokeActivity joke = Robolectric.buildActivity(JokeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Device.run();
		joke.findViewById(R.id.page_next).performClick();
		assertEquals(SubscribeActivity.class.getName(), shadowOf(joke).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSubscriberOpensTheLastLoadedJokeAndItsNext() throws Exception {
		// Adding a subscription with an orderId makes the device a subscriber, so row 15 opens the
		// joke itself.
		SubscriptionManager.SubscriptionInfo info = info();
		info.orderId = "GPA.9";
		App.Subscriptions.addSubscription(info, null);
		Device.run();
		JokesActivity list = JokesTest.allJokes();
		ListView rows = (ListView) list.findViewById(R.id.listJokeItems);
		rows.getAdapter().getView(15, null, rows).performClick();
		JokeActivity joke = JokesTest.next(list, JokeActivity.class);
		// The joke's title is shown in upper case.
		assertEquals(App.Jokes.get(15).title.toUpperCase(), ((TextView) joke.findViewById(R.id.joke_title)).getText().toString());
		joke.findViewById(R.id.page_next).performClick();
		// Next carries the following joke's id as the string "17".
		assertEquals("17", shadowOf(joke).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void purchaseResultsAndSetupErrors() throws Exception {
		// A plain buy of coins is launched with request code 1001.
		Intent buy = new Intent(app, PurchaseProductActivity.class).putExtra("action", PurchaseProductActivity.ACTION_BUY).putExtra("sku", "coins");
		PurchaseProductActivity purchase = Robolectric.buildActivity(PurchaseProductActivity.class, buy).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1001, shadowOf(purchase).getLastIntentSenderRequest().requestCode);
		purchase.finish();

		// For both request codes the result code is RESULT_OK, so only the purchase data decides:
		// JSON with an orderId gives SUCCESS, "not json" gives FAILURE, and the screen finishes
		// either way.
		for (int request : new int[] { 1001, 2000 }) {
			String[] json = { "{\"orderId\":\"A\"}", "not json" };
			int[] codes = { Activity.RESULT_OK, Activity.RESULT_OK };
			for (int i = 0; i < 2; i++) {
				final int[] sent = new int[1];
				// With a null handler the ResultReceiver runs onReceiveResult on the sending
				// thread, so sent[0] is set by the time the result call returns.
				Intent with = new Intent(buy).putExtra(PurchaseProductActivity.EXTRA_CALLBACK, new android.os.ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int code, android.os.Bundle data) {
						sent[0] = code;
					}
				});
				// create() alone leaves the purchase flow unstarted, so only the injected result
				// drives the screen.
				PurchaseProductActivity screen = Robolectric.buildActivity(PurchaseProductActivity.class, with).create().get();
				shadowOf(screen).callOnActivityResult(request, codes[i], new Intent().putExtra("INAPP_PURCHASE_DATA", json[i]));
				assertEquals(i == 0 ? PurchaseProductActivity.SUCCESS : PurchaseProductActivity.FAILURE, sent[0]);
				assertTrue(screen.isFinishing());
			}
		}
		PurchaseProductActivity other = Robolectric.buildActivity(PurchaseProductActivity.class, buy).create().get();
		// An unknown request code still finishes the screen.
		shadowOf(other).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
		assertTrue(other.isFinishing());

		// Offline, setup fails with an error dialog whose neutral button finishes the screen.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PurchaseProductActivity offline = Robolectric.buildActivity(PurchaseProductActivity.class, buy).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		CustomMessageDialog error = (CustomMessageDialog) ShadowDialog.getLatestDialog();
		assertEquals("Problem setting up in-app billing: Error - you must be connected to the internet to subscribe.",
				((TextView) error.findViewById(com.evnoza.R.id.message)).getText().toString());
		error.findViewById(com.evnoza.R.id.neutralBtn).performClick();
		assertTrue(offline.isFinishing());
	}

	@Test
	public void checkSubscriptionRules() throws Exception {
		SubscriptionManager manager = App.Subscriptions;
		Device.run();
		// With nothing stored the check fails and starts no service.
		assertFalse(manager.checkSubscription(null));
		assertNull(shadowOf(app).getNextStartedService());

		// The stored accountId must match an account on the device; with a fresh lastChecked the
		// check passes without starting a service.
		shadowOf(AccountManager.get(app)).addAccount(new Account("kid@example.com", "com.google"));
		subs.edit().putString("orderId", "GPA.1").putString("accountId", "kid@example.com").putInt("subscriptionStatus", 1)
				.putLong("lastChecked", System.currentTimeMillis()).commit();
		assertTrue(manager.checkSubscription(null));
		assertNull(shadowOf(app).getNextStartedService());

		// An accountId not among the device's accounts fails the check.
		subs.edit().putString("accountId", "gone@example.com").commit();
		assertFalse(manager.checkSubscription(null));
		// With lastChecked at 0 the check returns true at once and asks the server by orderId; the
		// callback then reports the server's answer.
		subs.edit().putString("accountId", "kid@example.com").putLong("lastChecked", 0).commit();
		assertTrue(manager.checkSubscription(status -> results.add(status)));
		Device.run();
		// Each received entry holds host, path and query; this one is matched by its orderId.
		assertTrue(Servers.received.toString().contains("api.service.example /global.php?func=checkSubscription orderId=GPA.1"));
		assertEquals(Boolean.TRUE, result());

		// needsAccount is false while an accountId is stored and true once it is removed and a
		// purchaseToken is present.
		assertFalse(manager.needsAccount());
		subs.edit().remove("accountId").putString("purchaseToken", "token").commit();
		assertTrue(manager.needsAccount());
	}

	@Test
	public void initAsksEachAccountThenTheStore() throws Exception {
		shadowOf(AccountManager.get(app)).addAccount(new Account("kid@example.com", "com.google"));
		// initSubscription asks the server by the device account, with its @ percent-encoded, and
		// the request is already logged when the call returns; without store ownership the result
		// is false.
		App.Subscriptions.initSubscription(info(), status -> results.add(status));
		assertTrue(Servers.received.toString().contains("api.subscriptions.example /global.php?func=checkSubscription accountId=kid%40example.com"));
		assertEquals(Boolean.FALSE, result());

		// Once the store owns SKU, reinitSubscription reports true, stores status 1 and saves the
		// device account as accountId.
		Device.store.own(SKU);
		App.Subscriptions.reinitSubscription(info(), status -> results.add(status));
		assertEquals(Boolean.TRUE, result());
		assertEquals(1, subs.getInt("subscriptionStatus", 0));
		assertEquals("kid@example.com", subs.getString("accountId", null));
	}

	@Test
	public void addSubscriptionPostsRetriesOnceAndUpdatesTheAccount() throws Exception {
		SubscriptionManager.SubscriptionInfo info = info();
		info.orderId = "GPA.7";
		// The first post stores status 1 and creates the server record under its orderId.
		App.Subscriptions.addSubscription(info, null);
		Device.run();
		assertEquals(1, subs.getInt("subscriptionStatus", 0));
		assertTrue(Servers.subscriptions.containsKey("GPA.7"));

		// Three addSubscription calls, the last without an orderId, add up to four addSubscription
		// posts in the log.
		App.Subscriptions.addSubscription(info, null);
		Device.run();
		info.orderId = null;
		App.Subscriptions.addSubscription(info, null);
		Device.run();
		int posts = 0;
		for (String request : Servers.received) if (request.contains("func=addSubscription")) posts++;
		assertEquals(4, posts);

		// updateSubscriptionWithAccountId uses the stored orderId to attach the account to that
		// server record.
		subs.edit().putString("orderId", "GPA.7").commit();
		App.Subscriptions.updateSubscriptionWithAccountId("kid@example.com");
		Device.run();
		assertEquals("kid@example.com", Servers.subscriptions.get("GPA.7").get("accountId"));
	}

	@Test
	public void ownedProductsAcrossPages() throws Exception {
		// Twelve owned items, which must come back complete and in order, with item11 at index 11.
		for (int i = 0; i < 12; i++) Device.store.own("item" + i);
		ProductManager products = new ProductManager(app);
		// Before the main looper idles, the manager is unconnected and reports no owned SKUs.
		assertFalse(products.isConnected());
		assertEquals(0, products.getPurchasedProducts().ownedSkus.size());
		final ProductInfo[] connected = new ProductInfo[1];
		// The listener receives the ProductInfo gathered once the connection is made.
		products.setOnConnectedListener(pi -> connected[0] = pi);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(products.isConnected());
		assertEquals(12, connected[0].ownedSkus.size());
		assertEquals("item11", connected[0].ownedSkus.get(11));
		// destroy leaves exactly one unbound service connection.
		products.destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
