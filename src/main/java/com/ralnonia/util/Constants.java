/*
 * Shared constant table that classes can use by name: even-numbered integer codes for request
 * kinds and route ranges, string keys for stored settings and check flags, and field names for
 * driver records. Implementing the interface brings the names into a class without qualification.
 * No behaviour lives here; the values only have meaning where other code compares or looks them
 * up.
 */
package com.ralnonia.util;

public interface Constants {

	/**
	 * The codes are distinct even integers rising by two from 0 to 44, so a new code must avoid
	 * every value already used; the last three continue the same sequence though their names lack
	 * the REQUEST_ prefix.
	 */
	public static final int REQUEST_TYPE_LOGIN_ONLY = 0;
	public static final int REQUEST_TYPE_LOGOUT = 2;
	public static final int REQUEST_TYPE_DAY_MILEAGE = 4;
	public static final int REQUEST_TYPE_MONTH_MILEAGE = 6;
	public static final int REQUEST_TYPE_GET_ACTIVE_VEHICLE = 8;
	public static final int REQUEST_TYPE_GET_LAT_LONG = 10;
	public static final int REQUEST_TYPE_IS_TRACKING_DEVICE = 12;
	public static final int REQUEST_TYPE_UPDATE_MOBILE_SETTINGS = 14;
	public static final int REQUEST_RESET_PASSWORD = 16;
	public static final int REQUEST_TYPE_VALIDATE_IMEI = 18;
	public static final int REQUEST_TYPE_ISROUTE_CAL = 20;
	public static final int REQUEST_TYPE_GET_DEVICEID = 22;
	public static final int REQUEST_TYPE_GET_COUNTRY = 24;
	public static final int REQUEST_TYPE_SETROUTESAPPROVED = 26;
	public static final int REQUEST_TYPE_GET_PASSENGER = 28;
	public static final int REQUEST_TYPE_GET_PASSENGER_ACTIVE = 30;
	public static final int REQUEST_TYPE_GET_ACCOUNTNAME = 32;
	public static final int REQUEST_TYPE_GET_ODOMETER = 34;
	public static final int REQUEST_TYPE_SET_ODOMETER = 36;
	public static final int REQUEST_TYPE_DELETE_ODOMETER = 38;
	public static final int ROUTEMONTH = 40;
	public static final int ROUTEDAY = 42;
	public static final int ROUTEALL = 44;

	/**
	 * Each of these string values is a lookup key, so code that matches on the text depends on it
	 * staying exactly as written.
	 */
	public static final String PREF_USERNAME = "pref_username";
	public static final String PREF_PASSWORD = "pref_pwd";
	public static final String PREF_BOOK_EMAIL = "bookings@mileage.example";
	public static final String PREF_DEVICE_IMEI = "device_imei";

	public static final String PREF_TRIPTYPE = "pref_triptype";

	public static final String PREF_TRIPTYPE_FINAL = "";
	public static final String PREF_REPORTTYPE = "pref_reporttype";

	public static final String CHECK_GPS = "pref_check_gps";
	public static final String CHECK_NFC = "pref_check_nfc";
	public static final String CHECK_GPRS = "pref_check_gprs";
	public static final String CHECK_P5 = "pref_check_powerplus5";
	public static final String CHECK_STARTUP = "pref_check_starup";
	public static final String IS_TRACKING_DEVICE = "pref_is_tracking_device";

	/**
	 * Driver field names carry no pref_ prefix, which keeps them apart from the setting keys
	 * above.
	 */
	public static final String DRIVER_FIRST_NAME = "first_name";
	public static final String DRIVER_LAST_NAME = "last_name";
	public static final String DRIVER_PHONE_NO = "phone_no";
	public static final String DRIVER_EMAIL = "email_id";
	public static final String DRIVER_EMP_ID = "emp_id";
	public static final String DRIVER_ID = "id";

}
