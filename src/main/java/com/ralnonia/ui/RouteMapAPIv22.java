/*
 * Shows one route handed over in the launching Intent: the caller puts the start and end
 * coordinates in as doubles and the time, places and distance as strings, under the keys declared
 * below. onCreate reads them once, writes the three texts, drops a Start and an End marker on the
 * map fragment and centres the map on the start.
 */
package com.ralnonia.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/** One route on the map: its start and end as markers, its time, places and distance as text. */
public class RouteMapAPIv22 extends FragmentActivity {
	/**
	 * Extra keys the launching Intent must use; the four coordinates go in as doubles, time,
	 * places and distance as strings.
	 */
	public static final String START_LAT = "start_lat";
	public static final String START_LON = "start_lon";
	public static final String END_LAT = "end_lat";
	public static final String END_LON = "end_lon";
	public static final String TIME = "time";
	public static final String PLACES = "places";
	public static final String DISTANCE = "distance";
	public static final String ROUTE_ID = "route_id";

	GoogleMap map;
	TextView txtTime, txtPlaces, txtDistance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_map);

		// A missing coordinate extra reads as 0, so the marker is then placed at latitude or
		// longitude 0 instead of the screen failing.
		double startLat = getIntent().getDoubleExtra(START_LAT, 0);
		double startLon = getIntent().getDoubleExtra(START_LON, 0);
		double endLat = getIntent().getDoubleExtra(END_LAT, 0);
		double endLon = getIntent().getDoubleExtra(END_LON, 0);
		String time = getIntent().getStringExtra(TIME);
		String places = getIntent().getStringExtra(PLACES);
		String distance = getIntent().getStringExtra(DISTANCE);

		txtTime = (TextView) findViewById(R.id.txt_time);
		txtPlaces = (TextView) findViewById(R.id.txt_places);
		txtDistance = (TextView) findViewById(R.id.txt_distance);
		txtTime.setText(time);
		txtPlaces.setText(places);
		// The distance string is shown as given with a km unit appended, e.g. "12.5" shows as
		// "12.5 km"; nothing is converted here.
		txtDistance.setText(distance + " km");

		LatLng start = new LatLng(startLat, startLon);
		LatLng end = new LatLng(endLat, endLon);

		// The map comes from the fragment declared in route_map, so setContentView above must run
		// before this lookup.
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		map.addMarker(new MarkerOptions().position(start).title("Start"));
		map.addMarker(new MarkerOptions().position(end).title("End"));
		// Only the camera's centre moves, to the start; the zoom level is left as it was.
		map.moveCamera(CameraUpdateFactory.newLatLng(start));
	}
}
