// Stand-in for Google Play services' SupportMapFragment (not served by any package repository):
// a support-v4 Fragment showing a plain view, holding one GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFB8D0A0);
		return view;
	}

	/**
	 * Never null here; the real getMap can return null.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
