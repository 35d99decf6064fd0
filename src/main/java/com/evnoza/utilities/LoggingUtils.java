/*
 * Forwards an error id, message and throwable to Flurry's error reporting.
 */
package com.evnoza.utilities;

import com.flurry.android.FlurryAgent;

public class LoggingUtils {

    public static void logError(String errorId, String message, Throwable error) {
        FlurryAgent.onError(errorId, message, error);
    }

}
