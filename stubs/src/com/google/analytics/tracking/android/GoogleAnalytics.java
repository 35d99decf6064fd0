// Stand-in for Google Analytics v3's GoogleAnalytics (an analytics service, not rebuilt): one
// tracker per id, and a logger that only keeps its level.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private final Logger logger = new Logger() {
		private LogLevel level = LogLevel.WARNING;
		public void setLogLevel(LogLevel level) { this.level = level; }
		public LogLevel getLogLevel() { return level; }
	};

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public Logger getLogger() { return logger; }
}
