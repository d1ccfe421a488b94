/*
 * Shows and edits the app's mobile settings, keeping each value in the default SharedPreferences
 * and pushing a subset of them to the web service. Checkbox listeners and the Bluetooth and
 * trip-type pickers commit a preference first and then call UpdateMobileSettings, which rebuilds
 * the full request from stored preferences rather than from the widgets. The Authenticator
 * background task posts either that settings update or a logout request, then reacts on the UI
 * thread. A QuickAction menu behind the title button moves to other screens or triggers logout.
 * The bookkeeper email and the GPS flag are only stored locally; they are never sent.
 */
package com.ralnonia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.bean.MobileSettingsDTO;
import com.ralnonia.http.HttpRequest;
import com.ralnonia.util.Constants;
import com.ralnonia.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;
import net.londatiga.android.QuickAction.OnActionItemClickListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen that loads stored settings into its widgets in onCreate and routes clicks on the back
 * button and the three editable rows through its own onClick.
 */
public class Setting extends Activity implements OnClickListener {

	/**
	 * Set to this activity in onCreate and used by the menu handlers for intents and toasts.
	 */
	Context context;
	Button btnCancel, btnSave;
	ImageButton imgBack;
	ImageView imgbookemail, imgTripType, imgBluetooth, imgMonthDay,
			imgTripPurpose, imgPhoneEmei;

	RelativeLayout containerBluetooth, containerTripType,
			containerBookKeeperEmail;

	CheckBox cbStartup, cbPower, cbNfc, cbGprs, cbGps;

	TextView tvBluetoothName, tvTripType, tvBookEmail, tvMonthDay,
			tvTripPurpose, tvImeiNo;

	/**
	 * Action ids for the QuickAction menu; the click listener dispatches on these ids, not on the
	 * item's position.
	 */
	private static final int ID_ROUTEHISTORY = 11;
	private static final int ID_REPORT_SEND = 12;
	private static final int ID_SETTING = 13;
	private static final int ID_ODOMETER = 14;
	private static final int ID_LOGOUT = 15;
	private static final int ID_ABOUT = 16;

	/**
	 * Triptype and AutologBluetooth hold the last value picked in their dialogs; checked and
	 * unchecked are not read in this class.
	 */
	String Triptype, IMEI, AutologBluetooth, checked, unchecked;
	private BluetoothAdapter mAdapter;

	/**
	 * Reused backing list for the paired-device dialog; it is cleared before each rebuild.
	 */
	List<String> listItems = new ArrayList<String>();

	ImageButton iv_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is only displayed here; the settings request sends the "device_imei"
		// preference instead.
		IMEI = telephonyManager.getDeviceId();

		imgBack = (ImageButton) findViewById(R.id.imgBack);
		iv_menu = (ImageButton) findViewById(R.id.imgTitle);
		context = Setting.this;
		cbStartup = (CheckBox) findViewById(R.id.ckbStartup);
		cbPower = (CheckBox) findViewById(R.id.ckbPower);
		cbNfc = (CheckBox) findViewById(R.id.ckbNFC);
		cbGprs = (CheckBox) findViewById(R.id.ckbGPRS);
		cbGps = (CheckBox) findViewById(R.id.ckbGPS);
		imgBluetooth = (ImageButton) findViewById(R.id.editBluetooth);
		imgTripType = (ImageView) findViewById(R.id.editTripType);
		imgbookemail = (ImageView) findViewById(R.id.editbookemail);
		tvImeiNo = (TextView) findViewById(R.id.txtPhoneImeiInfo);
		tvImeiNo.setText(IMEI);
		tvBluetoothName = (TextView) findViewById(R.id.txtBluetoothNumber);
		tvTripType = (TextView) findViewById(R.id.txtTripTypeSelected);
		tvBookEmail = (TextView) findViewById(R.id.txtbookEmailSelected);
		containerBluetooth = (RelativeLayout) findViewById(R.id.containerBluetooth);
		containerTripType = (RelativeLayout) findViewById(R.id.containerTripType);
		containerBookKeeperEmail = (RelativeLayout) findViewById(R.id.containerBookKeeperEmail);

		imgBack.setOnClickListener(this);

		// Sends the stored settings once on open; it reads preferences, so it does not matter that
		// the checkboxes are loaded further down.
		UpdateMobileSettings();

