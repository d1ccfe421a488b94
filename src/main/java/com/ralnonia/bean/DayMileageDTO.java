package com.ralnonia.bean;

/** Today's mileage of GetCurrentDayMileageInformation; static, as TripHome reads it through a fresh instance. */
public class DayMileageDTO {
	/**
	 * Fields are static, so a field missing from a reply keeps the earlier reply's value.
	 */
	public static String TotalLength;
	public static String MileageFormat;
	public static String TotalExpense;
	public static String CurrencyFormat;
}
