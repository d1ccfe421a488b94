/*
 * SAX handler that copies the four mileage values into DayMileageDTO's static fields as trimmed
 * text. Elements absent from the reply leave earlier values, and other elements are ignored.
 */
package com.ralnonia.parser;

import android.content.Context;

import com.ralnonia.bean.DayMileageDTO;

/** GetCurrentDayMileageInformation: fills DayMileageDTO. */
public class DayMileageInfoParser extends ReplyHandler {

	public DayMileageInfoParser(Context context) {
	}

	@Override
	void end(String name, String text) {
		if (name.equals("TotalLength")) {
			DayMileageDTO.TotalLength = text;
		} else if (name.equals("MileageFormat")) {
			DayMileageDTO.MileageFormat = text;
		} else if (name.equals("TotalExpense")) {
			DayMileageDTO.TotalExpense = text;
		} else if (name.equals("CurrencyFormat")) {
			DayMileageDTO.CurrencyFormat = text;
		}
	}
}
