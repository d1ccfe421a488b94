// Stand-in for Google Play services' Marker (not served by any package repository): keeps its
// MarkerOptions' title, snippet and position.
package com.google.android.gms.maps.model;

public class Marker {
	private final String title;
	private final String snippet;
	private final LatLng position;
	public boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		title = options.getTitle();
		snippet = options.getSnippet();
		position = options.getPosition();
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}
}
