// Stand-in for the store's in-app billing service (a billing service, not rebuilt). It answers
// unpaid: billing supported, no purchases, and a buy that ends cancelled. Only a test's own call
// to pay() makes it answer paid; nothing else does.
package com.evnoza.host;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StoreBilling extends IInAppBillingService.Stub {
	/** Owned items come back this many to a page, with a continuation token for the rest. */
	static final int PAGE = 10;
	private final Context context;
	private final ArrayList<String> owned = new ArrayList<String>();
	private boolean paid;
	private int orders;
	/** The answer the store's buy screen gives: result code and data. */
	int buyResultCode = Activity.RESULT_CANCELED;
	Intent buyResultData = new Intent().putExtra("RESPONSE_CODE", 1);

	public StoreBilling(Context context) {
		this.context = context;
	}

	/** A test's call only: from now on a buy succeeds and is owned. */
	public void pay() {
		paid = true;
	}

	/** A test's call only: an item this user owns. */
	public void own(String sku) {
		owned.add(purchase(sku, ""));
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
				new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
		if (paid) {
			String data = purchase(sku, developerPayload);
			owned.add(data);
			buyResultCode = Activity.RESULT_OK;
			buyResultData = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data);
		}
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// The type is ignored: in-app items and subscriptions share one list, where the store
		// lists each type apart.
		int from = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (int i = from; i < Math.min(from + PAGE, owned.size()); i++) {
			data.add(owned.get(i));
			try {
				items.add(new JSONObject(owned.get(i)).getString("productId"));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			// Each signature is empty, where the store returns a signature of the purchase data.
			signatures.add("");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
		if (from + PAGE < owned.size()) bundle.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(from + PAGE));
		return bundle;
	}

	private String purchase(String sku, String payload) {
		try {
			orders++;
			return new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", context.getPackageName())
					.put("productId", sku).put("purchaseTime", String.valueOf(System.currentTimeMillis()))
					.put("purchaseState", 0).put("developerPayload", payload).put("purchaseToken", "token-" + orders).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
