/*
 * Gives the shared GCM intent service base class MainActivity as the app's main activity class.
 */
package com.evnoza.kidsjokes.services;

import android.app.Activity;

import com.evnoza.kidsjokes.activities.MainActivity;
import com.evnoza.services.BaseGCMIntentService;

public class GCMIntentService extends BaseGCMIntentService {

	@Override
	public Class<? extends Activity> getMainActivityClass() {
		return MainActivity.class;
	}
}
