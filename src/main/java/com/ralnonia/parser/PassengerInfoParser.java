/*
 * Recreates TripHome.arPassenger at ArrayOfPerson and appends one PassengerDTO per Person with Id,
 * FirstName and LastName.
 */
package com.ralnonia.parser;

import java.util.ArrayList;

import android.content.Context;

import com.ralnonia.bean.PassengerDTO;
import com.ralnonia.ui.TripHome;

/** GetAccountPersons / GetPersonByGroups: fills TripHome.arPassenger. */
public class PassengerInfoParser extends ReplyHandler {
	private PassengerDTO person;

	public PassengerInfoParser(Context context) {
	}

	@Override
	void start(String name) {
		if (name.equals("ArrayOfPerson")) {
			TripHome.arPassenger = new ArrayList<PassengerDTO>();
		} else if (name.equals("Person")) {
			// New object per Person, since the list holds references and reusing one would
			// overwrite earlier entries.
			person = new PassengerDTO();
		}
	}

	@Override
	void end(String name, String text) {
		if (name.equals("Id")) {
			person.Id = toInt(text);
		} else if (name.equals("FirstName")) {
			person.firstName = text;
		} else if (name.equals("LastName")) {
			person.lastName = text;
		} else if (name.equals("Person")) {
			TripHome.arPassenger.add(person);
		}
	}
}
