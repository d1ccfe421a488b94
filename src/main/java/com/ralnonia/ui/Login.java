/*
 * Handles sign-in and device registration. Button and link clicks start an Authenticator task for
 * one request type. Login is a chain of posts: the credentials check, then IsTrackingPhone, then
 * mobile settings (only for tracking phones), then user rights, and finally the driver profile.
 * Parsed settings and the tracking reply are written to default shared preferences. doInBackground
 * reduces each outcome to a string, or to null, which onPostExecute maps to a toast, to TripHome,
 * or to the account-creation flow. The static isloggedIn flag, which other classes can read, is
 * set true only after a successful login.
 */
package com.ralnonia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.bean.GetRoutePurposeBean;
import com.ralnonia.bean.MobileSettingsDTO;
import com.ralnonia.bean.RouteDTO;
import com.ralnonia.http.HttpRequest;
import com.ralnonia.parser.DriverInfoParser;
import com.ralnonia.parser.MobileSettingPareser;
import com.ralnonia.util.Constants;
import com.ralnonia.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class Login extends Activity implements View.OnClickListener {
	EditText edtUser, edtPwd, etAccLicenseKey;
	Button btnLogin;
	/**
	 * isloggedIn is reset to false in onCreate and onBackPressed, and set true only in the
	 * login-success branch of onPostExecute.
	 */
	public static boolean isloggedIn, loginOnly;
	public static String username;
	Context ctx;
	TextView forgotPassword, createAccount;
	Dialog d;
	/**
	 * device_imei is filled in onCreate. Apikey is sent with the ValidateIMEI request when the
	 * create-account link is tapped.
	 */
	String device_imei, Apikey = "YOUR_API_KEY";
	public static long startTime, stopTime;
	public static ArrayList<RouteDTO> arRoutes;
	public static ArrayList<GetRoutePurposeBean> arGetRP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		edtUser = (EditText) findViewById(R.id.edtUser);
		edtPwd = (EditText) findViewById(R.id.edtPwd);

		forgotPassword = (TextView) findViewById(R.id.txtforgotpswd);
		forgotPassword.setOnClickListener(this);

		createAccount = (TextView) findViewById(R.id.txtcreateaccount);
		createAccount.setOnClickListener(this);

		ctx = this;
		isloggedIn = false;

		// getDeviceId can throw or return null. Any exception is logged, so the screen still loads
		// but the device_imei preference is not written on this run.
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			device_imei = tm.getDeviceId();

			SharedPreferences.Editor edit = PreferenceManager
					.getDefaultSharedPreferences(this).edit();
			edit.putString("device_imei", device_imei.toString().trim());
			edit.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Pre-fills the credentials saved after the last successful login. The "" default leaves
		// both fields blank on first run.
		edtUser.setText(PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("pref_username", ""));

		edtPwd.setText(PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("pref_pwd", ""));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call in the validate-IMEI branch. The
		// credentials returned in these extras replace whatever the user had typed.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			edtUser.setText(data.getStringExtra("intent_username"));
			edtPwd.setText(data.getStringExtra("intent_password"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnLogin:
			// The values are trimmed first, so input made only of spaces counts as empty and
			// blocks the request.
			if (edtUser.getText().toString().trim().equals("")) {
				Toast.makeText(this, getString(R.string.msg_enterusername),
						Toast.LENGTH_SHORT).show();
			} else if (edtPwd.getText().toString().trim().equals("")) {
				Toast.makeText(this, getString(R.string.msg_enterpassword),
						Toast.LENGTH_SHORT).show();
			} else {

				if (Utils.isNetworkAvailable(ctx)) {
					// params[0] is a label that doInBackground does not read. User and password go
					// in positions 1 and 2.
					new Authenticator(Constants.REQUEST_TYPE_LOGIN_ONLY).execute(new String[] { "login",
							edtUser.getText().toString().trim(),
							edtPwd.getText().toString().trim() });
				} else {
					Toast.makeText(ctx,
							getString(R.string.msg_interneterror),
							Toast.LENGTH_LONG).show();
				}
			}
			break;

		case R.id.txtforgotpswd:
			Intent intent = new Intent(this, Forgot_password.class);
			startActivity(intent);
			break;

		case R.id.txtcreateaccount:

			if (Utils.isNetworkAvailable(ctx)) {
				// The validate branch of doInBackground reads the key from params[1] and the IMEI
				// from params[2].
				new Authenticator(Constants.REQUEST_TYPE_VALIDATE_IMEI).execute(new String[] { "validateIMEI",
						Apikey, device_imei });
			} else {
				Toast.makeText(ctx,
						getString(R.string.msg_connectionrequirement),
						Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("Login", "Destroyed");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.i("Backpresssssssed", "Backpresssssssed");
		isloggedIn = false;
		// After the normal back handling, the process is killed, so static state such as
		// isloggedIn does not carry into the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Each instance serves one request type. A null result or one starting with "error" ends as a
	 * connection-error toast. The exact text "Invalid login credentials." ends as a
	 * bad-credentials toast.
	 */
	class Authenticator extends AsyncTask<String, Integer, String> {
		Dialog dialog;
		int requestType;

		Authenticator(int requestType) {
			this.requestType = requestType;
		}

		@Override
		protected String doInBackground(String... params) {
			String user = "", pass = "";
			String imei = "", ApiKey = "", IMEI = "";
			HttpRequest req = new HttpRequest();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			Hashtable<String, String> header = new Hashtable<String, String>();
			String result = "";
			// Parameter layout depends on the type. Every type other than tracking and validate,
			// logout included, reads a user and password from params[1] and params[2], so callers
			// must pass at least three elements.
			if (requestType == Constants.REQUEST_TYPE_IS_TRACKING_DEVICE) {
				imei = params[1];
				Log.i("imei", "" + imei);
				list.add(new BasicNameValuePair("imei", imei));
			} else if (requestType == Constants.REQUEST_TYPE_VALIDATE_IMEI) {
				ApiKey = params[1];
				IMEI = params[2];
				Log.i("IMEI", "" + IMEI);
				list.add(new BasicNameValuePair("ApiKey", ApiKey));
				list.add(new BasicNameValuePair("IMEI", IMEI));
			} else {
				user = params[1];
				pass = params[2];
				Log.i("User", user);
				list.add(new BasicNameValuePair("userName", user));
				list.add(new BasicNameValuePair("password", pass));
			}

			header.put("Host", "service.example");
			header.put("POST",
					"/Example.Core.WebService/Main.asmx/Login HTTP/1.1");

			switch (requestType) {
			/************** LOGIN ***********************/
			case Constants.REQUEST_TYPE_LOGIN_ONLY:

				if (d != null)
					d.dismiss();
				result = req.post(Utils.serverURL + "Login", list, header);
				Log.i("Login Result", "" + result);
				// The reply is tested for "true" before "false". A body containing both strings
				// therefore takes the success path.
				if (result.contains("true")) {

					List<NameValuePair> list1 = new ArrayList<NameValuePair>();
					list1.add(new BasicNameValuePair("imei", device_imei));

					String istracking = req.post(Utils.serverURL
							+ "IsTrackingPhone", list1, header);

					Log.i("imei info", "**" + device_imei);
					Log.i("imei info", "**" + istracking);
					SharedPreferences.Editor edit = PreferenceManager
							.getDefaultSharedPreferences(Login.this).edit();
					// The raw IsTrackingPhone reply is stored whatever it says. Only the settings
					// fetch below depends on it containing "true".
					edit.putString("pref_is_tracking_device", istracking);
					edit.commit();
					if (istracking.contains("true")) {

						String MobileSetting = req.post(Utils.serverURL
								+ "GetUserMobileSettings", null, header);
						Log.i("Mobile Setting Result", "" + MobileSetting);

						try {
							// The parser fills static MobileSettingsDTO fields, which are copied
							// to preferences. On SAXException nothing from this block is
							// committed, but login continues.
							Xml.parse(MobileSetting, new MobileSettingPareser(
									Login.this));
							SharedPreferences.Editor editor1 = PreferenceManager
									.getDefaultSharedPreferences(Login.this)
									.edit();
							// Boolean.valueOf is true only for "true" ignoring case. Any other
							// text, including null, stores false.
							editor1.putBoolean("pref_check_starup",
									Boolean.valueOf(MobileSettingsDTO.OnStartUp));
							// AutologBluetooth is written only when the value lacks "false".
							// Otherwise the previously stored value is left in place.
							if (!MobileSettingsDTO.BluetoothCarKit
									.contains("false"))
								editor1.putString("AutologBluetooth",
										MobileSettingsDTO.BluetoothCarKit);
							editor1.putBoolean("pref_check_powerplus5",
									Boolean.valueOf(MobileSettingsDTO.PowerPlus5Volt));
							editor1.putBoolean("pref_check_gprs",
									Boolean.valueOf(MobileSettingsDTO.SendDataGPRS));

							// This comparison is case-sensitive, unlike Boolean.valueOf above.
							// "True" would select Business here.
							if (MobileSettingsDTO.PrivateIsDefault
									.equals("true")) {
								editor1.putString("pref_triptype", "Private");
							} else {
								editor1.putString("pref_triptype", "Business");
							}
							editor1.commit();
						} catch (SAXException e) {
							e.printStackTrace();
						}
					}

					String userRight = req.post(Utils.serverURL
							+ "GetUserRights", null, header);
					Log.i("Get User right Result", "" + result);
					// Users with neither right get null, which onPostExecute reports as a server
					// error rather than as bad credentials.
					if (userRight.contains("MobileApp")
							|| userRight.contains("PassengerTransport")) {
						String driver = req.post(Utils.serverURL
								+ "GetDriver", null, header);
						Log.i("Driver Result", "" + driver);

						try {
							Xml.parse(driver, new DriverInfoParser(
									Login.this));
							// Only non-nullness matters downstream. onPostExecute never compares
							// this text.
							result = "login successful";
						} catch (SAXException e) {
							e.printStackTrace();
							result = null;
						}
					} else {
						result = null;
					}
				}
				else if (result.contains("false")) {
					// This exact string is the sentinel compared in onPostExecute, so both places
					// must change together.
					result = "Invalid login credentials.";
				}
				else {
					// A reply with neither "true" nor "false" is treated as a failed connection.
					result = null;
				}
				break;

				/************** LOGOUT ****************/
			case Constants.REQUEST_TYPE_LOGOUT:
				result = req
						.post(Utils.serverURL + "Logout", list, header);
				Log.i("Logout result", "**" + result);
				break;
			/************ IS TRACKING THE PHONE ****************/
			case Constants.REQUEST_TYPE_IS_TRACKING_DEVICE:
				result = req.post(Utils.serverURL + "IsTrackingPhone", list,
						header);
				Log.i("imei info", "**" + device_imei);
				SharedPreferences.Editor edit = PreferenceManager
						.getDefaultSharedPreferences(Login.this).edit();
				if (result.contains("true")) {

					edit.putString("pref_is_tracking_device", result);
				} else {
					edit.putString("pref_is_tracking_device", result);
				}
				edit.commit();
				break;

			/******** Validate IMEI *************/
			case Constants.REQUEST_TYPE_VALIDATE_IMEI:
				result = req.post(Utils.serverURL + "ValidateIMEI", list,
						header);
				Log.i("imei infodsdasd", "**" + result);
				break;
			}

			return result;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			dialog = ProgressDialog.show(Login.this, "",
					getString(R.string.msg_plswait), true);
		}

		@Override
		protected void onPostExecute(String result) {

			if (dialog != null)
				dialog.dismiss();

			Log.i("Result on post execute : ", "" + result);
			// The sentinel is checked before the null or error test. For example, null falls to
			// the error toast, while "login successful" reaches the switch. A tracking-type result
			// has no case there and causes no UI change.
			if (result != null && result.equals("Invalid login credentials.")) {
				Toast.makeText(Login.this,
						getResources().getString(R.string.msg_invalidcredentials),
						Toast.LENGTH_SHORT).show();
			} else if (result == null || result.trim().startsWith("error")) {
				Toast.makeText(
						Login.this,
						getResources().getString(
								R.string.msg_err_connectingserver),
						Toast.LENGTH_SHORT).show();
			} else {
				switch (requestType) {
				/********** LOGIN SUCCESS ************/
				case Constants.REQUEST_TYPE_LOGIN_ONLY:
					isloggedIn = true;
					Intent iMain = new Intent(Login.this, TripHome.class);
					Login.this.startActivity(iMain);
					// finish only schedules the activity's destruction, so the preference edits
					// below still run and save the credentials used for the next pre-fill.
					finish();
					SharedPreferences.Editor edit = PreferenceManager
							.getDefaultSharedPreferences(Login.this).edit();
					edit.putString("pref_username", edtUser.getText().toString()
							.trim());
					edit.putString("pref_pwd", edtPwd.getText().toString().trim());
					edit.commit();
					break;

				/*********** LOGOUT **********************/
				case Constants.REQUEST_TYPE_LOGOUT:
					isloggedIn = false;
					btnLogin.setText(" Login");
					break;

				case Constants.REQUEST_TYPE_VALIDATE_IMEI:

					// "false" means the device is already registered. Yes opens the
					// password-recovery screen, and No just closes the dialog. A reply with
					// neither word does nothing.
					if (result.contains("false")) {
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									Intent intent = new Intent(Login.this,
											Forgot_password.class);
									startActivity(intent);
									break;
								}
							}
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(
								ctx);
						builder.setMessage(
								getString(R.string.msg_device_alreadyregistered))
								.setPositiveButton(
										getString(R.string.btn_yes),
										dialogClickListener)
								.setNegativeButton(getString(R.string.btn_no),
										dialogClickListener).show();
					} else if (result.contains("true")) {
						Intent intent = new Intent(Login.this,
								CreateAccount.class);
						intent.putExtra("activity_id", 1);
						// Request code 1 routes the created account's credentials back through
						// onActivityResult.
						startActivityForResult(intent, 1);
					}

					break;
				}
			}
		}
	}

}
