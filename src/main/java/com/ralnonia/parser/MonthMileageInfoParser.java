/*
 * Same element mapping as the day parser, but into MonthMileageDTO's statics. Each value stays
 * trimmed text, missing elements keep earlier values, and other elements are ignored.
 */
package com.ralnonia.parser;

import android.content.Context;

import com.ralnonia.bean.MonthMileageDTO;

/** GetCurrentMonthMileageInformation: fills MonthMileageDTO. */
public class MonthMileageInfoParser extends ReplyHandler {

	public MonthMileageInfoParser(Context context) {
	}

	@Override
	void end(String name, String text) {
		if (name.equals("TotalLength")) {
			MonthMileageDTO.TotalLength = text;
		} else if (name.equals("MileageFormat")) {
			MonthMileageDTO.MileageFormat = text;
		} else if (name.equals("TotalExpense")) {
			MonthMileageDTO.TotalExpense = text;
		} else if (name.equals("CurrencyFormat")) {
			MonthMileageDTO.CurrencyFormat = text;
		}
	}
}
