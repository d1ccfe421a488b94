// Stand-in for Google Play services' GoogleMap (not served by any package repository): draws
// nothing, keeps what it is handed (markers, last camera target and zoom, info window adapter).
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public LatLng target;
	public float zoom;
	public boolean myLocationEnabled;
	public InfoWindowAdapter infoWindowAdapter;

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void moveCamera(CameraUpdate update) {
		apply(update);
	}

	public void animateCamera(CameraUpdate update) {
		// Applied at once; the real map animates the camera.
		apply(update);
	}

	private void apply(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom.floatValue();
		}
	}

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}
}
