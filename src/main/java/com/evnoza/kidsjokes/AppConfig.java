package com.evnoza.kidsjokes;

import android.content.Context;
import android.content.res.Resources;

/**
 * This is a central area for handling all the app configurations
 * that pertain to the app configuration and resources.
 *
 */
public class AppConfig {
	Context context;
	Resources resources;
	
	/**
	 * The context is kept for every lookup; App passes itself, the Application.
	 */
	public AppConfig(Context context) {
		this.context = context;
	}
	
	/**
	 * Determines if we include Flurry
	 * @return boolean
	 */
	public boolean isFlurryEnabled() {
		// Read from bool resources on each call, so the value can differ per resource
		// configuration.
		return context.getResources().getBoolean(R.bool.use_flurry_analytics);
	}
	
	/**
	 * Determine if Up should be enabled in the ActionBar
	 * @return boolean
	 */
	public boolean isUpEnabled() {
		// Also read on each call from a bool resource.
		return context.getResources().getBoolean(R.bool.set_display_home_as_up_enabled);
	}
	
	/**
	 * Returns the share text because there is a dynamic element to it that tagets the app
	 * @return
	 */
	public String shareAppText() {
		//Create share text
		return String.format(context.getResources().getString(R.string.share_app), context.getResources().getString(R.string.app_name));
	}
	
	/**
	 * Returns the share text because there is a dynamic element to it that tagets the app
	 * @return
	 */
	public String shareJokeText() {
		//Create share text
		return String.format(context.getResources().getString(R.string.share_joke), context.getResources().getString(R.string.app_name));
	}
	
	
}
