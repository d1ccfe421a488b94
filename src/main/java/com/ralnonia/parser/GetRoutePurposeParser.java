/*
 * Recreates TripHome.arGetRP at ArrayOfRoutePurpose. It appends one bean per RoutePurpose, built
 * from the Id and Name read inside it.
 */
package com.ralnonia.parser;

import java.util.ArrayList;

import android.content.Context;

import com.ralnonia.bean.GetRoutePurposeBean;
import com.ralnonia.ui.TripHome;

/** GetRoutePurposes: fills TripHome.arGetRP. */
public class GetRoutePurposeParser extends ReplyHandler {
	private int id;
	private String name;

	public GetRoutePurposeParser(Context context) {
	}

	@Override
	void start(String name) {
		if (name.equals("ArrayOfRoutePurpose")) {
			TripHome.arGetRP = new ArrayList<GetRoutePurposeBean>();
		} else if (name.equals("RoutePurpose")) {
			// Reset so a purpose missing Id or Name gets 0 or null, not the previous purpose's
			// value.
			id = 0;
			this.name = null;
		}
	}

	@Override
	void end(String name, String text) {
		if (name.equals("Id")) {
			id = toInt(text);
		} else if (name.equals("Name")) {
			this.name = text;
		} else if (name.equals("RoutePurpose")) {
			TripHome.arGetRP.add(new GetRoutePurposeBean(id, this.name));
		}
	}
}
