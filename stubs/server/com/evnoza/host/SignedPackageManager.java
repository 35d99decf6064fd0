// The device's part, not the app's: Android signs every installed package, so its
// PackageInfo asked with GET_SIGNATURES carries a signature. Robolectric installs the app
// unsigned; this shadow hands out the app's debug signature the way a device would.
package com.evnoza.host;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SignedPackageManager extends ShadowApplicationPackageManager {

	@Implementation
	@Override
	protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		PackageInfo info = super.getPackageInfo(packageName, flags);
		// A fixed byte string stands in for the signing certificate that Android would return.
		if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
			info.signatures = new Signature[] { new Signature("3082debug".getBytes()) };
		}
		return info;
	}
}
