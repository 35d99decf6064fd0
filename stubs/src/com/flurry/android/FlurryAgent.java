// Stand-in for Flurry Analytics' FlurryAgent (an analytics service, not rebuilt): it sends
// nothing and keeps each call in `calls`, so a run can see what the app reported.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	public static final List<String> calls = new ArrayList<String>();

	private FlurryAgent() {}

	public static void onStartSession(Context context, String apiKey) { calls.add("onStartSession " + apiKey); }

	public static void onEndSession(Context context) { calls.add("onEndSession"); }

	public static void setUserId(String userId) { calls.add("setUserId " + userId); }

	public static void onPageView() { calls.add("onPageView"); }

	public static void logEvent(String event) { calls.add("logEvent " + event); }

	public static void logEvent(String event, Map<String, String> params) { calls.add("logEvent " + event + " " + params); }

	public static void onError(String errorId, String message, Throwable error) { calls.add("onError " + errorId + " " + message); }
}
