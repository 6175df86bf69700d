// Stand-in for Google Play services' GooglePlayServicesUtil (not served here): the stand-in services are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * The stand-in map service is part of the app, so it is always available.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
