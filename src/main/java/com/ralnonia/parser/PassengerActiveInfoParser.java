/*
 * Recreates TripHome.arActivePassenger at ArrayOfPerson. For each Person it keeps only the Id and
 * appends the object when the element closes.
 */
package com.ralnonia.parser;

import java.util.ArrayList;

import android.content.Context;

import com.ralnonia.bean.PassengerActiveDTO;
import com.ralnonia.ui.TripHome;

/** GetActivePassengers: fills TripHome.arActivePassenger. */
public class PassengerActiveInfoParser extends ReplyHandler {
	private PassengerActiveDTO person;

	public PassengerActiveInfoParser(Context context) {
	}

	@Override
	void start(String name) {
		if (name.equals("ArrayOfPerson")) {
			TripHome.arActivePassenger = new ArrayList<PassengerActiveDTO>();
		} else if (name.equals("Person")) {
			person = new PassengerActiveDTO();
		}
	}

	@Override
	void end(String name, String text) {
		if (name.equals("Id")) {
			// Only Id is read; other children of Person are ignored.
			person.Id = toInt(text);
		} else if (name.equals("Person")) {
			TripHome.arActivePassenger.add(person);
		}
	}
}
