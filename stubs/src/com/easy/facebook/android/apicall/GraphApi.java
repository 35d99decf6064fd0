// Stand-in for Easy Facebook's GraphApi (a sign-in service, not rebuilt): a status is kept in
// `posted` instead of being sent; an empty one is refused.
package com.easy.facebook.android.apicall;

import com.easy.facebook.android.error.EasyFacebookError;
import com.easy.facebook.android.facebook.Facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphApi {
	public static final List<String> posted = new ArrayList<String>();

	public GraphApi(Facebook facebook) {}

	public void setStatus(String message) throws EasyFacebookError {
		if (message == null || message.length() == 0) throw new EasyFacebookError("Empty status");
		synchronized (posted) {
			posted.add(message);
		}
	}
}
