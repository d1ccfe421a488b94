/*
 * SAX handler that recreates both CreateAccount lists at ArrayOfCountry and appends one entry to
 * each per Country element. The two lists therefore stay index-aligned.
 */
package com.ralnonia.parser;

import java.util.ArrayList;

import android.content.Context;

import com.ralnonia.bean.CountryDTO;
import com.ralnonia.ui.CreateAccount;

/** GetCountries: fills CreateAccount.country and CreateAccount.countryItems ("DK (Denmark)"). */
public class CountryParser extends ReplyHandler {
	/**
	 * The country being read. It is replaced at each Country start, so entries already added are
	 * not changed.
	 */
	private CountryDTO country;

	public CountryParser(Context context) {
	}

	@Override
	void start(String name) {
		if (name.equals("ArrayOfCountry")) {
			CreateAccount.countryItems = new ArrayList<String>();
			CreateAccount.country = new ArrayList<CountryDTO>();
		} else if (name.equals("Country")) {
			country = new CountryDTO();
		}
	}

	@Override
	void end(String name, String text) {
		if (name.equals("Code")) {
			country.code = text;
		} else if (name.equals("Name")) {
			country.name = text;
		} else if (name.equals("Country")) {
			CreateAccount.country.add(country);
			CreateAccount.countryItems.add(country.code + " (" + country.name + ")");
		}
	}
}
