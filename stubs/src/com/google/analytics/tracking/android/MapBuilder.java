// Stand-in for Google Analytics v3's MapBuilder (part of an analytics service's client, not
// served by any registry): it builds the hit maps for real, campaign fields included.
package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public MapBuilder set(String key, String value) {
		map.put(key, value);
		return this;
	}

	public MapBuilder setAll(Map<String, String> params) {
		if (params != null) map.putAll(params);
		return this;
	}

	/**
	 * Copies the utm_* parameters (and gclid) of a URL into their campaign fields.
	 */
	public MapBuilder setCampaignParamsFromUrl(String url) {
		Uri uri = Uri.parse(url);
		String[][] fields = { { "utm_source", "&cs" }, { "utm_medium", "&cm" }, { "utm_campaign", "&cn" },
				{ "utm_term", "&ck" }, { "utm_content", "&cc" }, { "gclid", "&gclid" } };
		for (String[] field : fields) {
			String value = uri.getQueryParameter(field[0]);
			if (value != null) map.put(field[1], value);
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
