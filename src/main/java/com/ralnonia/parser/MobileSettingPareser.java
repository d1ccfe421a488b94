/*
 * Copies each known settings element into MobileSettingsDTO's statics as trimmed text. Only
 * DefaultRoutePurposeId is converted; the other six keep the reply's text exactly.
 */
package com.ralnonia.parser;

import android.content.Context;

import com.ralnonia.bean.MobileSettingsDTO;

/** GetUserMobileSettings: fills MobileSettingsDTO. */
public class MobileSettingPareser extends ReplyHandler {

	public MobileSettingPareser(Context context) {
	}

	@Override
	void end(String name, String text) {
		if (name.equals("OnStartUp")) {
			MobileSettingsDTO.OnStartUp = text;
		} else if (name.equals("BluetoothCarKit")) {
			MobileSettingsDTO.BluetoothCarKit = text;
		} else if (name.equals("PowerPlus5Volt")) {
			MobileSettingsDTO.PowerPlus5Volt = text;
		} else if (name.equals("SendDataGPRS")) {
			MobileSettingsDTO.SendDataGPRS = text;
		} else if (name.equals("PrivateIsDefault")) {
			MobileSettingsDTO.PrivateIsDefault = text;
		} else if (name.equals("LicenseKey")) {
			MobileSettingsDTO.LicenseKey = text;
		} else if (name.equals("DefaultRoutePurposeId")) {
			// Empty or non-numeric text gives 0, e.g. "" gives 0 and "3" gives 3.
			MobileSettingsDTO.DefaultRoutePurposeId = toInt(text);
		}
	}
}
