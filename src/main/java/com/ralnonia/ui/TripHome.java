/*
 * Runs the trip home screen, with a map, the current day and month mileage, and a button that
 * starts or stops AutologLocationService. Every server call goes through the inner Authenticator
 * task. Its request type picks the form parameters, the endpoint under Utils.serverURL, and what
 * onPostExecute does with the reply, often by reading static DTO fields after a parser has run
 * over it. Two main-thread handlers drive the screen. One refreshes the start/stop button each
 * second; the other is armed when a trip stops, polls every ten seconds whether the server is
 * still calculating the route, and then refreshes the mileage. On create, buffered position
 * records in the local database are sent and deleted when a network is up.
 */
package com.ralnonia.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralnonia.bean.DayMileageDTO;
import com.ralnonia.bean.DeviceDataDTO;
import com.ralnonia.bean.GetRoutePurposeBean;
import com.ralnonia.bean.MonthMileageDTO;
import com.ralnonia.bean.PassengerActiveDTO;
import com.ralnonia.bean.PassengerDTO;
import com.ralnonia.bean.PassengerGroupDTO;
import com.ralnonia.bean.VehicleDTO;
import com.ralnonia.database.DatabaseHandler;
import com.ralnonia.http.HttpRequest;
import com.ralnonia.parser.DayMileageInfoParser;
import com.ralnonia.parser.DeviceDataInfoParser;
import com.ralnonia.parser.MonthMileageInfoParser;
import com.ralnonia.parser.PassengerInfoParser;
import com.ralnonia.parser.VehicleInfoParser;
import com.ralnonia.service.AutologLocationService;
import com.ralnonia.tcp.SendtoServer;
import com.ralnonia.util.GPSTracker;
import com.ralnonia.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class TripHome extends FragmentActivity implements OnClickListener,
		LocationListener {

	Context context;
	Typeface font;
	RelativeLayout btn_RouteHistory, btn_RouteToday, btn_RouteMonth;
	ImageButton iv_menu, btn_PassengerList;
	Button btn_car;
	RadioGroup radiogroup;
	RadioButton rbt_business, rbt_private;
	TextView txtSat, txtrecording, txttodaydata, txtmonthdata;
	TextView txtSpeed, txtLat, txtLong;
	/**
	 * Set from the GetAccountName reply in the GETVEHICLE branch after HTML entities are
	 * unescaped; it stays empty when that reply carries xsi:nil or has no matching string element.
	 */
	public static String AccountName = "";
	Location location;
	GoogleMap googleMap;
	public static ArrayList<PassengerDTO> arPassenger;
	public static ArrayList<PassengerGroupDTO> arPersonGroupDTO;
	public static ArrayList<PassengerActiveDTO> arActivePassenger;
	public static ArrayList<GetRoutePurposeBean> arGetRP;
	static Bitmap b, car;
	static Bitmap circle;
	static Drawable d;
	protected LocationManager locationManager;
	SharedPreferences prefs;
	private static final int ID_ROUTEHISTORY = 11;
	private static final int ID_REPORT_SEND = 12;
	private static final int ID_SETTING = 13;
	private static final int ID_ODOMETER = 14;
	private static final int ID_LOGOUT = 15;
	private static final int ID_ABOUT = 16;

	// Request types handled by Authenticator
	private static final int LOGIN = 0;
	/**
	 * Each value selects the parameter layout in doInBackground as well as the endpoint and result
	 * handling. LOGIN, LOGOUT, both mileage types, GETVEHICLE and GET_PERSON all fall into the
	 * three-argument user/password layout.
	 */
	private static final int LOGOUT = 2;
	private static final int UPDATE_DAY_MILEAGE = 4;
	private static final int UPDATE_MONTH_MILEAGE = 6;
	private static final int GETVEHICLE = 8;
	private static final int GETLASTLOCATION = 10;
	private static final int IS_ROUTE_CALCULATION_INPROGRESS = 20;
	private static final int GET_DEVICEID = 22;
	private static final int GET_PERSON = 28;

	Button bt_StartPrivateTrip;
	String is_tracking_imei;
	String username, password;
	String imei_info;
	int speed;
	double latitude;
	double longitude;
	Button startEndTrip;
	DatabaseHandler databasehandler;
	GPSTracker gpstracker;
	/**
	 * Static map handle taken from the same fragment as googleMap, but assigned whether or not
	 * Play Services is available; the last-location marker and the car button's clear both use
	 * this one.
	 */
	private static GoogleMap mMap;
	Button img_date;
	/**
	 * Day of the month shown on img_date; onCreate overwrites it, so the 1 only holds before that.
	 */
	private int day = 1;
	String DeviceId;
	int vehicleId;
	String Datetime;
	String Position;
	String Device_IMEI;
	String newDate;
	Dialog d1;
	/**
	 * Holds "true" once an IsRouteCalculationInProgress reply contained "true", and starting a
	 * trip resets it to "false". run2 tests it with contains, so any string holding "true" counts.
	 */
	String IsRouteCalculationInProgress = "";
	/**
	 * End time of the last stopped trip in the Europe/Madrid zone; it is sent as endDate with the
	 * route calculation check.
	 */
	String current_endDate = "";
	/**
	 * Toggle state of the car button: false means the next tap requests the last position, true
	 * means it clears the map.
	 */
	boolean last_location_icon = false;

	/**
	 * Period of the run handler that mirrors the service state on the start/stop button.
	 */
	private static final long GET_DATA_INTERVAL = 1000 * 1; // 1sec

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_trip);
		context = this;
		arGetRP = new ArrayList<GetRoutePurposeBean>();
		font = Typeface.createFromAsset(getAssets(),
				"fonts/DINPro-Medium.otf");
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		databasehandler = new DatabaseHandler(getApplicationContext());

		// Flushes positions buffered in the local database: each row is sent through SendtoServer,
		// then the whole table is emptied. Without a network the rows stay for a later start.
		if (Utils.isNetworkAvailable(getApplicationContext())) {
			Cursor cursor = databasehandler.getRecord();
			int row = cursor.getCount();
			if (row > 0) {
				cursor.moveToFirst();
				do {
					String Device_IMEI = cursor.getString(1);
					String datetime = cursor.getString(2);
					String longitude = cursor.getString(3);
					String latitude = cursor.getString(4);
					String satellite = cursor.getString(5);
					String speed = cursor.getString(6);
					String heading = cursor.getString(7);
					String userinput = cursor.getString(8);
					// Columns 1 to 8 are joined with commas and column 0 is left out; longitude
					// comes before latitude, e.g. IMEI,time,13.4,52.5,7,60,90,input.
					String position = Device_IMEI + "," + datetime + ","
							+ longitude + "," + latitude + "," + satellite
							+ "," + speed + "," + heading + "," + userinput;
					new SendtoServer().execute(position);
				} while (cursor.moveToNext());
				cursor.close();
				// The table is cleared right after the sends are queued, since execute returns at
				// once without waiting for SendtoServer to finish.
				databasehandler.deleteall();
			} else {
				System.out.println(" NO ROCORD FOUND");
				cursor.close();
			}
		}

		
		
		try {
			// Read once here; onResume enables the trip controls only when this value contains
			// "true", while the settings menu re-reads the same key on each use.
			is_tracking_imei = prefs.getString("pref_is_tracking_device", "");
			Log.i("IS_TRACKING_DEVICE", is_tracking_imei);
		} catch (Exception e) {
			e.printStackTrace();
		}

		txtrecording = (TextView) findViewById(R.id.txt_recording);
		txttodaydata = (TextView) findViewById(R.id.txttodaydata);
		txtmonthdata = (TextView) findViewById(R.id.txtmonthdata);

		iv_menu = (ImageButton) findViewById(R.id.imageView_menu);

		radiogroup = (RadioGroup) findViewById(R.id.trip);
		rbt_business = (RadioButton) findViewById(R.id.rbt_BusinessTrip);
		rbt_private = (RadioButton) findViewById(R.id.rbt_PrivateTrip);

		rbt_business.setTypeface(font);
		rbt_private.setTypeface(font);

		username = prefs.getString("pref_username", "");
		password = prefs.getString("pref_pwd", "");
		String imei = prefs.getString("device_imei", "");
		// Opens a server session with the stored credentials before the device id lookup. On
		// Honeycomb and later, execute runs AsyncTasks one after another on a serial executor, so
		// the login request goes out first.
		new Authenticator(LOGIN).execute("login", username,
				password);
		// The GET_DEVICEID layout reads params[1] as the imei; the reply's int element becomes
		// DeviceId, which the route calculation check sends.
		new Authenticator(GET_DEVICEID).execute("getDeviceId", imei, "");
		
		// Google Map
		// Getting Google Play availability status
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getBaseContext());

		// Showing status
		if (status != ConnectionResult.SUCCESS) { // Google Play Services are
													// not available

			int requestCode = 10;
			// When Play Services is unavailable, only the error dialog is shown: no map is taken
			// here and no GPS updates are requested, so googleMap stays null.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
					requestCode);
			dialog.show();

		} else { // Google Play Services are available

			// Getting reference to the SupportMapFragment
			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);

			// Getting GoogleMap object from the fragment
			googleMap = fm.getMap();

			// Enabling MyLocation Layer of Google Map
			googleMap.setMyLocationEnabled(true);

			// Getting LocationManager object from System Service
			// LOCATION_SERVICE
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			if (location != null) {
				onLocationChanged(location);
			}

			// Asks for GPS fixes at most every 7000 ms with no minimum distance; each fix
			// recentres googleMap through onLocationChanged. onDestroy removes this listener.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					7000, 0, this);

		}
		// Restores the trip type radio. When nothing is stored under the key the radio listener
		// writes, pref_triptype decides, with Business as the default; otherwise the listener's
		// stored value wins. The listener is attached only after this block, so these setChecked
		// calls do not write anything back.
		if (prefs.getString("", null) == null) {
			String TripType = prefs.getString("pref_triptype", null);
			if (TripType != null) {
				if (TripType.contains("Private")) {
					rbt_private.setChecked(true);
				} else {
					rbt_business.setChecked(true);
				}
			} else {
				rbt_business.setChecked(true);
			}
		} else {
			String TripType = prefs.getString("", null);
			if (TripType != null) {
				if (TripType.contains("Private")) {
					rbt_private.setChecked(true);
				} else {
					rbt_business.setChecked(true);
				}
			}
		}
		// Saves each trip type choice as Business or Private under the key that onCreate and
		// onResume read back. setChecked calls made after this line also land here and are saved.
		radiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
						TripHome.this).edit();
				if (checkedId == R.id.rbt_BusinessTrip) {
					editor.putString("", "Business");
				}
				if (checkedId == R.id.rbt_PrivateTrip) {
					editor.putString("", "Private");
				}
				editor.commit();
			}
		});

		btn_car = (Button) findViewById(R.id.btn_car);
		btn_car.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					if (Utils.isNetworkAvailable(getApplicationContext())) {
						// First tap logs in again and fetches the vehicle's latest position, which
						// onPostExecute draws as a marker; second tap clears every marker from
						// mMap. The vehicleId sent is the one GETVEHICLE stored, and it is 0 until
						// that reply has arrived.
						if(!last_location_icon){
							
							new Authenticator(LOGIN).execute(
									"login", username, password);
							new Authenticator(GETLASTLOCATION).execute(
									"GetLatestVehiclePosition",
									String.valueOf(vehicleId));
							last_location_icon  = true;
						}else{
							mMap.clear();
							last_location_icon = false;
						}
					} else{
					Toast.makeText(
							context,
							getString(R.string.msg_err_connectinginternet),
							1000).show();}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		btn_PassengerList = (ImageButton) findViewById(R.id.btn_passanger_list);
		btn_PassengerList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TripHome.this,
						PassengerList.class));
			}
		});

		// Starts the once-a-second button refresh; run re-posts itself and onDestroy removes it.
		hand.postDelayed(run, GET_DATA_INTERVAL);

		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// Calendar.DATE is the day of the month, so on the 7th the button shows 7.
		day = c.get(Calendar.DATE);

		img_date = (Button) findViewById(R.id.img_date);

		img_date.setText(Integer.toString(day));
		img_date.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();

		GoogleMapOptions options = new GoogleMapOptions();
		options.mapType(GoogleMap.MAP_TYPE_SATELLITE).compassEnabled(false)
				.rotateGesturesEnabled(false).tiltGesturesEnabled(false);

		// Decoded once and kept in static fields; car is replaced with img_car each time a last
		// position is drawn.
		circle = BitmapFactory.decodeResource(getResources(),
				R.drawable.yellow_circle);
		car = BitmapFactory.decodeResource(getResources(), R.drawable.car);

		// Creating quick action menu

		// create action items

		ActionItem routeHistory = new ActionItem(ID_ROUTEHISTORY,
				"  " + getString(R.string.menu_routehistory) + "        ",
				getResources().getDrawable(R.drawable.menu_route));

		ActionItem reportSend = new ActionItem(ID_REPORT_SEND, "  "
				+ getString(R.string.menu_sendreport), getResources()
				.getDrawable(R.drawable.menu_reportsend));

		ActionItem setting = new ActionItem(ID_SETTING, "  "
				+ getString(R.string.menu_setting), getResources()
				.getDrawable(R.drawable.menu_setting));

		ActionItem odometer = new ActionItem(ID_ODOMETER, "  "
				+ getString(R.string.menu_odometer), getResources()
				.getDrawable(R.drawable.menu_odometer2));

		ActionItem about = new ActionItem(ID_ABOUT, "  "
				+ getString(R.string.menu_aboutandhelp), getResources()
				.getDrawable(R.drawable.menu_help));

		ActionItem logout = new ActionItem(ID_LOGOUT, "  "
				+ getString(R.string.menu_logout), getResources()
				.getDrawable(R.drawable.menu_logout1));

		// use setSticky(true) to disable QuickAction dialog being dismissed

		routeHistory.setSticky(true);

		// create QuickAction. Vertical or horizontal
		final QuickAction quickAction = new QuickAction(this,
				QuickAction.VERTICAL);

		// add action items into QuickAction

		quickAction.addActionItem(routeHistory);

		quickAction.addActionItem(reportSend);
		quickAction.addActionItem(odometer);
		quickAction.addActionItem(setting);
		quickAction.addActionItem(about);
		quickAction.addActionItem(logout);

		// Set listener for action item clicked
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						quickAction.getActionItem(pos);

						// here we can filter which action item was clicked with
						// pos or actionId parameter
						if (actionId == ID_SETTING) {
							// Settings opens only with a network and when pref_is_tracking_device,
							// re-read here rather than taken from the field, contains "true"; each
							// failed check shows its own toast.
							if (Utils.isNetworkAvailable(context)) {
								String is_tracking_imei = PreferenceManager
										.getDefaultSharedPreferences(
												getApplicationContext())
										.getString("pref_is_tracking_device",
												"");

								if (is_tracking_imei.contains("true")) {
									Intent intent = new Intent(context,
											Setting.class);
									startActivity(intent);
								} else {
									Toast.makeText(
											context,
											getString(R.string.msg_settingAccountTracker),
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(
										context,
										getString(R.string.msg_err_connectinginternet),
										Toast.LENGTH_LONG).show();
							}
						} else if (actionId == ID_ROUTEHISTORY) {
							Intent intent = new Intent(
									context,
									com.ralnonia.ui.Routes.class);
							startActivity(intent);
						} else if (actionId == ID_ODOMETER) {
							Intent intent = new Intent(context,
									VehicleMaintenance.class);
							startActivity(intent);
						} else if (actionId == ID_ABOUT) {
							Intent i = new Intent(
									context,
									com.ralnonia.ui.About.class);
							startActivity(i);
						} else if (actionId == ID_REPORT_SEND) {
							Intent i = new Intent(
									context,
									com.ralnonia.ui.ReportSend.class);
							startActivity(i);
						} else if (actionId == ID_LOGOUT) {
							// Only the request is posted here; preferences are cleared and Login
							// opened in onPostExecute once the reply arrives.
							new Authenticator(LOGOUT).execute("logout", "", "");
							Toast.makeText(context,
									getString(R.string.msg_plswait), 2000)
									.show();
						}
					}
				});

		// set listnener for on dismiss event, this listener will be called only
		// if QuickAction dialog was dismissed
		// by clicking the area outside the dialog.
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// set on click listener for icon

		iv_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quickAction.show(v);
			}
		});

		btn_RouteMonth = (RelativeLayout) findViewById(R.id.btn_routesmonth);
		btn_RouteMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						context,
						com.ralnonia.ui.RoutesMonth.class);
				startActivity(intent);
			}
		});

		btn_RouteToday = (RelativeLayout) findViewById(R.id.btn_routestoday);
		btn_RouteToday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						context,
						com.ralnonia.ui.RoutesToday.class);
				// If RoutesToday is already in this task, the activities above it are cleared so
				// it ends on top rather than appearing twice.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		btn_RouteHistory = (RelativeLayout) findViewById(R.id.btn_RouteHistory);
		btn_RouteHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						TripHome.this,
						com.ralnonia.ui.Routes.class);
				startActivity(intent);
			}
		});

		startEndTrip = (Button) findViewById(R.id.btn_startend_trip);

		// Initial state of the start/stop button; run keeps it in line afterwards, including state
		// changes not made by this button.
		if (isMyServiceRunning() == false) {
			startEndTrip.setBackgroundResource(R.drawable.startroute_bg);
			txtrecording.setText(getString(R.string.msg_recordingnot));

		} else {
			startEndTrip.setBackgroundResource(R.drawable.stop_button);
			txtrecording.setText(getString(R.string.msg_recording));
		}

		// when button stop and start clicked code is written here
		startEndTrip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The actual service state, not the button image, decides whether this tap starts
				// or stops tracking.
				if (isMyServiceRunning() == false) {
					Intent in = new Intent(TripHome.this,AutologLocationService.class);
					startService(in);
					startEndTrip.setBackgroundResource(R.drawable.stop_button);
					txtrecording.setText(getString(R.string.msg_recording));
					// Clears any earlier "true" so the check after this trip starts from scratch.
					IsRouteCalculationInProgress  = "false";
				} else {
					Intent in=new Intent(TripHome.this,AutologLocationService.class);
					stopService(in);
					startEndTrip.setBackgroundResource(R.drawable.startroute_bg);
					txtrecording.setText(getString(R.string.msg_recordingnot));
					String TripType  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_triptype", "");
					Log.i("TRYP TYPE", TripType);
					if (TripType != null) {
						if (TripType.contains("Private")) {
							// The listener is attached by now, so this also saves the
							// pref_triptype value under the listener's key.
							rbt_private.setChecked(true);
						} else {
							rbt_business.setChecked(true);
						}
					}

					// Arms the ten-second route calculation poll. current_endDate is set below
					// before run2 can run, because run2 executes later on this same main thread.
					hand2.postDelayed(run2, 10000);
				Date dNow = new Date( );
					     
					      // Gives Madrid wall-clock time with no offset, such as ...T14:30:00,
					      // which is sent as endDate unchanged.
					      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					      sdf.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));						      
					      current_endDate = sdf.format(dNow).toString();
				}

			}
		});

	}

	/**
	 * Scans every running service (Integer.MAX_VALUE lifts the count limit) and reports whether
	 * one has AutologLocationService's class name. run calls it once a second, so its cost recurs.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (AutologLocationService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	Handler hand = new Handler();
	Handler hand2 = new Handler();

	/**
	 * Route calculation poll on hand2, every 10 s. While the flag is not "true", it asks the
	 * server whether the calculation for DeviceId up to current_endDate is in progress; once the
	 * flag is "true", it fetches day and month mileage instead. It re-posts itself each time, and
	 * the UPDATE_DAY_MILEAGE result removes the pending post, which ends the loop.
	 */
	Runnable run2 = new Runnable() {
		
		@Override
		public void run() {
			if(!IsRouteCalculationInProgress.contains("true")){
				
				new Authenticator(IS_ROUTE_CALCULATION_INPROGRESS).execute("isRouteCal", DeviceId, current_endDate);
			}
			
			else if(IsRouteCalculationInProgress.contains("true")){
				new Authenticator(UPDATE_DAY_MILEAGE).execute("todayroute", "", "");
			new Authenticator(UPDATE_MONTH_MILEAGE).execute("monthroute", "", "");
			}
			// Posted before the task started above can finish, so the pending copy exists when
			// onPostExecute calls removeCallbacks.
			hand2.postDelayed(run2, 10000);
			
		}
	};
	/**
	 * Keeps the start/stop button image and recording label in line with the service state.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {

			if (isMyServiceRunning() == false) {
				startEndTrip.setBackgroundResource(R.drawable.startroute_bg);
				txtrecording.setText(getString(R.string.msg_recordingnot));
			} else {
				startEndTrip.setBackgroundResource(R.drawable.stop_button);
				txtrecording.setText(getString(R.string.msg_recording));
			}

			hand.postDelayed(run, GET_DATA_INTERVAL);

		}
	};

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {

	}

	public void onProviderDisabled(String provider) {

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Trip controls are usable only for a tracking device. The radio buttons are switched as
		// well as the group, since disabling a RadioGroup does not disable its children.
		if(is_tracking_imei.contains("true")){
			startEndTrip.setEnabled(true);  
			radiogroup.setEnabled(true);
			rbt_business.setEnabled(true);
			rbt_private.setEnabled(true);
			}
			else{
			startEndTrip.setEnabled(false);
			radiogroup.setEnabled(false);
			rbt_business.setEnabled(false);
			rbt_private.setEnabled(false);
			}
		Log.i("TRYP TYPE", "onresume");
		username = prefs.getString("pref_username", "");
		password = prefs.getString("pref_pwd", "");
		Device_IMEI = prefs.getString("device_imei", "");
		// Each resume logs in again and refreshes day mileage, month mileage and the active
		// vehicle. Those three use the three-argument layout with empty user and password, and the
		// serial executor sends the login first.
		new Authenticator(LOGIN).execute("login", username,
				password);
		new Authenticator(UPDATE_DAY_MILEAGE).execute("todayroute", "", "");
		new Authenticator(UPDATE_MONTH_MILEAGE).execute("monthroute","", "");
		new Authenticator(GETVEHICLE).execute("getactivevehicle", "","");
		gpstracker = new GPSTracker(this);
		// Restores the trip type radio. With the service stopped it comes from pref_triptype
		// (Business if unset); with the service running it comes from the listener's key, and is
		// left as is when that is unset. The listener is attached by now, so the first case also
		// saves the value under the listener's key.
		if (isMyServiceRunning() == false) {
			
			String TripType  = prefs.getString("pref_triptype",	null);
			if (TripType != null) {
				if (TripType.contains("Private")) {
					rbt_private.setChecked(true);
				} else {
					rbt_business.setChecked(true);
				}
			} else {
				rbt_business.setChecked(true);
			}
		} else {
			String TripType = prefs.getString("", null);
			if (TripType != null) {
				if (TripType.contains("Private")) {
					rbt_private.setChecked(true);
				} else {
					rbt_business.setChecked(true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("Trip Home", "Destroyed");
		Login.isloggedIn = true;
		// Both handlers re-post themselves; unless removed, they would keep touching this
		// activity's views and sending requests after it is gone. Location updates are removed
		// because the activity itself is the listener.
		hand.removeCallbacks(run);
		hand2.removeCallbacks(run2);
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Follows each GPS fix on googleMap: move to the point, then animate to zoom 16.
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		LatLng latLng = new LatLng(latitude, longitude);
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));

	}
	
	/**
	 * One-shot AsyncTask per server request. The constructor fixes the request type,
	 * doInBackground builds the form parameters and posts to the matching endpoint off the main
	 * thread, and onPostExecute updates the views. Every call needs a new instance, since an
	 * AsyncTask can be executed only once.
	 */
	class Authenticator extends AsyncTask<String, Integer, String> {
		Socket s;
		DataOutputStream dataOutputStream = null;
		DataInputStream dataInputStream = null;
		String[] data;
		Dialog dialog;
		int requestType;
		String resultforbuttons = "";
		String DeviceData="";
		String  device_imei="";

		public Authenticator(int requestType) {
			this.requestType = requestType;
		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * GETLASTLOCATION uses params[1] as vehicleId and GET_DEVICEID uses params[1] as imei. The
		 * route check uses params[1] and params[2] as deviceId and endDate, and all other types
		 * use them as userName and password, so those callers must pass three strings. Mileage,
		 * vehicle and location replies are parsed here, so the UI step only reads results.
		 */
		protected String doInBackground(String... params) {
			String result = "";
			HttpRequest req = new HttpRequest();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			try {
				if (requestType == GETLASTLOCATION) {
					String VEHICLE_STRING = params[0];
					String vehicleId = params[1];
					Log.i("Vehicle id", vehicleId);
					
					
					nameValuePairs.add(new BasicNameValuePair("vehicleId", vehicleId));
				} else if (requestType == GET_DEVICEID) {
					String DEVICE_ID = params[0];
					 String imei = params[1];
					
					Log.i("deviceimei", imei);
					
					nameValuePairs.add(new BasicNameValuePair("imei", imei));
				} else if (requestType == IS_ROUTE_CALCULATION_INPROGRESS) {
					String IS_ROUTECALCULATION = params[0];
					String deviceId = params[1];
					String endDate = params[2];

					Log.i("deviceId", deviceId);
					Log.i("endDate", endDate);
					
					nameValuePairs.add(new BasicNameValuePair("deviceId",deviceId));
					nameValuePairs.add(new BasicNameValuePair("endDate",	endDate));
				}  else {
					String LOGIN_STRING = params[0];
					String user = params[1];
					String pass = params[2];

					nameValuePairs.add(new BasicNameValuePair("userName", user));
					nameValuePairs.add(new BasicNameValuePair("password", pass));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The same header map goes with every endpoint, and the form body is url-encoded.
			Hashtable<String, String> headerMap = new Hashtable<String, String>();
			headerMap.put("Host", "service.ralnonia.example");
			headerMap.put("Content-Type", "application/x-www-form-urlencoded");
			headerMap.put("POST",
					"/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");

			switch (requestType) {
			case LOGIN:
				result = req.post(Utils.serverURL + "Login", nameValuePairs,
						headerMap);
				Log.i("Login Result", result + "");
				break;
			
				case UPDATE_DAY_MILEAGE:
				String Daydata = req.post(Utils.serverURL + "GetCurrentDayMileageInformation",
						nameValuePairs, headerMap);
				Log.i("Today data", "**" + Daydata);
				try {
					// Parsed on the background thread; on a SAXException the trace is printed and
					// onPostExecute still sets the day text.
					Xml.parse(Daydata, new DayMileageInfoParser(
							TripHome.this));
				} catch (SAXException e) {
					e.printStackTrace();
				}
				break;

			case UPDATE_MONTH_MILEAGE:
				String Monthdata = req.post(Utils.serverURL + "GetCurrentMonthMileageInformation",
						nameValuePairs, headerMap);
				Log.i("Month data", "**" + Monthdata);
				try {
					Xml.parse(Monthdata, new MonthMileageInfoParser(
							TripHome.this));
				} catch (SAXException e) {
					e.printStackTrace();
				}
				break;

			case GETVEHICLE:
				String VehicleData = req.post(Utils.serverURL + "GetActiveVehicle",
						nameValuePairs, headerMap);
				// A reply without "Id" is treated as having no active vehicle, and GetMyVehicle is
				// asked instead with the same parameters.
				if(!VehicleData.contains("Id")){
					VehicleData = req.post(Utils.serverURL + "GetMyVehicle",
							nameValuePairs, headerMap);
				}
				Log.i("Vehicle data", "**" + VehicleData);
				try {
					Xml.parse(VehicleData, new VehicleInfoParser(
							TripHome.this));
					// The parsed account id is appended to the user and password pairs for the
					// GetAccountName call.
					nameValuePairs.add(new BasicNameValuePair("accountId", String.valueOf(VehicleDTO.AccountId)));
					String AccountResult = req.post(Utils.serverURL + "GetAccountName", nameValuePairs, headerMap);
					if(AccountResult.contains("xsi:nil")){
					    Log.i("AccountNAme", "Account Name not found");
					}
					else{
					String p1 = "<string xmlns=\"http://Autolog.Core.WebService\">";
					String p2 = "</string>";
					// Captures the text between the string element tags non-greedily; when several
					// match, the last one is kept. A reply holding A &amp; B inside yields
					// AccountName A & B after Html.fromHtml.
					Pattern r = Pattern.compile(p1 + "(.*?)" + p2);
					Matcher m = r.matcher(AccountResult);
					while (m.find()) {
					           System.out.println(m.group(1));
					           AccountName = Html.fromHtml(m.group(1)).toString();
					        }}
				} catch (SAXException e) {
					e.printStackTrace();
					// On a parse failure the raw reply is returned, and onPostExecute still copies
					// VehicleDTO._id.
					return VehicleData;
				}
				
				break;

			case GETLASTLOCATION:
				// Stored in the task field so onPostExecute can test it for a Latitude element.
				DeviceData = req.post(Utils.serverURL + "GetLatestVehiclePosition",
						nameValuePairs, headerMap);
				Log.i("Last Position of device", "**" + DeviceData);
				try {
					
					Xml.parse(DeviceData, new DeviceDataInfoParser(
							TripHome.this));
				} catch (SAXException e) {
					e.printStackTrace();
					return DeviceData;
				}
				
				break;

			case LOGOUT:
				result = req.post(Utils.serverURL + "Logout", nameValuePairs,
						headerMap);
				Log.i("Logout result", "**" + result);
				break;
				
				case IS_ROUTE_CALCULATION_INPROGRESS:
					result = req.post(Utils.serverURL + "IsRouteCalculationInProgress", nameValuePairs,
							headerMap);
					Log.i("IS_ROUTE_CALCULATION", "**" + result);
					// Only ever sets the flag to "true" here. run2 acts on it at its next tick,
					// while onPostExecute fetches mileage at once when the reply lacks "true".
					if(result.contains("true")){
						IsRouteCalculationInProgress ="true";
						
					}
					break;
					case GET_DEVICEID:
						result = req.post(Utils.serverURL + "GetDeviceId", nameValuePairs,
								headerMap);
						Log.i("DeviceId", "**" + result);
						break;
			
			case GET_PERSON:

				// Posted with no form parameters.
				result = req.post(Utils.serverURL + "GetAccountPersons", null, headerMap);
				Log.i("PERSON-DTO", "**" + result);
				break;

			}
			return result;
		}

		/**
		 * Runs on the main thread after doInBackground, so view updates and new task launches are
		 * done here.
		 */
		protected void onPostExecute(String result) {
			try {
				if(dialog!=null){

					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			DayMileageDTO DayMileage = new DayMileageDTO();

			Log.i("Result on post execute : ", result + "");
			switch (requestType) {

			case UPDATE_DAY_MILEAGE:
				// Shows, for example, [12.5 km - 3.4 EUR] for length 12.5, format km, expense 3.4
				// and currency EUR.
				txttodaydata.setText("["+DayMileage.TotalLength + " " + DayMileage.MileageFormat + " - "
						+ DayMileage.TotalExpense + " " + DayMileage.CurrencyFormat + "] ");
				// Ends the route calculation poll: the day mileage is in, so the pending run2 post
				// is dropped.
				hand2.removeCallbacks(run2);
				Log.i("Route Today", "Route is updated");
				break;
			
			case UPDATE_MONTH_MILEAGE:
				txtmonthdata
				.setText("["+MonthMileageDTO.TotalLength + " "
						+ MonthMileageDTO.MileageFormat + " - "
						+ MonthMileageDTO.TotalExpense + " "
						+ MonthMileageDTO.CurrencyFormat + "] ");
				break;

			case IS_ROUTE_CALCULATION_INPROGRESS:
				// A calculation that is already over, or never starts, is not in progress: the
				// mileage is fetched as it stands, and that ends the checks.
				if (!result.contains("true")) {
					new Authenticator(UPDATE_DAY_MILEAGE).execute("todayroute", "", "");
					new Authenticator(UPDATE_MONTH_MILEAGE).execute("monthroute", "", "");
				}
				break;
				
			case GETVEHICLE:
				// Copied from the static VehicleDTO after the parse; the car button sends it with
				// GetLatestVehiclePosition.
				vehicleId  = VehicleDTO._id;
				Log.i("vehicleid", String.valueOf(vehicleId));
				break;
				
			case GETLASTLOCATION:
				
				// A reply without a Latitude element means there is no position, so a toast says
				// so and no marker is drawn.
				if(DeviceData.contains("Latitude")){
				Log.i("Latitude", String.valueOf(DeviceDataDTO.Latitude));
				Log.i("Longitude", String.valueOf(DeviceDataDTO.Longitude));
				double latitude =DeviceDataDTO.Latitude;
				 double longitude =  DeviceDataDTO.Longitude;
				LatLng latLng = new LatLng(latitude, longitude);
				mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
				mMap.animateCamera(CameraUpdateFactory.zoomTo(11));
				car = BitmapFactory.decodeResource(getResources(), R.drawable.img_car);
			
				String s = "Location:" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "Time:"+ DeviceDataDTO.UtcTime;

				   try {
					   String stringDate = DeviceDataDTO.UtcTime;
					    // Converts server time to device time by parsing in UTC and formatting
					    // with the same pattern in the default zone; 10:00:00 UTC shows as
					    // 12:00:00 on a device two hours ahead. On a parse error newDate keeps its
					    // previous value.
					    SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss");
					    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					    Date date = sdf.parse(stringDate);
					    sdf.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
					    newDate =sdf.format(date);
					    Log.i("dattttttttte", newDate);
					   }catch(ParseException e){
					      e.printStackTrace();
					   }
			
					   
					   

				// Adds a marker with the car bitmap and opens its info window at once; the next
				// car tap clears the map before another marker can be added.
				Marker m = mMap.addMarker(new MarkerOptions()
				.position(latLng)
				.title("Last Location")
				.snippet("Time:"+newDate)
				.icon(BitmapDescriptorFactory.fromBitmap(car)));
				m.showInfoWindow();
				// getInfoWindow returning null keeps the default frame, and getInfoContents fills
				// it from the marker layout only for the Last Location title, so other markers get
				// default contents. The values are read from DeviceDataDTO at the time the window
				// is drawn.
				mMap.setInfoWindowAdapter(new InfoWindowAdapter() {
				public View getInfoWindow(Marker marker) {
				return null;
				}
				public View getInfoContents(Marker marker) {
			
				View v = null;
				if (marker.getTitle().equals("Last Location")) {

				v = getLayoutInflater().inflate(R.layout.marker, null);
				TextView add1 = (TextView) v.findViewById(R.id.txt_address1);
				add1.setText("Lat:"+ String.valueOf(DeviceDataDTO.Latitude));
				TextView add2 = (TextView) v.findViewById(R.id.txt_address2);
				add2.setText("Long:"+ String.valueOf(DeviceDataDTO.Longitude));
				TextView info= (TextView)v.findViewById(R.id.txt_time);
				info.setText(newDate);
				}
				
				return v;
				}
			
				});
			
				break;
				}else{
					Toast.makeText(context,"Last Location is not available", Toast.LENGTH_LONG).show();
				}
				break;
				
			case GET_DEVICEID:
				 
			      // Pulls the number between the int element tags of the GetDeviceId reply. The
			      // last match wins, and if nothing matches DeviceId keeps its previous value,
			      // which is null at first.
			      String p1 = "<int xmlns=\"http://Autolog.Core.WebService\">";
			      String p2 = "</int>";
			      Pattern r = Pattern.compile(p1 + "(.*?)" + p2);
			      Matcher m = r.matcher(result);
			      while (m.find()) {
			        DeviceId = m.group(1);
			        Log.i("DeviceId : ", "" + DeviceId);
			      }
			      
			      break;
			     	   
			// Clears the stored credentials and four option flags, then opens Login and finishes
			// this activity so back does not return here.
			case LOGOUT:
				SharedPreferences.Editor edit;
				edit = PreferenceManager.getDefaultSharedPreferences(
						TripHome.this).edit();
				edit.putString("pref_username", "");
				edit.putString("pref_pwd", "");
				edit.putBoolean("pref_check_starup", false);
				edit.putBoolean("pref_check_powerplus5", false);
				edit.putBoolean("pref_check_nfc", false);
				edit.putBoolean("pref_check_gprs", false);
				edit.commit();
				startActivity(new Intent(
						TripHome.this,
						com.ralnonia.ui.Login.class));
				finish();
				break;

			case GET_PERSON:
				// A null reply, or one starting with error, counts as failure and shows the
				// connection toast; otherwise the passengers are parsed and the list opens.
				if (result != null && !result.trim().startsWith("error")) {

					try {
						Xml.parse(result, new PassengerInfoParser(
								TripHome.this));
						startActivity(new Intent(TripHome.this,PassengerList.class));
					} catch (SAXException e) {
						e.printStackTrace();
					}

				} else {

					Toast.makeText(
							TripHome.this,
							getString(R.string.msg_err_connectinginternet),
							Toast.LENGTH_SHORT).show();
				}
				break;
			

			}
		}

	}
}
