package com.ralnonia.bean;

/** An odometer reading; date and kmstand are shown as text. */
public class VehicleMaintenanceDTO {
	public int _id;
	public String date;
	/**
	 * Comes from the reply's UserInputKm element.
	 */
	public String kmstand;
}
