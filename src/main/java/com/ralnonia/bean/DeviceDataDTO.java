package com.ralnonia.bean;

/** The device's IMEI and the vehicle's last position (GetLatestVehiclePosition). */
public class DeviceDataDTO {
	/**
	 * DeviceDataInfoParser never sets this.
	 */
	public static String Device_IMEI;
	/**
	 * Set to 0 when the reply's text isn't a number.
	 */
	public static double Latitude;
	public static double Longitude;
	public static String UtcTime;
}
