/*
 * Records the device's position while it runs. A fixed-rate timer posts a tick to the service's
 * handler every 7 seconds, and each tick that can read a location builds a comma-separated record
 * of device id, UTC time, longitude, latitude, satellites, speed, heading and trip type. With no
 * network the values go into the local database through DatabaseHandler; otherwise the joined
 * string goes to SendtoServer. onStartCommand must run first, because it creates the database
 * handler, reads the device id and starts the timer that the ticks and onDestroy rely on. On
 * destroy, a final record with trip type S is stored or sent the same way, and the start-source
 * flags in shared preferences are reset.
 */
package com.ralnonia.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.ralnonia.bean.DeviceDataDTO;
import com.ralnonia.bean.GetDeviceData;
import com.ralnonia.bean.GetSattelite;
import com.ralnonia.database.DatabaseHandler;
import com.ralnonia.tcp.SendtoServer;
import com.ralnonia.ui.DialogGps;
import com.ralnonia.ui.R;
import com.ralnonia.ui.TripHome;
import com.ralnonia.util.GPSTracker;
import com.ralnonia.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class AutologLocationService extends Service {

	String Position;
	String Device_IMEI;
	/**
	 * Holds one letter: B or P, resolved from preferences on each tick, or S only for the closing
	 * record that onDestroy writes. It stays null until a tick resolves it.
	 */
	String TripType;
	String Datetime;
	int sattelite;
	/**
	 * These position fields are shared by the tick and sendTripEndData. When canGetLocation is
	 * false, the closing record reuses whatever the last tick stored, or 0 if no fix was ever
	 * read.
	 */
	double latitude;
	double longitude;
	int speed;
	int heading;
	private NotificationManager mNM;

	// id of the ongoing notification
	private int NOTIFICATION = 10002;

	public static final long NOTIFY_INTERVAL = 7 * 1000; // 7 seconds
	// timer handling
	private Timer mTimer = null;
	// posts the timer work to the thread that created the service
	private Handler mHandler = new Handler();
	DatabaseHandler databasehandler;
	Context context;
	GPSTracker gpstracker;
	SharedPreferences prefs;
	GetDeviceData sevicedata;
	protected LocationManager locationManager;

	// flag for GPS status
	boolean isGPSEnabled = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {

		// The same toast is shown again on every 1000 ms tick of a 9000 ms countdown and at its
		// finish, so the message stays up for about nine seconds instead of one short display.
		Toast toast = Toast.makeText(getBaseContext(),	"Your GPS data is sent for processing", Toast.LENGTH_SHORT);
		toast.show();
		new CountDownTimer(9000, 1000) {
			public void onTick(long millisUntilFinished) {
			    toast.show();
			}
			public void onFinish() {
				toast.show();
			}
			}.start();
		
		Log.d("service stoped", "onDestroy");
		// This needs onStartCommand to have run, since mTimer is only created there. Cancelling it
		// here stops further ticks from being scheduled before the closing record is written.
		mTimer.cancel();
		
		
		mNM.cancel(NOTIFICATION);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);

		// Writes the closing S record before the preferences are reset. It relies on
		// databasehandler and Device_IMEI, which onStartCommand sets.
		sendTripEndData();
		SharedPreferences.Editor edit_prefs_gps = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		// Clearing the empty-key entry makes later ticks read the trip type from pref_triptype
		// again.
		edit_prefs_gps.putString("", null);
		// Both start-source flags go back to false, so the next session is credited only to
		// whichever of BTDetectSrv or Service_PowerUp starts it. Each of them reads the other's
		// flag to decide whether it may stop this service.
		edit_prefs_gps.putBoolean("BTConnectStartService", false);
		edit_prefs_gps.putBoolean("PowerStartService", false);
		edit_prefs_gps.commit();
		gpstracker = new GPSTracker(this);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Boolean checkgps = prefs.getBoolean("pref_check_gps", false);
		Log.i("gpsprmpt", String.valueOf(checkgps));

		// onStartCommand opens DialogGps when GPS is off. Here, on stop, it is opened when
		// pref_check_gps is set and GPS is still on.
		if (checkgps != null && checkgps && gpstracker.isGPSEnabled) {
			Intent intentstartdialogGps = new Intent(this, DialogGps.class);
			intentstartdialogGps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentstartdialogGps);
		}

	}

	/**
	 * Builds the closing record with trip type S and the current UTC time, refreshing the position
	 * only if GPSTracker can get a location. It then stores or sends the record using the same
	 * network test a tick uses.
	 */
	private void sendTripEndData() {
		TripType = "S";

		// last data store in db by changing the the tripetype
		Date date = new Date();
		// yyyyMMddHHmmss gives a 14-digit timestamp, and forcing UTC keeps records independent of
		// the device's time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Datetime = sdf.format(date).toString();
				
				
		gpstracker = new GPSTracker(this);
		// check if GPS enabled
		if (gpstracker.canGetLocation()) {

			latitude = gpstracker.getLatitude();
			longitude = gpstracker.getLongitude();
			// Multiplies by 3.6 and truncates toward zero, so a reading of 2.5 becomes 9 and 0.2
			// becomes 0.
			speed = (int) (gpstracker.getSpeed() * 3.6);
			heading = (int) gpstracker.getBearing();
		}
		// The satellite count is taken from the static GetSattelite.sat whether or not a location
		// was obtained.
		sattelite = GetSattelite.sat;

		// Longitude comes before latitude in this layout, and the database branch below stores the
		// same eight values as separate columns, with the trip type under KEY_USERINPUT.
		String Position = Device_IMEI + "," + Datetime + "," + longitude + ","
				+ latitude + "," + sattelite + "," + speed + "," + heading
				+ "," + TripType;

		Log.i("DateTimetest", Position);

		// Offline, the values are inserted column by column instead of as the joined string;
		// online, only the joined string is handed to SendtoServer.
		if (!Utils.isNetworkAvailable(getApplicationContext())) {
			ContentValues values = new ContentValues();
			values.put("KEY_DEVICEID", Device_IMEI);
			values.put("KEY_DATETIME", Datetime);
			values.put("KEY_LONGITUDE", longitude);
			values.put("KEY_LATITUDE", latitude);
			values.put("KEY_SATELLITES", sattelite);
			values.put("KEY_SPEED", speed);
			values.put("KEY_HEADING", heading);
			values.put("KEY_USERINPUT", TripType);
			databasehandler.insertdata_autolog(values);
		} else {
			new SendtoServer().execute(Position);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;	
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// initialize dbhelper

		databasehandler = new DatabaseHandler(getApplicationContext());

		// display notification
		showNotification();

		// cancel if already existed
		if (mTimer != null) {
			// A cancelled Timer can't schedule again, so a repeat start gets a new one.
			mTimer.cancel();
		}
		// recreate new
		mTimer = new Timer();

		// With zero delay the timer thread fires at once, but the tick only posts to mHandler on
		// this thread. The work therefore runs after onStartCommand returns, by which time
		// Device_IMEI is already set below.
		mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
		TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		Device_IMEI = mngr.getDeviceId();
		DeviceDataDTO.Device_IMEI = Device_IMEI;

		gpstracker = new GPSTracker(this);

		Boolean checkgps = prefs.getBoolean("pref_check_gps", false);

		// When pref_check_gps is set and GPS is off, DialogGps is opened with
		// FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from a service context.
		if (checkgps != null && checkgps) {
			
			Log.i("gpsprmpt", String.valueOf(checkgps));

			if (!gpstracker.isGPSEnabled) {
				Intent intentstartdialogGps = new Intent(this, DialogGps.class);
				intentstartdialogGps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentstartdialogGps);

			}

		}

		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and so rebuilds the timer and notification.
		return START_STICKY;
	}

	/**
	 * Scans every running service (Integer.MAX_VALUE lifts the count limit) and returns true on
	 * the first one whose class name equals Service_PowerUp's.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (Service_PowerUp.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds and posts a notification whose tap opens TripHome. mNM is kept in a field so
	 * onDestroy can cancel the notification with the same id.
	 */
	private void showNotification() {
		// Same text for the ticker and the expanded notification
		CharSequence text = getText(R.string.app_name);

		// Get a reference to the NotificationManager:
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.anim_car,
				text, System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this
		// notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, TripHome.class), 0);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, getText(R.string.app_name), text,
				contentIntent);


		// Send the notification; NOTIFICATION is used later to cancel it.
		mNM.notify(NOTIFICATION, notification);
	}

	/**
	 * Each fixed-rate tick does no work on the timer thread itself. Reading preferences, building
	 * the GPSTracker and showing toasts all happen in the Runnable posted to mHandler.
	 */
	class TimeDisplayTimerTask extends TimerTask {

		@Override
		public void run() {

			// run on the handler's thread
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					
					Datetime = sdf.format(date).toString();

					// The trip type comes from the empty-key entry when it is set; otherwise it
					// comes from pref_triptype.
					String strtripetypestartservice = prefs.getString("",	null);

					if (strtripetypestartservice == null) {
						// For pref_triptype, Business gives B, Private gives P, and null gives B.
						// Any other value leaves TripType as the previous tick set it.
						String strtripeType = prefs.getString("pref_triptype",null);
						if (strtripeType != null) {


							if (strtripeType.equals("Business"))					
								TripType = "B";

							if (strtripeType.equals("Private"))
								TripType = "P";

						} 
						else {
							TripType = "B";

						}

						Log.i("pref_trip", "pref_trip");
					} else {
						// This re-reads the entry already found non-null above. Private gives P,
						// and every other value ends as B, because the else pairs only with the
						// Private test.
						String strtripeType = prefs.getString("",null);
						if (strtripeType != null) {

							if (strtripeType.equals("Business"))								
								TripType = "B";

							if (strtripeType.equals("Private"))
								TripType = "P";
							else
								TripType = "B";
						}

						Log.i("pref_trip", "pref_trip_final");
					}


					// A new GPSTracker is built on every tick, so each record reflects a fresh
					// canGetLocation check.
					gpstracker = new GPSTracker(AutologLocationService.this);

					// check if GPS enabled
					if (gpstracker.canGetLocation()) {
						
						latitude = gpstracker.getLatitude();
						longitude = gpstracker.getLongitude();
						speed = (int) (gpstracker.getSpeed() * 3.6);
						heading = (int) gpstracker.getBearing();

						Log.i("can get location?","GPS or network are on");
						sattelite = GetSattelite.sat;
						String Position = Device_IMEI + "," + Datetime	+ "," + longitude + "," + latitude + ","	+ sattelite + "," + speed + "," + heading + "," + TripType;

						if (!Utils.isNetworkAvailable(getApplicationContext())) {
							ContentValues values = new ContentValues();
							values.put("KEY_DEVICEID",Device_IMEI);
							values.put("KEY_DATETIME", Datetime);
							values.put("KEY_LONGITUDE", longitude);
							values.put("KEY_LATITUDE", latitude);
							values.put("KEY_SATELLITES", sattelite);
							values.put("KEY_SPEED", speed);
							values.put("KEY_HEADING", heading);
							values.put("KEY_USERINPUT", TripType);
							databasehandler.insertdata_autolog(values);
						} 
						else {
							new SendtoServer().execute(Position);
						}
					} 
					else {

						((Vibrator)	getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
						// can't get location
						// GPS or Network is not enabled

						Log.i("can get location?","GPS and network both are off");

						// With no location, nothing is stored or sent for this tick, and the user
						// gets a vibration and a toast every 7 seconds until a location can be
						// read.
						Toast.makeText(context, "Please turn on GPS",Toast.LENGTH_SHORT).show();
					}
				}

			});
		}

	}

}
