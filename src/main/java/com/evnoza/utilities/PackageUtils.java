package com.evnoza.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtils {

	private PackageUtils() {}

    /**
     * Verifies if specified permission is in manifest
     * @param permission
     * @return if permission is in manifest
     */
    public static boolean hasPermission(Context context, String permission) {

		// Checks only that the manifest requests the permission, not that it is granted.
		try {

            String[] permissions = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS)
                    .requestedPermissions;

            // requestedPermissions is null when the manifest requests none.
            if(permissions != null) {
                for (String perm : permissions) {
                    if (perm.equals(permission)) {
                        return true;
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find our own package yields false.
            e.printStackTrace();
        }

		return false;

	}

    /**
     * Verifies if specified package is installed
     * @param packageName
     * @return if package is installed
     */
    public static boolean hasPackage(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // NameNotFoundException is the only "not installed" signal.
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

}
