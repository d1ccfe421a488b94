package com.ralnonia.bean;

/** Satellite count of the current fix (GPSTracker keeps it). */
public class GetSattelite {
	/**
	 * Static: holds the last count stored, shared by all readers.
	 */
	public static int sat;
}
