// Stand-in for Google Play services' ConnectionResult (not served by any package repository):
// only the SUCCESS status the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
