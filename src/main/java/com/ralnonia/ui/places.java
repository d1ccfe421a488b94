/*
 * Shows one point, read from the launching Intent's END_LAT and END_LON double extras, as a
 * Destination marker and centres the map on it without changing the zoom.
 */
package com.ralnonia.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/** A route's destination as a marker on the map. */
public class places extends FragmentActivity {
	public static final String END_LAT = "end_lat";
	public static final String END_LON = "end_lon";

	GoogleMap map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.places);

		// Missing extras read as 0, so the marker then sits at that coordinate instead of the
		// screen failing.
		double endLat = getIntent().getDoubleExtra(END_LAT, 0);
		double endLon = getIntent().getDoubleExtra(END_LON, 0);
		LatLng end = new LatLng(endLat, endLon);

		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		map.addMarker(new MarkerOptions().position(end).title("Destination"));
		map.moveCamera(CameraUpdateFactory.newLatLng(end));
	}
}
