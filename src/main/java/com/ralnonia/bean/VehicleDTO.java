package com.ralnonia.bean;

/** The user's vehicle (GetActiveVehicle / GetMyVehicle). */
public class VehicleDTO {
	/**
	 * Static, so one vehicle at a time, overwritten by each reply.
	 */
	public static int _id;
	public static int AccountId;
	public static String RegistrationNumber;
}
