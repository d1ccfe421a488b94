/*
 * Polls every 10 seconds and starts AutologLocationService once the truncated speed exceeds 5,
 * marking PowerStartService so a Bluetooth disconnect will not stop it. Ticks are posted to the
 * handler, build a fresh GPSTracker, and skip all work while the logging service already runs. On
 * destroy the timer stops, and the logging service is stopped too unless BTConnectStartService
 * shows Bluetooth started it.
 */
package com.ralnonia.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralnonia.ui.DialogGps;
import com.ralnonia.util.GPSTracker;

import java.util.Timer;
import java.util.TimerTask;

public class Service_PowerUp extends Service {

	private Timer mTimer = null;
	// posts the timer work to the thread that created the service
	private Handler mHandler = new Handler();
	// timer handling
	public static final long NOTIFY_INTERVAL = 10 * 1000; // 10 seconds
	GPSTracker gpstracker;
	private static final String TAG = "TAG_" + "Service_PowerUp:";
	Context context;

	int speed;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.d("power service stoped", "onDestroy");
		// mTimer exists only after onStartCommand has run. Cancelling it keeps further ticks from
		// restarting the logging service that is stopped just below.
		mTimer.cancel();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Boolean startedByBluetooth = prefs.getBoolean("BTConnectStartService", false);
		if (startedByBluetooth) {
			Log.i(TAG, "Start Service via bluetooth so stop only via BT");
		} else {

			Intent startServiceIntent = new Intent(context,
					AutologLocationService.class);
			context.stopService(startServiceIntent);
		}

	}

	/**
	 * Each start replaces the timer, so only one 10-second polling loop runs. When GPS is off,
	 * DialogGps is opened as a new task, without the pref_check_gps test that
	 * AutologLocationService applies.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("Service_PowerUp speed", "aaaaaaaaaaa");

		if (mTimer != null) {
			mTimer.cancel();
		}
		// recreate new
		mTimer = new Timer();

		mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0,
				NOTIFY_INTERVAL);
		gpstracker = new GPSTracker(context);

		if (!gpstracker.isGPSEnabled) {

			Intent intentstartdialogGps = new Intent(this, DialogGps.class);
			intentstartdialogGps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentstartdialogGps);

		}
		return START_STICKY;
	}

	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (AutologLocationService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	class TimeDisplayTimerTask extends TimerTask {

		@Override
		public void run() {
			// run on the handler's thread
			mHandler.post(new Runnable() {

				public void run() {

					gpstracker = new GPSTracker(Service_PowerUp.this);

					Log.i("isMyServiceRunning()",
							String.valueOf(isMyServiceRunning()));

					// Speed is compared as an int after scaling by 3.6 and truncating. A reading
					// of 1.5 gives 5 and does not start logging, while 1.7 gives 6 and does.
					if (!isMyServiceRunning() && gpstracker.canGetLocation()) {

						speed = (int) (gpstracker.getSpeed() * 3.6);
						Log.i(TAG, String.valueOf(speed));

						if (speed > 5) {
							Intent startServiceIntent = new Intent(context,
									AutologLocationService.class);
							context.startService(startServiceIntent);

							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor edit_prefs_gps;
							edit_prefs_gps = prefs.edit();
							// Marks power as the start source; BTDetectSrv then leaves the logging
							// service running on disconnect.
							edit_prefs_gps.putBoolean(
									"PowerStartService", true);
							edit_prefs_gps.commit();
						}

						Log.d("Service_PowerUp speed", String.valueOf(speed));

					}

				}

			});

		}
	}
}
