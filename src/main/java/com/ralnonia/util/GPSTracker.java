package com.ralnonia.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ralnonia.bean.GetSattelite;

/**
 * Asks the GPS provider (else the network provider) for a current fix, and reads the GPS provider's
 * last location, else the network provider's. Sets GetSattelite.sat when the fix carries a satellite count.
 */
public class GPSTracker {

	public boolean isGPSEnabled;
	private boolean isNetworkEnabled;
	private Location location;

	public GPSTracker(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// With both providers off, no request is made, no location is read and every getter
		// returns 0.
		if (canGetLocation()) {
			// one request for a current fix switches the provider on; it lands in the last known location
			manager.requestSingleUpdate(isGPSEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
					new LocationListener() {
						public void onLocationChanged(Location fix) {}
						public void onStatusChanged(String provider, int status, Bundle extras) {}
						public void onProviderEnabled(String provider) {}
						public void onProviderDisabled(String provider) {}
					}, Looper.getMainLooper());
		}
		// The fix asked for above arrives later on the main looper, so the reads below see only
		// what was known before this constructor ran.
		if (isGPSEnabled) {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		// GPS wins: the network location is read only when GPS is off or has no last location.
		if (location == null && isNetworkEnabled) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			Bundle extras = location.getExtras();
			// Without a satellites extra, GetSattelite.sat keeps whatever value it held before.
			if (extras != null && extras.containsKey("satellites")) {
				GetSattelite.sat = extras.getInt("satellites");
			}
		}
	}

	/** True when the GPS or the network provider is on. */
	public boolean canGetLocation() {
		return isGPSEnabled || isNetworkEnabled;
	}

	/**
	 * 0 both when no location was found and for a real fix on the equator; callers cannot tell
	 * these apart.
	 */
	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/** Speed in m/s. */
	public float getSpeed() {
		return location != null ? location.getSpeed() : 0;
	}

	public float getBearing() {
		return location != null ? location.getBearing() : 0;
	}
}
