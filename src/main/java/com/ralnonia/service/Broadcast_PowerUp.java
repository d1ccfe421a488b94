/*
 * Reacts to charger connect and disconnect broadcasts. On connect it starts Service_PowerUp, but
 * only when pref_check_powerplus5 is set and AutologLocationService is not already running. On
 * disconnect it always stops Service_PowerUp.
 */
package com.ralnonia.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

public class Broadcast_PowerUp extends BroadcastReceiver {
	private static final String TAG = "TAG_" + "Broadcast_PowerUp";
	Context ctx;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
	
		// isMyServiceRunning reads ctx, so ctx must be set before that call.
		ctx = context;
		if (action.equals(Intent.ACTION_POWER_CONNECTED)) {

			if (!isMyServiceRunning()) {

				Boolean checkPowerup = PreferenceManager
						.getDefaultSharedPreferences(context).getBoolean(
								"pref_check_powerplus5", false);
				if (checkPowerup) {
					Intent startServiceIntent = new Intent(context,
							Service_PowerUp.class);
					context.startService(startServiceIntent);

					Log.i(TAG, "Service_PowerUp Started");
				}

			}

		} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
			Log.i(TAG, "Pawer Disconnected");

			// Stopping Service_PowerUp runs its onDestroy, which also stops the logging service
			// unless Bluetooth started it.
			Intent pushIntent = new Intent(context, Service_PowerUp.class);
			context.stopService(pushIntent);

			Log.i(TAG, "Service_PowerUp stopeed");

		}
	}

	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) ctx	.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (AutologLocationService.class.getName().equals(
					service.service.getClassName())) { return true; }
		}
		return false;
	}
}
