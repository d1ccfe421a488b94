/*
 * Recreates TripHome.arPersonGroupDTO at ArrayOfPersonGroup and appends one group per PersonGroup
 * with its Id and Name.
 */
package com.ralnonia.parser;

import java.util.ArrayList;

import android.content.Context;

import com.ralnonia.bean.PassengerGroupDTO;
import com.ralnonia.ui.TripHome;

/** GetPersonGroups: fills TripHome.arPersonGroupDTO. */
public class PassengerGroupDTOParser extends ReplyHandler {
	private PassengerGroupDTO group;

	public PassengerGroupDTOParser(Context context) {
	}

	@Override
	void start(String name) {
		if (name.equals("ArrayOfPersonGroup")) {
			TripHome.arPersonGroupDTO = new ArrayList<PassengerGroupDTO>();
		} else if (name.equals("PersonGroup")) {
			// A fresh object per group keeps entries already added from being overwritten by later
			// Id or Name values.
			group = new PassengerGroupDTO();
		}
	}

	@Override
	void end(String name, String text) {
		if (name.equals("Id")) {
			group.id = toInt(text);
		} else if (name.equals("Name")) {
			group.name = text;
		} else if (name.equals("PersonGroup")) {
			TripHome.arPersonGroupDTO.add(group);
		}
	}
}
