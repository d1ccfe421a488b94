/*
 * Writes position and time into DeviceDataDTO's statics; empty or non-numeric coordinates become
 * 0. Device_IMEI is not set here.
 */
package com.ralnonia.parser;

import android.content.Context;

import com.ralnonia.bean.DeviceDataDTO;

/** GetLatestVehiclePosition: fills DeviceDataDTO. */
public class DeviceDataInfoParser extends ReplyHandler {

	public DeviceDataInfoParser(Context context) {
	}

	@Override
	void end(String name, String text) {
		if (name.equals("Latitude")) {
			DeviceDataDTO.Latitude = toDouble(text);
		} else if (name.equals("Longitude")) {
			DeviceDataDTO.Longitude = toDouble(text);
		} else if (name.equals("UtcTime")) {
			DeviceDataDTO.UtcTime = text;
		}
	}
}
