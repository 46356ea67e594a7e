// Stand-in for Google Play services' availability check (Google sign-in is not rebuilt): services
// count as installed when the device has the Google Play services package.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static String getErrorString(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING ? "SERVICE_MISSING" : "";
	}
}
