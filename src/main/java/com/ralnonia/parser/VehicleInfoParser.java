/*
 * Copies Id, AccountId and RegistrationNumber into VehicleDTO's statics. Empty or malformed ids
 * become 0, and missing elements keep earlier values.
 */
package com.ralnonia.parser;

import android.content.Context;

import com.ralnonia.bean.VehicleDTO;

/** GetActiveVehicle / GetMyVehicle: fills VehicleDTO. */
public class VehicleInfoParser extends ReplyHandler {

	public VehicleInfoParser(Context context) {
	}

	@Override
	void end(String name, String text) {
		if (name.equals("Id")) {
			VehicleDTO._id = toInt(text);
		} else if (name.equals("AccountId")) {
			VehicleDTO.AccountId = toInt(text);
		} else if (name.equals("RegistrationNumber")) {
			VehicleDTO.RegistrationNumber = text;
		}
	}
}
