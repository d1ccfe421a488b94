/*
 * Static fields hold one settings set for the whole app. MobileSettingPareser overwrites a field
 * only when that field's element appears in a reply.
 */
package com.ralnonia.bean;

/** The user's mobile settings (GetUserMobileSettings). */
public class MobileSettingsDTO {
	public static String OnStartUp;
	public static String BluetoothCarKit;
	public static String PowerPlus5Volt;
	public static String SendDataGPRS;
	public static String PrivateIsDefault;
	public static String LicenseKey;
	public static int DefaultRoutePurposeId;
}
