/*
 * Tracks one in-app subscription in a private "subs" SharedPreferences store and keeps it in step
 * with a remote API and the Google Play billing service. initSubscription answers from the stored
 * status when one exists. Otherwise it asks the subscription server about each Google account on
 * the device, and failing that asks the billing service, saving any match through addSubscription.
 * addSubscription and checkSubscription hand network work to ApiIntentService with a
 * ResultReceiver that retries or stores the reply. Every method reads mContext, so a context must
 * be given through the constructor or setContext first.
 */
package com.evnoza.managers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.android.vending.billing.IInAppBillingService;
import com.flurry.android.FlurryAgent;
import com.evnoza.R;
import com.evnoza.services.ApiIntentService;
import com.evnoza.utilities.ConnectivityUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SubscriptionManager {
	private Context mContext;
	
	/**
	 * Shared instance built on the first getInstance call with the no-argument constructor, so it
	 * has no context until setContext is called.
	 */
	private static SubscriptionManager INSTANCE;
	
	private boolean mChecking = false;
	
	public static SubscriptionManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new SubscriptionManager();
		return INSTANCE;
	}
	
	public SubscriptionManager() {
		
	}
	
	public SubscriptionManager(Context context) {
		this.mContext = context;
	}
	
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Plain holder for purchase fields. Only orderId, accountId, productId and purchaseToken are
	 * written to preferences here; purchaseTime and packageName only travel in intents.
	 */
	public static class SubscriptionInfo {
		public String orderId;
		public String accountId;
		public String productId;
		public String purchaseTime;
		public String purchaseToken;
		public String packageName;
	}

	/**
	 * Stores the purchase locally before the server call, with status 1 and lastChecked set to
	 * now. checkSubscription then reports it as active at once and skips the server for a day even
	 * if the ADD_SUBSCRIPTION request fails.
	 */
	public void addSubscription(final SubscriptionInfo si,
			CheckCallback callback) {
		SharedPreferences prefs = mContext.getSharedPreferences("subs",
				Context.MODE_PRIVATE);
		
		prefs.edit()
			.putString("orderId", si.orderId)
			.putString("accountId", si.accountId)
			.putString("productId", si.productId)
			.putString("purchaseToken", si.purchaseToken)
			.putInt("subscriptionStatus", 1)
			.putLong("lastChecked", System.currentTimeMillis())
			.commit();
		final Intent intent = new Intent(mContext, ApiIntentService.class);
		intent.setAction("com.evnoza.intent.action.ADD_SUBSCRIPTION");
		intent.putExtra("orderId", si.orderId);
		intent.putExtra("accountId", si.accountId);
		intent.putExtra("productId", si.productId);
		intent.putExtra("purchaseTime", si.purchaseTime);
		intent.putExtra("purchaseToken", si.purchaseToken);
		intent.putExtra("packageName", si.packageName);
		
		intent.putExtra("callback", new ResultReceiver(null) {
			// Allows at most one resend of the same intent per addSubscription call, whichever
			// failure branch triggers it.
			boolean retry = true;
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				switch (resultCode) {
				// Only failures are handled; success or any other result code is ignored.
				case ApiIntentService.FAILURE:
					// A "type" entry marks an exception from the service; only an IOException
					// while the device is online leads to a resend.
					if (resultData.containsKey("type")) {
						String type = resultData.getString("type");
						if ("IOException".equals(type) && ConnectivityUtils.isConnected(mContext) && retry) {
							mContext.startService(intent);
							retry = false;
						}
					} else {
						String reason = resultData.getString("reason");
						// The server reporting the subscription as already present counts as done:
						// nothing is logged or resent.
						if (!"Subscription already exists".equals(reason)) {
							// Analytics are sent only when the use_flurry_analytics resource flag
							// is true.
							if (mContext.getResources().getBoolean(
									R.bool.use_flurry_analytics)) {
								Map<String, String> values = new HashMap<String, String>();

								values.put("OrderId", si.orderId);
								values.put("AccountId", si.accountId);
								values.put("ProductId", si.productId);
								values.put("PurchaseTime", si.purchaseTime);
								values.put("PurchaseToken", si.purchaseToken);
								values.put("Packagename", si.packageName);
								values.put("Reason", reason);

								FlurryAgent.logEvent("AddSubscriptionFailed",
										values);
							}


							if (ConnectivityUtils.isConnected(mContext) && retry) {
								mContext.startService(intent);
								retry = false;
							}
						}
					}
					break;
				}
			}
		});
		mContext.startService(intent);
	}
	
	/**
	 * The new accountId is committed before the intent is built, so the read-back on the next
	 * lines returns it. Fields never stored go out as null extras.
	 */
	public void updateSubscriptionWithAccountId(String accountId) {
		SharedPreferences prefs = mContext.getSharedPreferences("subs",
				Context.MODE_PRIVATE);
		
		prefs.edit()
			.putString("accountId", accountId)
			.commit();
		
		Intent intent = new Intent(mContext, ApiIntentService.class);
		intent.setAction("com.evnoza.intent.action.UPDATE_SUBSCRIPTION");
		intent.putExtra("orderId", prefs.getString("orderId", null));
		intent.putExtra("accountId", prefs.getString("accountId", null));
		intent.putExtra("productId", prefs.getString("productId", null));
		intent.putExtra("purchaseTime", prefs.getString("purchaseTime", null));
		intent.putExtra("purchaseToken", prefs.getString("purchaseToken", null));
		mContext.startService(intent);
	}

	/**
	 * A status of -1 means nothing is stored, either on first run or after reinitSubscription. The
	 * HTTP requests run on the calling thread and block it. When the billing-service path is
	 * taken, the callback fires later on a background thread.
	 */
	public void initSubscription(final SubscriptionInfo info,
			final InitCallback callback) {
		SharedPreferences prefs = mContext.getSharedPreferences("subs",
				Context.MODE_PRIVATE);

		int subscriptionStatus = prefs.getInt("subscriptionStatus", -1);
		if (subscriptionStatus == -1) {

			// Accounts are tried in order; the first server reply without a "reason" key is stored
			// and ends the method.
			Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
			for (Account account: accounts) {
				HttpClient http = new DefaultHttpClient();
				HttpPost post = new HttpPost();

				try {
					StringBuilder uri = new StringBuilder(
							"https://api.subscriptions.example/global.php?func=checkSubscription");

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("accountId", account.name));
					params.add(new BasicNameValuePair("productId", info.productId));
					params.add(new BasicNameValuePair("packageName", info.packageName));
					post.setEntity(new UrlEncodedFormEntity(params));
					post.setURI(new URI(uri.toString()));

					HttpResponse resp = http.execute(post);

					String respStr = EntityUtils.toString(resp.getEntity());
					JSONObject obj = new JSONObject(respStr);
					// A "reason" key means the server has no subscription for this account, so the
					// loop moves on to the next one.
					if (obj.has("reason")) {
						// No subscription
					} else {
						// A missing "status" is stored as 0, so the callback gets true only when
						// the server sent status 1.
						prefs.edit().putString("orderId", obj.optString("orderId", null))
								.putString("accountId", account.name)
								.putString("productId",
										obj.optString("productId")).
										putString("purchaseToken", obj.optString("purchaseToken", null)).
										putInt("subscriptionStatus", obj.optInt("status", 0)).
										putLong("lastChecked", System.currentTimeMillis()).
										commit();
						if (callback != null) {
							callback.onInitSubscriptionResult(obj.optInt("status", 0) == 1);
						}
						
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Falls back to the billing service, passing the first account name so addSubscription
			// stores it. With no Google accounts, info.accountId keeps whatever the caller set.
			if (accounts.length > 0)
				info.accountId = accounts[0].name;
			initSubscriptionGoogle(info, callback);
			return;
		}

		if (callback != null) {
			callback.onInitSubscriptionResult(subscriptionStatus == 1);
		}
	}

	public interface CheckCallback {
		public void onCheckSubscriptionResult(boolean status);
	}

	public interface InitCallback {
		public void onInitSubscriptionResult(boolean status);
	}

	/**
	 * Binds to the Play billing service and queries "subs" purchases with API version 3 on a new
	 * thread. The first entry whose productId matches ignoring case is saved through
	 * addSubscription. The callback gets false when billing is unsupported, the response code is
	 * non-zero or nothing matches. If any call throws, the callback is not called at all.
	 */
	private void initSubscriptionGoogle(final SubscriptionInfo info,
			final InitCallback callback) {
		ServiceConnection conn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name,
					final IBinder service) {
				final IInAppBillingService svc = IInAppBillingService.Stub
						.asInterface(service);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							boolean subscribed = false;

							// A result of 0 means subscriptions are supported for this package.
							if (svc.isBillingSupported(3, info.packageName,
									"subs") == 0) {
								Bundle result = svc.getPurchases(3,
										info.packageName, "subs", null);

								if (result.getInt("RESPONSE_CODE") == 0) {
									ArrayList<String> subs = result
											.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
									for (String subArr : subs) {
										JSONObject subObj = new JSONObject(
												subArr);
										if (subObj.getString("productId")
												.equalsIgnoreCase(info.productId)) {
											info.orderId = subObj
													.getString("orderId");
											info.purchaseTime = subObj
													.getString("purchaseTime");
											info.purchaseToken = subObj
													.getString("purchaseToken");

											addSubscription(info, null);

											subscribed = true;
											break;
										}
									}
								}
							}

							if (callback != null) {
								callback.onInitSubscriptionResult(subscribed);
							}
						} catch (Exception e) {

						}
					}
				}).start();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

		};

		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");

		List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		// If no installed service answers the bind intent, false is reported at once instead of
		// binding.
		if (!resInfo.isEmpty()) {
			mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
		} else if (callback != null) {
			callback.onInitSubscriptionResult(false);
		}
	}

	/**
	 * Clearing every key makes the stored status read as -1, so initSubscription repeats the full
	 * account and billing lookup.
	 */
	public void reinitSubscription(SubscriptionInfo info,
			InitCallback callback) {
		// Clear out the shared prefs, Lets just start from scratch
		SharedPreferences prefs = mContext.getSharedPreferences("subs",
				Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
		initSubscription(info, callback);
	}
	
	/**
	 * The return value is always the stored status (1 means active). A fresh server answer reaches
	 * only the callback, and only when the last check is more than a day old. It returns false
	 * without a check when the stored account is no longer on the device or no identifiers are
	 * stored.
	 */
	public boolean checkSubscription(final CheckCallback callback) {
		final SharedPreferences prefs = mContext.getSharedPreferences("subs",
				Context.MODE_PRIVATE);
		final String orderId = prefs.getString("orderId", null);
		final String accountId = prefs.getString("accountId", null);
		final String productId = prefs.getString("productId", null);
		final String purchaseToken = prefs.getString("purchaseToken", null);
		final long lastChecked = prefs.getLong("lastChecked", 0);
		int subscriptionStatus = prefs.getInt("subscriptionStatus", 0);
		
		if (!checkAccount()) {
			return false;
		}
		
		if (orderId != null || accountId != null || purchaseToken != null) {
			// Re-check with the server at most once a day
			if ((System.currentTimeMillis() - lastChecked) > 86400000) {
				prefs.edit()
					.putLong("lastChecked", System.currentTimeMillis())
					.commit();
				
				
				Intent intent = new Intent(mContext, ApiIntentService.class);
				intent.setAction("com.evnoza.intent.action.CHECK_SUBSCRIPTION");
				intent.putExtra("packageName", mContext.getPackageName());
				intent.putExtra("orderId", orderId);
				intent.putExtra("productId", productId);
				intent.putExtra("accountId", accountId);
				intent.putExtra("purchaseToken", purchaseToken);
				intent.putExtra("callback", new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode,
							Bundle resultData) {
						if (resultCode == ApiIntentService.SUCCESS) {
							String orderId = resultData.getString("orderId");
							String productId = resultData.getString("productId");
							String purchaseToken = resultData.getString("purchaseToken");
							int subscriptionStatus = resultData.getInt("status");
							
							prefs.edit()
								.putString("orderId", orderId)
								.putString("productId", productId)
								.putString("purchaseToken", purchaseToken)
								.putInt("subscriptionStatus", subscriptionStatus)
								.putLong("lastChecked", System.currentTimeMillis())
								.commit();
							
							if (callback != null) {
								callback.onCheckSubscriptionResult(subscriptionStatus == 1);
							}
						} else {
							String reason = resultData.getString("reason");
							// On "Not subscribed", initSubscription reports from the stored status
							// if one exists, and only does a new lookup when no status is stored.
							if (reason != null && reason.equals("Not subscribed")) {
								SubscriptionInfo info = new SubscriptionInfo();
								info.orderId = orderId;
								info.productId = productId;
								info.accountId = accountId;
								
								initSubscription(info, new InitCallback() {
									
									@Override
									public void onInitSubscriptionResult(boolean status) {
										if (callback != null) {
											callback.onCheckSubscriptionResult(status);
										}
									}
								});
							}
						}
					}
				});
					
				mContext.startService(intent);
			}
		} else {
			return false;
		}
		
		return subscriptionStatus == 1;
	}
	
	/**
	 * True only when an order and token are stored without an account, for example after a
	 * billing-service match on a device with no Google account. updateSubscriptionWithAccountId
	 * can then fill it in.
	 */
	public boolean needsAccount() {
		SharedPreferences prefs = mContext.getSharedPreferences("subs",
				Context.MODE_PRIVATE);
		
		boolean hasOrderId = prefs.getString("orderId", null) != null;
		boolean hasAccountId = prefs.getString("accountId", null) != null;
		boolean hasPurchaseToken = prefs.getString("purchaseToken", null) != null;
		
		if (!hasAccountId && hasOrderId && hasPurchaseToken)
			return true;
		else
			return false;
	}
	
	/**
	 * True when no account is stored or the stored name matches a Google account on the device.
	 * False when the stored account has been removed.
	 */
	public boolean checkAccount() {
		SharedPreferences prefs = mContext.getSharedPreferences("subs",
				Context.MODE_PRIVATE);
		
		String accountId = prefs.getString("accountId", null);
		
		if (accountId != null) {
			Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
			for (Account account : accounts) {
				if (account.name.equals(accountId)) {
					return true;
				}
			}
			return false;
		}
		
		return true;
	}
}
