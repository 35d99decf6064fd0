// The device's part, not the app's: Android's ResultReceiver posts a result to the Handler that
// it was built with, or delivers it on the sender's thread when it has none. Robolectric's own
// shadow always delivers it at once; this one leaves Android's send in place.
package com.evnoza.host;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

@Implements(ResultReceiver.class)
public class DeviceResultReceiver {
}
