/*
 * Starts BTDetectSrv on any broadcast it receives, provided the pref_check_starup preference is
 * true; the intent's action is not checked.
 */
package com.ralnonia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootCompleteService extends BroadcastReceiver {

	SharedPreferences prefs;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Boolean checkstartup = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("pref_check_starup", false);
		if (checkstartup) {
			Intent startServiceIntent = new Intent(context, BTDetectSrv.class);
			context.startService(startServiceIntent);
		}
	}

}