		containerBluetooth.setOnClickListener(this);
		containerTripType.setOnClickListener(this);
		containerBookKeeperEmail.setOnClickListener(this);
		imgBluetooth.setOnClickListener(this);
		imgTripType.setOnClickListener(this);
		imgbookemail.setOnClickListener(this);
		// On a user tap, CompoundButton toggles, which runs the checked-change listener that
		// commits the preference, before this click listener runs. The update therefore sends the
		// new value.
		cbGprs.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UpdateMobileSettings();
			}
		});

		// Mirrors the checkbox state into its preference. It also fires when setChecked below
		// changes the state during loading, which just writes the stored value back.
		cbGprs.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(Setting.this);
				Editor edit = settings.edit();
				if (isChecked) {
					edit.putBoolean("pref_check_gprs", true);
				} else {

					edit.putBoolean("pref_check_gprs", false);
				}

				edit.commit();
			}
		});
		cbNfc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UpdateMobileSettings();
			}
		});
		cbNfc.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(Setting.this);
				Editor edit = settings.edit();
				if (isChecked) {
					edit.putBoolean("pref_check_nfc", true);
				} else {

					edit.putBoolean("pref_check_nfc", false);
				}

				edit.commit();
			}
		});

		cbPower.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UpdateMobileSettings();
			}
		});

		cbPower.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(Setting.this);
				Editor edit = settings.edit();
				if (isChecked) {
					edit.putBoolean("pref_check_powerplus5", true);
				} else {

					edit.putBoolean("pref_check_powerplus5", false);
				}

				edit.commit();

			}
		});
		cbStartup.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UpdateMobileSettings();
			}
		});
		cbStartup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(Setting.this);
				Editor edit = settings.edit();
				if (isChecked) {
					edit.putBoolean("pref_check_starup", true);
				} else {

					edit.putBoolean("pref_check_starup", false);
				}

				edit.commit();

			}
		});
		// GPS has only a checked-change listener, so toggling it updates the preference but sends
		// nothing to the server.
		cbGps.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(Setting.this);
				Editor edit = settings.edit();
				if (isChecked) {
					edit.putBoolean("pref_check_gps", true);
				} else {

					edit.putBoolean("pref_check_gps", false);
				}

				edit.commit();
			}
		});

		try {

			// Null on a device without Bluetooth; the Bluetooth picker in onClick treats that as
			// an empty device list.
			mAdapter = BluetoothAdapter.getDefaultAdapter();
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			// This local shadows the AutologBluetooth field, which stays null until a device is
			// picked in the dialog.
			String AutologBluetooth = preferences
					.getString("AutologBluetooth", null);
			Log.i("AutologBluetooth-insetting", String.valueOf(AutologBluetooth));
			String TripType = preferences.getString("pref_triptype", null);
			// The bookkeeper email is stored under this literal preference key, and the Ok handler
			// in onClick writes the same key.
			String BookEmail = preferences.getString("bookkeeper@ralnonia.example", null);

			// Defaults apply when a key was never written: startup on, power off, NFC off, GPRS
			// on, and GPS on.
			Boolean checkstartup = preferences.getBoolean("pref_check_starup",
					true);
			Boolean checkpowerplus5 = preferences.getBoolean(
					"pref_check_powerplus5", false);
			Boolean checknfc = preferences.getBoolean("pref_check_nfc", false);
			Boolean checksgprs = preferences.getBoolean("pref_check_gprs", true);

			Boolean checksGps = preferences.getBoolean("pref_check_gprs", true);
			if (checksGps != null) {

				boolean checGps = preferences.getBoolean("pref_check_gps", true);
				cbGps.setChecked(checGps);

			}

			// Each checkbox is set from its stored value with the same default used above and in
			// UpdateMobileSettings, so a fresh install shows startup and GPRS ticked.
			if (checkstartup != null) {
				boolean checked = preferences.getBoolean("pref_check_starup",
						true);
				cbStartup.setChecked(checked);

			}

			if (checkpowerplus5 != null) {
				boolean checked1 = preferences.getBoolean(
						"pref_check_powerplus5", false);
				cbPower.setChecked(checked1);

			}
			if (checknfc != null) {
				boolean checked2 = preferences.getBoolean("pref_check_nfc",
						false);
				cbNfc.setChecked(checked2);

			}
			if (checksgprs != null) {
				boolean checked3 = preferences.getBoolean("pref_check_gprs",
						true);
				cbGprs.setChecked(checked3);

			}
			// Text views keep their layout text when the matching preference is missing.
			if (BookEmail != null) {
				tvBookEmail.setText(BookEmail);

			}

			if (AutologBluetooth != null) {
				tvBluetoothName.setText(AutologBluetooth);

			}
			if (TripType != null) {
				tvTripType.setText(TripType);

			}

		} catch (Exception e) {
			// A failure here skips any widget updates not yet reached, and the screen still
			// finishes building its menu.
			e.printStackTrace();
		}

		ActionItem itemRoute = new ActionItem(ID_ROUTEHISTORY, "  "
				+ getString(R.string.menu_routehistory) + "        ",
				getResources().getDrawable(R.drawable.menu_route));
		ActionItem itemReport = new ActionItem(ID_REPORT_SEND, "  "
				+ getString(R.string.menu_sendreport),
				getResources().getDrawable(R.drawable.menu_reportsend));
		ActionItem itemSetting = new ActionItem(ID_SETTING, "  "
				+ getString(R.string.menu_setting),
				getResources().getDrawable(R.drawable.menu_setting));
		ActionItem itemOdometer = new ActionItem(ID_ODOMETER, "  "
				+ getString(R.string.menu_odometer),
				getResources().getDrawable(R.drawable.menu_odometer2));
		ActionItem itemAbout = new ActionItem(ID_ABOUT, "  "
				+ getString(R.string.menu_aboutandhelp),
				getResources().getDrawable(R.drawable.menu_help));
		ActionItem itemLogout = new ActionItem(ID_LOGOUT, "  "
				+ getString(R.string.menu_logout),
				getResources().getDrawable(R.drawable.menu_logout1));

		// use setSticky to keep quickaction open when an item is selected
		itemRoute.setSticky(true);
		// The menu is built once per onCreate and only shown when iv_menu is tapped.
		final QuickAction quickAction = new QuickAction(this, 1);
		quickAction.addActionItem(itemRoute);
		quickAction.addActionItem(itemReport);

		quickAction.addActionItem(itemOdometer);
		quickAction.addActionItem(itemSetting);
		quickAction.addActionItem(itemAbout);
		quickAction.addActionItem(itemLogout);

		// Set listener for action item clicked
		quickAction.setOnActionItemClickListener(new OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos,
					int actionId) {
				quickAction.getActionItem(pos);

				// here we can filter which action item was clicked
				if (actionId == ID_ROUTEHISTORY) {
					Intent intent = new Intent(context, Routes.class);
					startActivity(intent);
				} else if (actionId == ID_REPORT_SEND) {
					Intent intent = new Intent(context, ReportSend.class);
					startActivity(intent);
				} else if (actionId == ID_SETTING) {
					// Reopening Settings needs a network connection and a stored
					// "pref_is_tracking_device" value containing "true". With the default "" the
					// account-tracker toast is shown instead.
					if (Utils.isNetworkAvailable(context)) {
						SharedPreferences sharedPrefs = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						String isTrackingDevice = sharedPrefs.getString(
								"pref_is_tracking_device", "");

						if (isTrackingDevice.contains("true")) {
							Intent intent = new Intent(context, Setting.class);
							startActivity(intent);
						} else {
							Toast.makeText(
									context,
									getString(R.string.msg_settingAccountTracker),
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(context,
								getString(R.string.msg_err_connectinginternet),
								Toast.LENGTH_LONG).show();
					}
				} else if (actionId == ID_ODOMETER) {
					Intent intent = new Intent(context,
							VehicleMaintenance.class);
					startActivity(intent);
				} else if (actionId == ID_LOGOUT) {
					// Logout goes through the same background task; its branch reads none of these
					// args. Clearing credentials and moving to Login happen in onPostExecute.
					new Authenticator(Constants.REQUEST_TYPE_LOGOUT).execute(new String[] { "logout", "",
							"" });

					Toast.makeText(context,
							getString(R.string.msg_plswait),
							Toast.LENGTH_SHORT).show();

				} else if (actionId == ID_ABOUT) {
					Intent intent = new Intent(context, About.class);
					startActivity(intent);
				}

			}
		});

		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		iv_menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				quickAction.show(v);
			}
		});
	}

	/**
	 * Sends every stored mobile setting to the server as one update request. It reads the values
	 * from the default SharedPreferences, not from the checkboxes, so each caller must commit its
	 * change first. With no trip type stored, Private is not the default.
	 */
	protected void UpdateMobileSettings() {

		try {
		
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			// The license key comes from a static field on MobileSettingsDTO rather than from
			// preferences.
			String personLicenceKey = MobileSettingsDTO.LicenseKey;
			String bluetoothcarkit = preferences.getString("AutologBluetooth",
					null);
			String deviceimei = preferences.getString("device_imei", null);
			String TripType = preferences.getString("pref_triptype", null);
			// Booleans are sent as the strings "true" or "false", with the same defaults onCreate
			// uses. NFC is read here but not included in the request.
			String checkstartup = String.valueOf(preferences.getBoolean(
					"pref_check_starup", true));
			String checkpowerplus5 = String.valueOf(preferences.getBoolean(
					"pref_check_powerplus5", false));
			String checknfc = String.valueOf(preferences.getBoolean(
					"pref_check_nfc", false));
			String checksgprs = String.valueOf(preferences.getBoolean(
					"pref_check_gprs", true));

			// Metric is always sent as "true".
			String Metric = "true";
			String DefaultRoutePurposeId = String
					.valueOf(MobileSettingsDTO.DefaultRoutePurposeId);
			// True only when the stored trip type is exactly "Private". For example, "Business" or
			// no stored value gives "false".
			String privateisdefault = String.valueOf("Private".equals(TripType));

			Log.i("privateisdefault", privateisdefault);
			// Array positions must match the args indices read in doInBackground: 1 is startup, 2
			// is IMEI, 3 is license key, 4 is power, 5 is GPRS, 6 is metric, 7 is route purpose
			// id, 8 is Bluetooth, and 9 is private default.
			new Authenticator(Constants.REQUEST_TYPE_UPDATE_MOBILE_SETTINGS).execute(new String[] { "login", checkstartup,
					deviceimei, personLicenceKey, checkpowerplus5, checksgprs,
					Metric, DefaultRoutePurposeId, bluetoothcarkit,
					privateisdefault });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Background task with one request type per instance, fixed at construction. doInBackground
	 * posts to the server URL off the UI thread and returns the raw response text, which
	 * onPostExecute interprets on the UI thread.
	 */
	class Authenticator extends AsyncTask<String, Integer, String> {

		/**
		 * Dismissed in onPostExecute if set; nothing in this class assigns it.
		 */
		Dialog dialog;
		int requestType;

		Authenticator(int requestType) {
			this.requestType = requestType;
		}

		@Override
		protected String doInBackground(String... args) {
			HttpRequest req = new HttpRequest();
			java.util.List<NameValuePair> data = new ArrayList<NameValuePair>();
			// The same header table is used for both request types.
			Hashtable<String, String> headers = new Hashtable<String, String>();
			String result = "";
			headers.put("Host", "service.ralnonia.example");
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			headers.put("POST",
					"/Ralnonia.Core.WebService/Main.asmx/Login HTTP/1.1");
			if (requestType == Constants.REQUEST_TYPE_UPDATE_MOBILE_SETTINGS) {

				String DeviceIMEI;

				String PersonLicenseKey;

				String OnStartUp;

				String DefaultRoutePurposeId;
				String Metric;
				String SendDataGPRS;
				String PowerPlus5Volt;

				String BluetoothCarKit;
				String PrivateIsDefault;

				// args[0] is the tag passed as "login"; the form fields come from positions 1
				// through 9 in the order UpdateMobileSettings builds them.
				String tag = args[0];
				OnStartUp = args[1];
				DeviceIMEI = args[2];
				PersonLicenseKey = args[3];

				PowerPlus5Volt = args[4];
				SendDataGPRS = args[5];
				Metric = args[6];
				DefaultRoutePurposeId = args[7];
				BluetoothCarKit = args[8];

				PrivateIsDefault = args[9];

				data.add(new BasicNameValuePair("OnStartUp", OnStartUp));
				data.add(new BasicNameValuePair("DeviceIMEI", DeviceIMEI));
				data.add(new BasicNameValuePair("PersonLicenseKey",
						PersonLicenseKey));
				data.add(new BasicNameValuePair("PowerPlus5Volt",
						PowerPlus5Volt));
				data.add(new BasicNameValuePair("SendDataGPRS", SendDataGPRS));
				data.add(new BasicNameValuePair("Metric", Metric));
				data.add(new BasicNameValuePair("DefaultRoutePurposeId",
						DefaultRoutePurposeId));
				data.add(new BasicNameValuePair("BluetoothCarKit",
						BluetoothCarKit));
				data.add(new BasicNameValuePair("PrivateIsDefault",
						PrivateIsDefault));

				// Posts the nine form fields to the UpdateUserMobileSettings endpoint appended to
				// Utils.serverURL.
				result = req.post(
						Utils.serverURL + "UpdateUserMobileSettings", data,
						headers);

				Log.i("Result-update seting", "***" + result + " " + requestType);

			} else if (requestType == Constants.REQUEST_TYPE_LOGOUT) {
				// Logout posts no form data, only the shared headers.
				result = req.post(Utils.serverURL + "Logout", null, headers);

				Log.i("Result-Logout", "***" + result);

			}

			// Stays "" if requestType matches neither branch.
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Called after doInBackground() completes, with its result.
		 */

		@Override
		protected void onPostExecute(String result) {

			if (dialog != null) {
				dialog.dismiss();
			}
			Log.i("Result on post execute : ", result + "");

			// Result classes: the exact text "Invalid login credentials." shows the invalid-login
			// toast. Any other non-null text not starting with "error" after trimming counts as
			// success. Null or "error…" shows the server-error toast.
			if (result != null
					&& result.equals("Invalid login credentials.")) {

				Toast.makeText(Setting.this,
						getString(R.string.msg_invalidLogin), Toast.LENGTH_SHORT).show();

			} else if (result != null
					&& !result.trim().startsWith("error")) {

				// A successful settings update shows nothing; only logout acts on success.
				if (requestType == Constants.REQUEST_TYPE_LOGOUT) {

					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(Setting.this);
					Editor edit = settings.edit();
					// Clears stored credentials and sets all five checkbox preferences to false,
					// so the next visit shows every box unticked.
					edit.putString("pref_username", "");
					edit.putString("pref_pwd", "");

					edit.putBoolean("pref_check_starup", false);
					edit.putBoolean("pref_check_powerplus5", false);
					edit.putBoolean("pref_check_nfc", false);
					edit.putBoolean("pref_check_gprs", false);
					edit.putBoolean("pref_check_gps", false);

					edit.commit();

					Intent intent = new Intent(getApplicationContext(),
							Login.class);
					// CLEAR_TOP combined with finish() removes this screen so Back does not return
					// to Settings after logout.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();

				}

			} else {

				Toast.makeText(Setting.this,
						getString(R.string.msg_err_connectingserver),
						Toast.LENGTH_SHORT).show();

			}
		}

	}

	@Override
	public void onClick(View v) {
		// Each editable row responds to both its edit icon and its container, so either tap opens
		// the same dialog.
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.editBluetooth:
		case R.id.containerBluetooth:

			// The list is rebuilt from the currently bonded devices on every open. If nothing is
			// paired, or the phone has no Bluetooth, the dialog shows no items.
			Set<BluetoothDevice> pairedDevices = mAdapter == null ? Collections.<BluetoothDevice>emptySet() : mAdapter.getBondedDevices();
			// Without clearing, names from earlier opens would pile up in the reused list.
			listItems.clear();
			for (BluetoothDevice device : pairedDevices) {
				listItems.add(device.getName());
			}
			final CharSequence[] items = listItems.toArray(new CharSequence[listItems
					.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Paired Bluetooth Devices");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// item is the tapped index into items, so its name is stored, shown,
					// committed, and then sent through UpdateMobileSettings.
					AutologBluetooth = ((String) items[item]).trim();
					tvBluetoothName.setText(AutologBluetooth);
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					Editor edit = settings.edit();
					edit.putString("AutologBluetooth", AutologBluetooth);
					edit.commit();

					UpdateMobileSettings();

				}
			});
			AlertDialog alert = builder.create();

			alert.show();

			break;
		case R.id.editTripType:
		case R.id.containerTripType:

			// These two strings are what gets stored in "pref_triptype"; UpdateMobileSettings
			// compares against "Private".
			final CharSequence[] items1 = { "Business", "Private" };

			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(getString(R.string.msg_selecttriptype));
			builder1.setItems(items1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// The stored value must be committed before UpdateMobileSettings runs, because
					// that method reads the trip type back from preferences.
					Triptype = ((String) items1[item]).trim();
					tvTripType.setText(Triptype);
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(Setting.this);
					Editor edit = settings.edit();
					edit.putString("pref_triptype", Triptype);
					edit.commit();

					UpdateMobileSettings();

				}
			});
			AlertDialog alert1 = builder1.create();

			alert1.show();
			break;
		case R.id.editbookemail:
		case R.id.containerBookKeeperEmail:
			// Free-text prompt for the bookkeeper email, with no format check; an empty entry is
			// stored as an empty string.
			AlertDialog.Builder alert2 = new AlertDialog.Builder(this);
			alert2.setTitle(getString(R.string.bookEmail));
			alert2.setMessage(getString(R.string.msg_bookEmail));

			final EditText input2 = new EditText(this);
			alert2.setView(input2);

			alert2.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Stored and displayed only; unlike the other editors, it does not
							// call UpdateMobileSettings.
							String valueBookEmail = input2.getText().toString();
							tvBookEmail.setText(valueBookEmail);
							SharedPreferences settings = PreferenceManager
									.getDefaultSharedPreferences(Setting.this);
							Editor edit = settings.edit();
							edit.putString("bookkeeper@ralnonia.example", valueBookEmail);
							edit.commit();
						}
					});
            // Cancel just closes the dialog and leaves the stored email unchanged.
            alert2.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {}});
			alert2.show();
			break;
		}
	}

}
