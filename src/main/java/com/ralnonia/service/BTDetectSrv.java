/*
 * Watches Bluetooth link events and starts or stops AutologLocationService when the device whose
 * trimmed name equals the AutologBluetooth preference connects or disconnects. onStartCommand
 * registers a single receiver for four actions, and onDestroy unregisters it. Starting logging
 * sets BTConnectStartService, so Service_PowerUp leaves logging running when it stops. Stopping is
 * skipped when PowerStartService shows the power path started logging.
 */
package com.ralnonia.service;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.ralnonia.database.DatabaseHandler;
import com.ralnonia.util.GPSTracker;

public class BTDetectSrv extends Service {

	DatabaseHandler databasehandler;
	GPSTracker gpstracker;

	private static final String TAG = "TAG_" + "BTDetectSrv:";
	/**
	 * Preferences are read on every broadcast, so a change to the chosen device or startup option
	 * applies without restarting this service.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String AutologBluetooth = prefs.getString("AutologBluetooth",null);
			Boolean checkstartup = prefs.getBoolean("pref_check_starup", false);

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// nothing to do on discovery
			}else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

				// Auto-start on connect happens only with pref_check_starup set; the disconnect
				// branch below does not check it.
				if (checkstartup) {
					// getName can be null for some devices; such a device is never the car kit.
					if (device.getName() != null && (new String(device.getName().trim())).equals(AutologBluetooth)) {
						// start your service
						if (!isMyServiceRunning()) {
							Intent pushIntent = new Intent(context, AutologLocationService.class);
							Log.i(TAG, "Service is Started by  Bluetooth");
							startService(pushIntent);
							SharedPreferences.Editor edit_prefs_gps;
							edit_prefs_gps = prefs.edit();
							// Marks Bluetooth as the start source; Service_PowerUp reads this flag
							// and then does not stop the logging service.
							edit_prefs_gps.putBoolean("BTConnectStartService",true);
							edit_prefs_gps.commit();

						}
						Log.i(TAG, "Service is already running");
					}

				}

			} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				// nothing to do until the link is actually dropped
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				Log.i(TAG, "ACTION_ACL_DISCONNECTED called");
				// A null AutologBluetooth preference never matches, so disconnects are ignored
				// until a device is chosen.
				if (device.getName() != null && (new String(device.getName().trim())).equals(AutologBluetooth)) {
					// stop your service
					if (!isMyServiceRunning()) {
						Log.i(TAG, "Service is already Stopped");
					} else {

						// When power started logging, only Service_PowerUp's stop path may end it,
						// so a Bluetooth disconnect leaves it running.
						if (prefs.getBoolean("PowerStartService", false) == true) {
							Log.i(TAG, "Service is Start via power so only stop via power");
						} else {
							Intent pushIntent = new Intent(context,	AutologLocationService.class);
							stopService(pushIntent);
							Log.i(TAG, "Service is Stopped by  Bluetooth");

						}

					}
				}

			}

		}

		// Looks for AutologLocationService in the running-services list, so a connect never starts
		// it twice and a disconnect only stops it while it runs.
		private boolean isMyServiceRunning() {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager	.getRunningServices(Integer.MAX_VALUE)) {
				if (AutologLocationService.class.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
			return false;
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		databasehandler = new DatabaseHandler(getApplicationContext());

		TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mngr.getDeviceId();

		// Each registerReceiver call adds mReceiver for one action. The A2DP connection-state
		// action reaches onReceive but matches none of its branches.
		IntentFilter filter1 = new IntentFilter(	BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		IntentFilter filter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		IntentFilter filter4 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		registerReceiver(mReceiver, filter1);
		registerReceiver(mReceiver, filter2);
		registerReceiver(mReceiver, filter3);
		registerReceiver(mReceiver, filter4);

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		Toast.makeText(this, "BlueDetect Stopped", Toast.LENGTH_LONG).show();

	}

}
