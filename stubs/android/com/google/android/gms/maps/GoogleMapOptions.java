// Stand-in for Google Play services' GoogleMapOptions (not served by any package repository):
// keeps the chained settings.
package com.google.android.gms.maps;

public class GoogleMapOptions {
	public int mapType;
	public boolean compassEnabled;
	public boolean rotateGesturesEnabled;
	public boolean tiltGesturesEnabled;

	public GoogleMapOptions mapType(int mapType) {
		this.mapType = mapType;
		return this;
	}

	public GoogleMapOptions compassEnabled(boolean enabled) {
		compassEnabled = enabled;
		return this;
	}

	public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
		return this;
	}

	public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
		return this;
	}
}
