// Stand-in for Google Analytics v3's EasyTracker (an analytics service, not rebuilt): it keeps
// the activity starts and stops in `calls`.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {
	private static EasyTracker instance;
	public final List<String> calls = new ArrayList<String>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) { calls.add("start " + activity.getClass().getSimpleName()); }

	public void activityStop(Activity activity) { calls.add("stop " + activity.getClass().getSimpleName()); }
}
