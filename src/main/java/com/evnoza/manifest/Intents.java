/*
 * Defines a shared action-string constant, grouped under activity intents, for matching intents.
 */
package com.evnoza.manifest;

public class Intents {
	/**
	 * Activity Intents
	 */

	public static final String ACTION_MAIN = "com.evnoza.intent.action.MAIN";

}
