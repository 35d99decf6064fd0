package com.evnoza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.evnoza.R;

import java.util.Map;

/**
 * This {@link BroadcastReceiver} handles incoming install tracking
 * 
 *
 */
public class InstallReceiver extends BroadcastReceiver {

	/**
	 * Reports an app-install view to Google Analytics. Any exception is swallowed, so a failed
	 * lookup or send never reaches the broadcast sender.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Resources res = context.getResources();
		
		try {
			// Tracking only happens when the use_google_analytics resource flag is true.
			if (res.getBoolean(R.bool.use_google_analytics)) {
				// Retrieve the referrer Uri from intent. The store's broadcast carries it instead as
				// a "referrer" extra, a query such as "utm_source=ads&utm_medium=banner".
				Uri referrer = intent.getData();
				if (referrer == null && intent.getStringExtra("referrer") != null) {
					referrer = Uri.parse("?" + intent.getStringExtra("referrer"));
				}

				Tracker tracker = GoogleAnalytics.getInstance(context)
						.getTracker(context.getString(R.string.google_analytics_id));
				GoogleAnalytics.getInstance(context).getLogger()
					.setLogLevel(Logger.LogLevel.VERBOSE);
				// The screen name is set on the tracker before sending, so this hit and any later
				// hits from it carry "AppInstall".
				tracker.set("&cd", "AppInstall");
				tracker.send(MapBuilder.createAppView()
						.setAll(getReferrerMapFromUri(referrer)).build());
			}
			
		} catch (Exception e) {
		}

	}

	/**
	 * Method to extract relevant campaign information from a Uri.
	 * 
	 * @param uri
	 *            A Uri with campaign information
	 * @return A map with the campaign data.
	 */
	Map<String, String> getReferrerMapFromUri(Uri uri) {
		// Returns an empty map when there is no Uri, on failure, or when the Uri has neither
		// utm_source nor an authority.
		MapBuilder paramMap = new MapBuilder();

		// If no URI, return an empty Map.
		if (uri == null) {
			return paramMap.build();
		}

		try {
			// Source is the only required campaign field. No need to continue
			// if not present.
			if (uri.getQueryParameter("utm_source") != null) {
				// MapBuilder.setCampaignParamsFromUrl parses Google
				// Analytics campaign ("UTM") parameters from a string URL.
				paramMap.setCampaignParamsFromUrl(uri.toString());
			} else if (uri.getAuthority() != null) {
				// No campaign information found, parse referrer Uri and
				// construct campaign data as best as possible.
				paramMap.set("&cm", "referral");
				// A referrer without UTM parameters is recorded as medium "referral", with its
				// host as the source.
				paramMap.set("&cs", uri.getAuthority());
			}
		} catch (Exception e) {
		}
		return paramMap.build();
	}

}
