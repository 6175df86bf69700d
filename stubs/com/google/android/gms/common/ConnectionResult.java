// Stand-in for Google Play services' ConnectionResult (not served here): only the result code the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {

	/** Play services are present and usable. */
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
