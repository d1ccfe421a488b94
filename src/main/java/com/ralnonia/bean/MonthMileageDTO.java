package com.ralnonia.bean;

/** This month's mileage of GetCurrentMonthMileageInformation. */
public class MonthMileageDTO {
	/**
	 * Static, so values missing from a reply keep the earlier reply's values.
	 */
	public static String TotalLength;
	public static String MileageFormat;
	public static String TotalExpense;
	public static String CurrencyFormat;
}
