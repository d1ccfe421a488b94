/*
 * Shows the splash screen, starts the BTDetectSrv service and stores the device IMEI in
 * DeviceDataDTO, then a three-second delayed message picks the next screen from the saved
 * credentials. If the stored username and password are both blank, Login opens; otherwise TripHome
 * opens and the splash finishes. Authenticator is an AsyncTask that posts login or logout form
 * data through HttpRequest. After a successful login with suitable rights, it fetches driver info
 * and hands it to DriverInfoParser, and its onPostExecute then opens TripHome, reopens Login or
 * shows an error. The handler message with what 0 ties onCreate, onDestroy and handleMessage
 * together.
 */
package com.ralnonia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.widget.Toast;

import com.ralnonia.bean.DeviceDataDTO;
import com.ralnonia.http.HttpRequest;
import com.ralnonia.parser.DriverInfoParser;
import com.ralnonia.service.BTDetectSrv;
import com.ralnonia.util.Constants;
import com.ralnonia.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class SplashActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// The service is started on every creation of the splash; startService on a service that
		// is already running delivers another start request rather than a second instance.
		Intent in = new Intent(this, BTDetectSrv.class);
		startService(in);

		final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// The IMEI goes into a static field, so it lives for the whole process; reading it needs
		// the phone-state permission.
		DeviceDataDTO.Device_IMEI=telephonyManager.getDeviceId();

		// A what of 0 is the code that handleMessage switches on and that onDestroy removes; the
		// delay is in milliseconds.
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessageDelayed(msg, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash screen left before the three seconds opens no next screen.
		handler.removeMessages(0);
	}





	/**
	 * The handler is created while the activity is constructed on the UI thread, so its messages
	 * run on the main looper, where starting activities is allowed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:

				SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String username = prefs.getString("pref_username", "");
				String password = prefs.getString("pref_pwd", "");

				// Both values are trimmed first, so a username of "  " with an empty password
				// still counts as no credentials and goes to Login. A username with an empty
				// password goes to TripHome.
				if(username.trim().equals("") && password.trim().equals("")){
					Intent intent = new Intent(SplashActivity.this, Login.class);
					// The splash is not finished on this branch, so it stays in the back stack
					// under Login.
					startActivity(intent);
				}else{
					Intent intent = new Intent(SplashActivity.this, TripHome.class);
					startActivity(intent);
					// Finishing here means pressing back from TripHome does not return to the
					// splash.
					finish();
				}

				break;
			}
		}
	};

	// requestType: 0 = login, 2 = logout
	class Authenticator extends AsyncTask<String, Integer, String>{
		Dialog dialog;
		int requestType;
		/**
		 * The type selects the branch in doInBackground; it is matched against
		 * Constants.REQUEST_TYPE_LOGIN_ONLY and REQUEST_TYPE_LOGOUT.
		 */
		Authenticator(int type){
			requestType=type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Callers must pass at least three strings, with the username at index 1 and the
			// password at index 2; index 0 is not read.
			String username = params[1];
			String password = params[2];
			String result = "",rights="",driverInfo="";


			HttpRequest httpRequest = new HttpRequest();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Hashtable<String, String> requestHeaders= new Hashtable<String, String>();

			nameValuePairs.add(new BasicNameValuePair("userName", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));

			requestHeaders.put("Host", "service.tripbook.example");
			requestHeaders.put("POST", "/Tripbook.Core.WebService/Main.asmx/Login HTTP/1.1");

			switch (requestType) {


			case Constants.REQUEST_TYPE_LOGIN_ONLY:
			{
				result = httpRequest.post(Utils.serverURL+"Login", nameValuePairs, requestHeaders);

				Log.i("Login Result1",""+result);
				
				
				
				// The response is judged by substring. Any body containing "true" counts as
				// accepted, one containing "false" but not "true" counts as rejected, and anything
				// else becomes null.
				if(result.contains("true"))
				{
					rights = httpRequest.post(Utils.serverURL+"GetUserRights", null, requestHeaders);
					Log.i("Get User right Result",""+result);
					// Either right is enough to continue to the driver request.
					if(rights.contains("MobileApp") || rights.contains("PassengerTransport"))
	 				{
						driverInfo=httpRequest.post(Utils.serverURL+"GetDriver",null, requestHeaders);
						Log.i("Driver Result",""+driverInfo);
						try {
							Xml.parse(driverInfo, new DriverInfoParser(SplashActivity.this));
							// If SAX parsing fails, the task returns null, a failure like a server error.
							result="login successful";
						} catch (SAXException e) {
							e.printStackTrace();
							result=null;
						}
						return result;
					}
					// user lacks the required rights
					return null;
				}
				else if(result.contains("false"))
					result="Invalid login credentials.";
				else
					result=null;
				
				
				return result;
			}

			case Constants.REQUEST_TYPE_LOGOUT:

				// The logout case has no break and falls into default, which returns the raw
				// logout response.
				result= httpRequest.post(Utils.serverURL+"Logout",nameValuePairs, requestHeaders);

				Log.i("Logout result","**"+result);


			default:
				return result;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("Result on post execute : ",""+result);
			// A rejected login shows a toast and reopens Login without finishing the splash.
			if (result!=null && result.equals("Invalid login credentials.")) {

				Toast.makeText(SplashActivity.this, "Invalid credentials.", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(SplashActivity.this, Login.class));

			}
			else if(result != null && !result.trim().startsWith("error")){

				switch (requestType) {
				case Constants.REQUEST_TYPE_LOGIN_ONLY:

					startActivity(new Intent(SplashActivity.this, TripHome.class));

					break;

				default: break;

				}

			}else{
				// A null or "error"-prefixed result closes the splash after the toast.
				Toast.makeText(SplashActivity.this,"Error connecting server.", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


}
