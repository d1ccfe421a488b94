/*
 * SAX handler that stages each driver field in one SharedPreferences editor and commits them all
 * together when the Driver element closes. Values are written only by that commit.
 */
package com.ralnonia.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralnonia.util.Constants;

/** GetDriver: writes the driver's id and details to the default SharedPreferences. */
public class DriverInfoParser extends ReplyHandler {
	/**
	 * One editor per parser, so all fields land in a single commit.
	 */
	private final SharedPreferences.Editor editor;

	public DriverInfoParser(Context context) {
		editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	}

	@Override
	void end(String name, String text) {
		if (name.equals("Id")) {
			// A non-numeric Id is stored as 0, and "42.9" becomes 42 through the double
			// conversion.
			editor.putInt(Constants.DRIVER_ID, toInt(text));
		} else if (name.equals("FirstName")) {
			editor.putString(Constants.DRIVER_FIRST_NAME, text);
		} else if (name.equals("LastName")) {
			editor.putString(Constants.DRIVER_LAST_NAME, text);
		} else if (name.equals("PhoneNo")) {
			editor.putString(Constants.DRIVER_PHONE_NO, text);
		} else if (name.equals("Email")) {
			editor.putString(Constants.DRIVER_EMAIL, text);
		} else if (name.equals("EmployeeId")) {
			editor.putString(Constants.DRIVER_EMP_ID, text);
		} else if (name.equals("Driver")) {
			editor.commit();
		}
	}
}
