/*
 * Recreates VehicleMaintenance.vhMaintenance at ArrayOfVehicleMaintenance. It appends one reading
 * per VehicleMaintenance element, holding its Id, Date and UserInputKm.
 */
package com.ralnonia.parser;

import java.util.ArrayList;

import android.content.Context;

import com.ralnonia.bean.VehicleMaintenanceDTO;
import com.ralnonia.ui.VehicleMaintenance;

/** GetVehicleMaintenance: fills VehicleMaintenance.vhMaintenance. */
public class VehicleMaintenanceInfoParser extends ReplyHandler {
	private VehicleMaintenanceDTO reading;

	public VehicleMaintenanceInfoParser(Context context) {
	}

	@Override
	void start(String name) {
		if (name.equals("ArrayOfVehicleMaintenance")) {
			VehicleMaintenance.vhMaintenance = new ArrayList<VehicleMaintenanceDTO>();
		} else if (name.equals("VehicleMaintenance")) {
			reading = new VehicleMaintenanceDTO();
		}
	}

	@Override
	void end(String name, String text) {
		if (name.equals("Id")) {
			// An empty or non-numeric Id becomes 0.
			reading._id = toInt(text);
		} else if (name.equals("Date")) {
			reading.date = text;
		} else if (name.equals("UserInputKm")) {
			// Kept as trimmed text without conversion, e.g. "12345" stays a string.
			reading.kmstand = text;
		} else if (name.equals("VehicleMaintenance")) {
			VehicleMaintenance.vhMaintenance.add(reading);
		}
	}
}
