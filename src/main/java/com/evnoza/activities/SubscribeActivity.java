/*
 * Shows a subscription offer screen and runs its purchase flow. The screen needs a "sku" extra and
 * closes at once without one. Each text defaults to a string resource, and a matching intent extra
 * replaces it. When the device is online, tapping the positive button shows a wait view and starts
 * PurchaseProductActivity with the sku, the key and a ResultReceiver. On success the receiver
 * shows a thank-you toast and passes the returned JSON to updateSubs, which records a
 * SubscriptionInfo with the SubscriptionManager when the returned payload equals key, then closes
 * the screen. A long press on the same button asks the manager to re-check the subscription.
 */
package com.evnoza.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager.BadTokenException;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.evnoza.R;
import com.evnoza.dialogs.CustomMessageDialog;
import com.evnoza.managers.SubscriptionManager;
import com.evnoza.managers.SubscriptionManager.InitCallback;
import com.evnoza.managers.SubscriptionManager.SubscriptionInfo;
import com.evnoza.utilities.ConnectivityUtils;
import com.evnoza.utilities.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeActivity extends Activity {
	// member variables
	Context mAppContext;
	Bundle mParams;
	String sku;
	/**
	 * Defaults to "0" when no "key" extra is given. It is sent to the purchase screen and later
	 * compared with the returned developerPayload.
	 */
	String key = "0";
	/**
	 * The four receipt fields start as "TEST". updateSubs overwrites them from the purchase
	 * response, and optString with a null fallback can set any of them to null.
	 */
	String orderId = "TEST";
	String productId = "TEST";
	String purchaseTime = "TEST";
	String purchaseToken = "TEST";
	SubscriptionManager manager;
	Resources res;
	TextView posBtn, negBtn, description;
	View wait, subscribePage;

	// long press on the subscribe button re-checks the subscription state
	OnLongClickListener resetSubs = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The info object carries only the sku and the package name. The manager call runs on
			// a new thread, and its result is posted to the UI thread before the Toast is shown.
			final SubscriptionInfo info = new SubscriptionInfo();
			info.productId = sku;
			info.packageName = getPackageName();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(manager!=null) {
						manager.reinitSubscription(info, new InitCallback() {
							@Override
							public void onInitSubscriptionResult(final boolean subscribed) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(SubscribeActivity.this, "Subscribed: "+subscribed, Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
					}
				}
			}).start();
			// Returning true consumes the long press, so releasing the button does not also fire
			// the click listener and start a purchase.
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = getApplicationContext();
		// The manager is a shared instance, and it is given the application context rather than
		// this activity.
		manager = SubscriptionManager.getInstance();
		manager.setContext(mAppContext);
		setContentView(R.layout.activity_subscribe);
		// get resource file
		res = getResources();
		wait = findViewById(R.id.wait);
		subscribePage = findViewById(R.id.subscribePage);
		// wait and subscribePage must be looked up before this call, because hideWait dereferences
		// both views.
		hideWait();
		// get intent and get extras
		mParams = getIntent().getExtras();
		// if key, pull key
		if(mParams.containsKey("sku"))
			sku = mParams.getString("sku");
		if(mParams.containsKey("key"))
			key = mParams.getString("key");
		// check if we have sku
		if(StringUtils.isNullOrEmpty(sku))
			finish();
		else {
			// setup variables
			String title, desc, disc, notes, posBtnTxt, negBtnTxt;
			// pull defaults from strings xml
			title = res.getString(R.string.subscription_title);
			desc = res.getString(R.string.subscription_description);
			disc = res.getString(R.string.subscription_disclaimer);
			notes = res.getString(R.string.subscription_notes);
			posBtnTxt = res.getString(R.string.subscription_posbtn);
			negBtnTxt = res.getString(R.string.subscription_negbtn);
			// pull overrides from intent
			if(mParams.containsKey("title"))
				title = mParams.getString("title");
			if(mParams.containsKey("description"))
				desc = mParams.getString("description");
			if(mParams.containsKey("disclaimer"))
				disc = mParams.getString("disclaimer");
			if(mParams.containsKey("notes"))
				notes = mParams.getString("notes");
			if(mParams.containsKey("posbtntxt"))
				posBtnTxt = mParams.getString("posbtntxt");
			if(mParams.containsKey("negbtntxt"))
				negBtnTxt = mParams.getString("negbtntxt");
			// get buttons
			posBtn = (TextView) findViewById(R.id.positiveBtn);
			negBtn = (TextView) findViewById(R.id.negativeBtn);
			description = (TextView) findViewById(R.id.description);
			// fill strings
			((TextView) findViewById(R.id.title)).setText(title);
			((TextView) findViewById(R.id.disclaimer)).setText(disc);
			((TextView) findViewById(R.id.notes)).setText(notes);
			description.setText(desc);
			posBtn.setText(posBtnTxt);
			negBtn.setText(negBtnTxt);
			// set listeners
			negBtn.setOnClickListener(onCancelListener);
			posBtn.setOnClickListener(onSubscribeListener);
			posBtn.setOnLongClickListener(resetSubs);
		}
	}

	/* ON CLICK HANDLERS */

	// subscribe listener.. start activity and catch result
	OnClickListener onSubscribeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// When offline, no purchase starts. present(false, ...) shows an error dialog whose
			// Retry button reopens this screen.
			if(ConnectivityUtils.isConnected(SubscribeActivity.this)){
				// analytics
				if (res.getBoolean(R.bool.use_flurry_analytics))
					FlurryAgent.logEvent("Sent to Google Play");
				
				// The wait view stays up until onResume or present calls hideWait.
				showWait();
				startActivity(new Intent(
						SubscribeActivity.this,
						PurchaseProductActivity.class)
						.putExtra("action",
								"com.evnoza.intent.action.BUY_SUB")
						.putExtra("sku", sku)
						.putExtra("key", key)
						.putExtra(
								"com.evnoza.intent.extra.CALLBACK",
								new ResultReceiver(null) {
									@Override
									protected void onReceiveResult(
											int resultCode,
											Bundle resultData) {
										// if valid purchase
										if (PurchaseProductActivity.SUCCESS == resultCode) {
											// thank user
											message("Thank you. Your purchase was successful.");
											// update extras
											final String jo = resultData.getString("response");
											// updateSubs always finishes the activity, even when
											// "response" is null or is not valid JSON.
											updateSubs(jo);
										} else {
											// just finish
											finish();
										}
									}
								}));
			} else {
				String message = "You must be connected to the internet to subscribe.";
				present(false, message);
			}
		}
	};

	// cancel listener.. finish activity
	OnClickListener onCancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// analytics
			if (res.getBoolean(R.bool.use_flurry_analytics))
				FlurryAgent.logEvent("Subscribe Declined");
			// finish
			finishActivity();
		}
	};

	/* HELPERS */

	public void finishActivity() {
		Runnable mRunnable = new Runnable() {
			public void run() {
				finish();
			}
		};
		runOnUiThread(mRunnable);
	}

	public void message(final String msg) {
		Runnable mRunnable = new Runnable() {
			public void run() {
				Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
			}
		};
		runOnUiThread(mRunnable);
	}

	/**
	 * On success, message replaces the description text. On failure, it is shown in a
	 * CustomMessageDialog with Retry and Okay buttons.
	 */
	public void present(final boolean success, final String message) {
		Runnable mRunnable = new Runnable() {
			public void run() {
				// turn off wait view
				hideWait();
				// on success show the message, otherwise show an error dialog
				if (success)
					description.setText(message);
				else {
					final CustomMessageDialog errorDialog = new CustomMessageDialog(
							SubscribeActivity.this, "Error", message);
					errorDialog.setPositiveButton(
							"Retry", new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											SubscribeActivity.this,
											SubscribeActivity.class);
									intent.putExtras(mParams);
									// Retry opens this activity again with the original extras.
									// CLEAR_TOP removes any activities stacked above an existing
									// instance in the task.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});
					errorDialog.setNegativeButton("Okay",
							new OnClickListener() {
									@Override
									public void onClick(View v) {
											errorDialog.dismiss();
									}
							});
					// show() throws BadTokenException once the activity's window is gone. The
					// exception is ignored, so the dialog is simply not shown.
					try {
						errorDialog.show();
					} catch (BadTokenException bte) {
						// activity already has been closed..and we are trying to create a dialog
					}
				}
			}
		};
		runOnUiThread(mRunnable);
	}

	public void updateSubs(final String jo) {
		Runnable mRunnable = new Runnable() {
			public void run() {
				// check if it's json
				if (!StringUtils.isNullOrEmpty(jo)) {
					try {
						JSONObject json = new JSONObject(jo);
						orderId = json.optString("orderId",null);
						productId = json.optString("productId",null);
						purchaseTime = json.optString("purchaseTime",null);
						purchaseToken = json.optString("purchaseToken",null);
						// getString throws JSONException when "developerPayload" is absent. The
						// receipt is then not stored, but the activity still finishes.
						String returnedKey = json.getString("developerPayload");
						// only store the receipt if the payload matches our key
						if (returnedKey.equals(key)) {
							// analytics
							if (res.getBoolean(R.bool.use_flurry_analytics))
								FlurryAgent.logEvent("New Subscription");
							// grab account
							AccountManager acctMgr = AccountManager.get(SubscribeActivity.this);
							Account[] accts = acctMgr
									.getAccountsByType("com.google");
							// create subscription info object
							SubscriptionInfo si = new SubscriptionInfo();
							si.orderId = orderId;
							// Uses the name of the first account of type "com.google", or null
							// when the device has no such account.
							si.accountId = (accts.length > 0) ? accts[0].name : null;
							si.productId = productId;
							si.purchaseTime = purchaseTime;
							si.purchaseToken = purchaseToken;
							si.packageName = getPackageName();

							if(manager!=null)
								manager.addSubscription(si, null);
						}
					} catch (JSONException jEx) {
					}
				}
				// finish
				finish();
			}
		};
		runOnUiThread(mRunnable);
	}

	/* WORK INDICATOR */

	public void showWait() {
		// showWait and hideWait switch between the two views, so exactly one of them is visible.
		// Both touch views and are called only from UI-thread code.
		wait.setVisibility(View.VISIBLE);
		subscribePage.setVisibility(View.GONE);
	}

	public void hideWait() {
		wait.setVisibility(View.GONE);
		subscribePage.setVisibility(View.VISIBLE);
	}

	/* LIFECYCLE */

	@Override
	public void onResume() {
		super.onResume();
		// Returning to this activity, for example when the purchase screen closes, shows the offer
		// page again instead of the wait view.
		hideWait();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
