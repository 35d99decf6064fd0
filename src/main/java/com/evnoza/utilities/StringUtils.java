/*
 * Treats null and zero-length strings alike as empty; blank ones are not.
 */
package com.evnoza.utilities;

public final class StringUtils {

	private StringUtils() {}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
