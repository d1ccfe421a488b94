/*
 * Runs a sign-up screen that either creates a new account or adds a user to an existing account
 * that is found by its license key. The user name, email and vehicle registration are checked by
 * the server when the user leaves each field. Each server call is a separate ServiceHelper task:
 * its requestType picks which form is posted in the background, and onPostExecute applies the
 * reply on the UI thread, setting the uEmail, uUserName and uregNumber flags that the create
 * button checks. A successful Find Account relabels the create button to "Create New User", and
 * that label decides which create request is sent. On success, the user name and password are
 * handed back to the caller through the result intent.
 */
package com.ralnonia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.util.Xml;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.bean.CountryDTO;
import com.ralnonia.http.HttpRequest;
import com.ralnonia.parser.CountryParser;
import com.ralnonia.util.Constants;
import com.ralnonia.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class CreateAccount extends Activity {

	Button btn_createaccount, btn_getaccount;
	EditText etxt_country;
	EditText etxt_licensekey;
	EditText etxt_accountname;
	EditText etxt_email;
	EditText etxt_username;
	EditText etxt_password;
	EditText etxt_vreg;
	EditText etxt_bookemail;
	CheckBox chk_bookkeeper;
	TextView txt_bookemail;
	EditText etxt_bluetooth;
	ImageButton imgBack, img_btn_facebook;
	Dialog d;
	Context ctx;
	/**
	 * counrtycode is set only by the country picker and stays null until a country is chosen; it
	 * is sent as CountryCode by both create requests.
	 */
	String counrtycode, IMEI;
	/**
	 * Static, so it is shared by every instance of this screen; the country picker copies it into
	 * an array at each click, so it lists whatever the list holds at that moment.
	 */
	public static List<String> countryItems = new ArrayList<String>();
	public static ArrayList<CountryDTO> country;
	List<String> listItems = new ArrayList<String>();
	int activity_id;
	private BluetoothAdapter mAdapter;
	String AutologBluetooth;
	/**
	 * Each flag is reset to false in onCreate and again whenever its field loses focus, and
	 * becomes true only after a server reply for that field lacks "false"; the create button needs
	 * uEmail, uregNumber and uUserName all true.
	 */
	Boolean uEmail, uUserName, uregNumber, uIMEI;
	String accountname;
	String email;
	String username;
	String password;
	String registrationNumber;
	/**
	 * These fixed first and last names are sent unchanged with every create request, since the
	 * form has no fields for them.
	 */
	String personfname = "firstname";
	String personlname = "lastname";
	String licenseKey;
	/**
	 * Passed as params[0] to every ServiceHelper, and the outer field itself is what each branch
	 * posts as the ApiKey form value.
	 */
	String Apikey = "YOUR_API_KEY";
	/**
	 * Request codes pick both the doInBackground branch and the onPostExecute handling; the
	 * country request uses its code from Constants instead.
	 */
	int REQUEST_TYPE_VALIDATE_ACCOUNTNAME = 1;
	int REQUEST_TYPE_VALIDATE_IMEI = 2;
	int REQUEST_TYPE_VALIDATE_USEREMAIL = 3;
	int REQUEST_TYPE_VALIDATE_USERNAME = 4;
	int REQUEST_TYPE_VALIDATE_PASSWORD = 5;
	int REQUEST_TYPE_VALIDATE_VEHICLE = 6;
	int REQUEST_TYPE_CREATE_ACCOUNT = 7;
	int REQUEST_TYPE_GET_ACCOUNT = 8;
	int REQUEST_TYPE_CREATE_USER = 10;
	/**
	 * Upper-case form of the SIM country ISO code, set in onCreate and held in a public static
	 * field.
	 */
	public static String countrycodeUpr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_createaccount);
		// Keeps the keyboard hidden at first; this is replaced at the account-name focus step
		// further down, once the views are looked up.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ctx = CreateAccount.this;

		uEmail = false;
		uUserName = false;
		uregNumber = false;
		uIMEI = false;

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// get reference to the views

		etxt_bookemail = (EditText) findViewById(R.id.etxt_bookemail);
		txt_bookemail = (TextView) findViewById(R.id.txt_bookemail);
		chk_bookkeeper = (CheckBox) findViewById(R.id.chk_bookkeeper);
		// Showing or hiding the bookkeeper email with INVISIBLE keeps its layout space; the create
		// request reads the checkbox to decide whether that email is validated first.
		chk_bookkeeper.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
				
					txt_bookemail.setVisibility(View.VISIBLE);
					etxt_bookemail.setVisibility(View.VISIBLE);
					
				} else{
					txt_bookemail.setVisibility(View.INVISIBLE);
					etxt_bookemail.setVisibility(View.INVISIBLE);
					
				}
			}
		});
		
		
		
		
		imgBack = (ImageButton) findViewById(R.id.imgBack);
		img_btn_facebook = (ImageButton) findViewById(R.id.img_btn_facebook);

		btn_getaccount = (Button) findViewById(R.id.btn_getaccount);

		// getting intent data for trip home or login activity
		activity_id = getIntent().getIntExtra("activity_id", 0);

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (activity_id == 2) {
					Intent intent = new Intent(CreateAccount.this, TripHome.class);
					startActivity(intent);
					finish();

				} else if (activity_id == 1) {
					finish();
				}

			}
		});
		img_btn_facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Tries the custom-scheme page URI first; if no installed activity can handle it,
				// the intent is switched to the https web page address before being started.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("fb://page/000000000000000"));

				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (list.size() == 0) {

					intent.setData(Uri.parse("https://www.facebook.com/ExamplePage"));
				}

				startActivity(intent);
			}
		});

		// The SIM country code and device ID are read once here; IMEI is then sent to the device
		// check below and to both create requests.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String countryCodeLwr = tm.getSimCountryIso().toLowerCase().trim();
		countrycodeUpr = countryCodeLwr.toUpperCase().trim();
		IMEI = tm.getDeviceId();

		btn_getaccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The enabled state of the license-key field tells the two modes apart: enabled
				// means look the account up, disabled means an account was already found, so the
				// form is reset to new-account mode.
				if (etxt_licensekey.isEnabled()) {

					// getting account details using the license key
					if (etxt_licensekey.getText().toString().length() <= 0) {
						etxt_licensekey.setError("Please Enter Valid Licence Key");
						licenseKey = null;
					}else{
					// The reply is handled in onPostExecute, which fills in and locks the account
					// name and license key when an account is found.
					new ServiceHelper(REQUEST_TYPE_GET_ACCOUNT).execute(Apikey, etxt_licensekey.getText().toString().trim());
				}}

				else {
					etxt_licensekey.setText("");
					etxt_accountname.setText("");
					etxt_accountname.setEnabled(true);
					etxt_licensekey.setEnabled(true);
					btn_createaccount.setText("Create New Account");
					btn_getaccount.setText("Find Account");
				
				}
			}
		});
		// These two tasks start before the fields below are looked up, but their onPostExecute
		// runs on the UI thread only after onCreate returns, and neither branch touches those
		// fields.
		new ServiceHelper(REQUEST_TYPE_VALIDATE_IMEI).execute(Apikey, IMEI);
		// request type 24 loads the country list
		 new ServiceHelper(Constants.REQUEST_TYPE_GET_COUNTRY).execute(Apikey);
		etxt_country = (EditText) findViewById(R.id.etxt_country);

		etxt_licensekey = (EditText) findViewById(R.id.etxt_licensekey);
		etxt_accountname = (EditText) findViewById(R.id.etxt_accountname);
		etxt_email = (EditText) findViewById(R.id.etxt_email);
		etxt_username = (EditText) findViewById(R.id.etxt_username);
		etxt_password = (EditText) findViewById(R.id.etxt_password);
		etxt_vreg = (EditText) findViewById(R.id.etxt_vreg);
		etxt_bluetooth = (EditText) findViewById(R.id.etxt_bluetooth);

		etxt_accountname.requestFocus();
		// requestFocus returns true when the field takes focus, and in that case the keyboard is
		// shown, overriding the hidden state set at the start of onCreate.
		if (etxt_accountname.requestFocus()) {

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		etxt_country.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If the country list is still empty, the dialog opens with no items to pick from.
				final CharSequence listItems1[] = CreateAccount.countryItems.toArray(new CharSequence[CreateAccount.countryItems.size()]);

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Country");
				builder.setItems(listItems1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						// The text before the first "(" becomes the country code; because trim
						// runs before the split, "AB (Lang)" gives "AB " with a trailing space,
						// and text with no "(" is kept whole.
						String county_language = ((String) listItems1[arg1]).trim();
						etxt_country.setText(county_language);
						String[] result = county_language.split("\\(");
						counrtycode = result[0];

						Log.i("counrtycode", counrtycode);

					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		etxt_bluetooth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Lists only devices already paired with this phone, by name; listItems is cleared
				// first so repeated clicks do not pile up duplicates.
				Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
				listItems.clear();
				for (BluetoothDevice device : pairedDevices) {
					listItems.add(device.getName());
				}

				final CharSequence items[] = listItems.toArray(new CharSequence[listItems.size()]);

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Paired Bluetooth Devices");
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						String AutoBluetooth = ((String) items[item]).trim();
						Log.i("AutoBluetoothhhhhhhh", AutoBluetooth);

						etxt_bluetooth.setText(AutoBluetooth);

						// The chosen device name is saved in the default shared preferences under
						// "AutologBluetooth"; commit writes it before returning.
						SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
						prefs.putString("AutologBluetooth", AutoBluetooth);
						prefs.commit();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		btn_createaccount = (Button) findViewById(R.id.btn_createaccount);
		btn_createaccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Copies the current field text into the shared fields that are also sent to the
				// server and later returned to the caller.
				accountname = etxt_accountname.getText().toString();
				email = etxt_email.getText().toString();
				username = etxt_username.getText().toString();
				password = etxt_password.getText().toString();
				registrationNumber = etxt_vreg.getText().toString();

				// Creation is allowed only after the server has accepted the email, registration
				// number and user name. These flags become true only in onPostExecute. Leaving a
				// field sets its flag back to false until the server accepts the new value.
				if ((uEmail == true) && (uregNumber == true) && (uUserName == true)) {
					// The button label, set when Find Account succeeds, decides between adding a
					// user to the found account and creating a new account.
					if (btn_createaccount.getText().equals("Create New User")) {
						Log.i("Call Create New User", "New User creation");
						// Eleven parameters in a fixed order that doInBackground reads by index;
						// the license key is last, at index 10.
						new ServiceHelper(REQUEST_TYPE_CREATE_USER).execute(Apikey, etxt_accountname.getText().toString().trim(), counrtycode,
								email, etxt_username.getText().toString().trim(), password, registrationNumber, personfname, personlname, IMEI,
								etxt_licensekey.getText().toString().trim());

					} else {
						Log.i("Call Create New Account", "New Account creation");
						Log.d("Data", "data:" + accountname + counrtycode + email + username + registrationNumber
								+ personfname + personlname + IMEI);
						// Ten parameters in the order that the CREATE_ACCOUNT branch reads by
						// index 0 to 9.
						new ServiceHelper(REQUEST_TYPE_CREATE_ACCOUNT).execute(Apikey, etxt_accountname.getText().toString().trim(), counrtycode,
								email, etxt_username.getText().toString().trim(), password, registrationNumber, personfname, personlname, IMEI);
					}
				} else
					Toast.makeText(ctx, "validations failed! ", Toast.LENGTH_LONG).show();
			}
		});
		etxt_username.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only when focus leaves the field: the flag is cleared first, so an edited
				// name counts as unchecked until the server reply accepts it; an empty field gets
				// an error and no request.
				if (!hasFocus) {
					uUserName = false;
					if (etxt_username.getText().toString().length() <= 0) {
						etxt_username.setError("Accept Alphabets Only.");
						username = null;
					} else {

						new ServiceHelper(REQUEST_TYPE_VALIDATE_USERNAME).execute(Apikey, etxt_username.getText().toString().trim());
						Log.i("Result- USER NAME", etxt_username.getText().toString().trim());

					}
				}
			}

		});
		etxt_email.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					uEmail = false;
					if (etxt_email.getText().toString().length() <= 0) {
						etxt_email.setError("Accept Alphabets Only.");
						email = null;
					} else if (!isEmailValid(etxt_email.getText().toString())) {
						etxt_email.setError("please enter valid email");
						email = null;
					}

					else

					{
						email = etxt_email.getText().toString();
						Log.i("Result-USER EMAIL", etxt_email.getText().toString().trim());
						new ServiceHelper(REQUEST_TYPE_VALIDATE_USEREMAIL).execute(Apikey, etxt_email.getText().toString().trim());

					}
				}
			}

			private boolean isEmailValid(CharSequence email) {

				return Patterns.EMAIL_ADDRESS.matcher(email).matches();

			}
		});

		etxt_vreg.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Leaving the registration field clears uregNumber; a non-empty value is
					// stored and sent to ValidateVehicle, and only an accepting reply sets the
					// flag again.
					uregNumber = false;
					if (etxt_vreg.getText().toString().length() <= 0) {
						etxt_vreg.setError("Please enter valid registration no");
						registrationNumber = null;
					} else {

						registrationNumber = etxt_vreg.getText().toString();

						new ServiceHelper(REQUEST_TYPE_VALIDATE_VEHICLE).execute(Apikey, etxt_vreg.getText().toString().trim());
						Log.i("Result-USER REG NO", etxt_vreg.getText().toString().trim());

					}

				}
			}

		});

		etxt_password.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {

				// The password is checked only for being non-empty; it has no flag and no server
				// request here, and the stored value is what the create requests and the result
				// intent use.
				if (!hasFocus) {
					if (etxt_password.getText().toString().length() <= 0) {
						etxt_password.setError("please enter valid password");
						password = null;
					} else

					{

						password = etxt_password.getText().toString();
						Log.i("Result-password", etxt_vreg.getText().toString().trim());

					}
				}
			}

		});

	}

	/**
	 * Each instance runs one request, because an AsyncTask can be executed only once; a new
	 * ServiceHelper is built for every call, with its request code fixed in the constructor.
	 */
	class ServiceHelper extends AsyncTask<String, Integer, String> {
		Socket s;
		DataOutputStream dataOutputStream = null;
		DataInputStream dataInputStream = null;
		/**
		 * The progress dialog is shown in onPreExecute and dismissed in onPostExecute, so one is
		 * open per running task.
		 */
		Dialog dialog;

		public ServiceHelper(int requestType) {
			this.requestType = requestType;
		}

		String AccountName;
		String CountryCode;
		String Email;
		String UserName;
		String RegistrationNumber;
		String PersonFirstName;
		String PersonLastName;
		String UserPassword;
		String[] data;
		String ApiKey;
		String IMEI;
		String AccountLicenseKey;

		int requestType;

		@Override
		protected String doInBackground(String... params) {
			String s = "";

			if (requestType == Constants.REQUEST_TYPE_GET_COUNTRY) {

				ApiKey = params[0];

				HttpRequest req = new HttpRequest();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ApiKey", Apikey));

				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "service.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");

				s = req.post(Utils.serverURL + "GetCountries", nameValuePairs, header);
				Log.i("Result-Country Name", "***" + s);
				try {
					// The country reply is parsed on the background thread with CountryParser; a
					// SAXException is only printed, so a bad reply leaves the country list as it
					// was.
					Xml.parse(s, new CountryParser(CreateAccount.this));
				} catch (SAXException e) {
					e.printStackTrace();
				}

			} else if (requestType == REQUEST_TYPE_GET_ACCOUNT) {
				ApiKey = params[0];
				// The license key is the only lookup value; onPostExecute looks for "xsi:nil" in
				// the reply to tell a missing account from a found one.
				AccountLicenseKey = params[1];

				HttpRequest req = new HttpRequest();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ApiKey", Apikey));
				nameValuePairs.add(new BasicNameValuePair("AccountLicenseKey", AccountLicenseKey));

				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "service.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");

				s = req.post(Utils.serverURL + "GetAccountInformation", nameValuePairs, header);
				Log.i("Result-Account Name", "***" + s + " " + requestType);

			} else if (requestType == REQUEST_TYPE_VALIDATE_VEHICLE)

			{
				ApiKey = params[0];
				// Only non-empty registration text reaches here, because the focus listener
				// returns early on an empty field.
				RegistrationNumber = params[1];

				HttpRequest req = new HttpRequest();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ApiKey", Apikey));
				nameValuePairs.add(new BasicNameValuePair("RegistrationNumber", RegistrationNumber));

				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "service.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");

				s = req.post(Utils.serverURL + "ValidateVehicle", nameValuePairs, header);
				Log.i("Result-vehical", "***" + s + " " + requestType);

			} else if (requestType == REQUEST_TYPE_VALIDATE_PASSWORD) {
				ApiKey = params[0];
				UserPassword = params[1];

				HttpRequest req = new HttpRequest();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ApiKey", Apikey));
				nameValuePairs.add(new BasicNameValuePair("UserPassword", UserPassword));

				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "service.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");

				s = req.post(Utils.serverURL + "ValidateUserPassword", nameValuePairs, header);
				Log.i("Result-password", "***" + s + " " + requestType);

			} else if (requestType == REQUEST_TYPE_VALIDATE_USEREMAIL) {
				ApiKey = params[0];
				Email = params[1];

				HttpRequest req = new HttpRequest();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ApiKey", Apikey));
				nameValuePairs.add(new BasicNameValuePair("Email", Email));

				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "service.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");

				s = req.post(Utils.serverURL + "ValidateUserEmail", nameValuePairs, header);
				Log.i("Result-usermail", "***" + s + " " + requestType);

			} else if (requestType == REQUEST_TYPE_VALIDATE_IMEI) {
				// The IMEI check is sent once from onCreate, and its reply only sets uIMEI.
				ApiKey = params[0];
				IMEI = params[1];

				HttpRequest req = new HttpRequest();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ApiKey", Apikey));
				nameValuePairs.add(new BasicNameValuePair("IMEI", IMEI));

				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "service.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");

				s = req.post(Utils.serverURL + "ValidateIMEI", nameValuePairs, header);
				Log.i("Result-imei", "***" + s + " " + requestType);

			} else if (requestType == REQUEST_TYPE_VALIDATE_ACCOUNTNAME) {
				ApiKey = params[0];
				AccountName = params[1];

				HttpRequest req = new HttpRequest();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ApiKey", Apikey));
				nameValuePairs.add(new BasicNameValuePair("AccountName", AccountName));

				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "service.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");

				s = req.post(Utils.serverURL + "ValidateAccountName", nameValuePairs, header);
				Log.i("Result-accountname", "***" + s + " " + requestType);

			} else if (requestType == REQUEST_TYPE_VALIDATE_USERNAME) {
				// The trimmed user name is sent; onPostExecute stores it in username when the
				// reply lacks "false".
				ApiKey = params[0];
				UserName = params[1];

				HttpRequest req = new HttpRequest();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ApiKey", Apikey));
				nameValuePairs.add(new BasicNameValuePair("UserName", UserName));

				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "service.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");

				s = req.post(Utils.serverURL + "ValidateUserName", nameValuePairs, header);
				Log.i("Result-username", "***" + s + " " + requestType);

			} else if (requestType == REQUEST_TYPE_CREATE_ACCOUNT) {

				// Indexes match the order of the CREATE_ACCOUNT execute call in the create button
				// handler: API key, account name, country code, email, user name, password,
				// registration, first name, last name and IMEI.
				ApiKey = params[0];
				AccountName = params[1];
				CountryCode = params[2];
				Email = params[3];
				UserName = params[4];
				UserPassword = params[5];
				RegistrationNumber = params[6];
				PersonFirstName = params[7];
				PersonLastName = params[8];
				IMEI = params[9];

				HttpRequest req = new HttpRequest();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ApiKey", Apikey));
				nameValuePairs.add(new BasicNameValuePair("AccountName", AccountName));
				nameValuePairs.add(new BasicNameValuePair("CountryCode", CountryCode));
				nameValuePairs.add(new BasicNameValuePair("Email", Email));
				nameValuePairs.add(new BasicNameValuePair("UserName", UserName));
				nameValuePairs.add(new BasicNameValuePair("UserPassword", UserPassword));
				nameValuePairs.add(new BasicNameValuePair("RegistrationNumber", RegistrationNumber));
				nameValuePairs.add(new BasicNameValuePair("PersonFirstName", PersonFirstName));
				nameValuePairs.add(new BasicNameValuePair("PersonLastName", PersonLastName));
				nameValuePairs.add(new BasicNameValuePair("IMEI", IMEI));
				// The bookkeeper email is always sent as BookkeeperEmail, and a second pair,
				// bookkeeperEmail, is added in the branch below, so the form carries both names.
				nameValuePairs.add(new BasicNameValuePair("BookkeeperEmail", ""+ etxt_bookemail.getText().toString()));

				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "service.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");

				// With the bookkeeper box checked, the email is validated first and CreateAccount
				// is posted only if that reply contains "true"; otherwise s keeps the validation
				// reply, and onPostExecute handles it as a create-account result.
				if (chk_bookkeeper.isChecked()) {
					nameValuePairs.add(new BasicNameValuePair("bookkeeperEmail",""+ etxt_bookemail.getText().toString()));
					s = req.post(Utils.serverURL + "ValidateBookkeeperEmail",nameValuePairs, header);
					Log.i("Result-createaccount-checkbookkeeper", "***" + s+ " " + requestType);

					if (s.contains("true")) {
						s = req.post(Utils.serverURL + "CreateAccount",nameValuePairs, header);
					}
				} else {
					nameValuePairs.add(new BasicNameValuePair("bookkeeperEmail",""));

					s = req.post(Utils.serverURL + "CreateAccount",nameValuePairs, header);}
					
					Log.i("Result-createaccount", "***" + s + " " + requestType);

				}
			
			 else if (requestType == REQUEST_TYPE_CREATE_USER) {

				// Index 10 holds the license key of the found account; the other positions match
				// the create-account layout.
				ApiKey = params[0];
				AccountName = params[1];
				CountryCode = params[2];
				Email = params[3];
				UserName = params[4];
				UserPassword = params[5];
				RegistrationNumber = params[6];
				PersonFirstName = params[7];
				PersonLastName = params[8];
				IMEI = params[9];
				AccountLicenseKey = params[10];

				HttpRequest req = new HttpRequest();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ApiKey", Apikey));
				nameValuePairs.add(new BasicNameValuePair("AccountLicenseKey", AccountLicenseKey));
				nameValuePairs.add(new BasicNameValuePair("AccountName", AccountName));
				nameValuePairs.add(new BasicNameValuePair("CountryCode", CountryCode));
				nameValuePairs.add(new BasicNameValuePair("Email", Email));
				nameValuePairs.add(new BasicNameValuePair("UserName", UserName));
				nameValuePairs.add(new BasicNameValuePair("UserPassword", UserPassword));
				nameValuePairs.add(new BasicNameValuePair("RegistrationNumber", RegistrationNumber));
				// This request names the person fields FirstName and LastName, whereas the
				// create-account request uses PersonFirstName and PersonLastName.
				nameValuePairs.add(new BasicNameValuePair("FirstName", PersonFirstName));
				nameValuePairs.add(new BasicNameValuePair("LastName", PersonLastName));
				nameValuePairs.add(new BasicNameValuePair("IMEI", IMEI));

				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "service.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");

				s = req.post(Utils.serverURL + "AddNewUserToAccount", nameValuePairs, header);
				Log.i("Result-creatuser", "***" + s + " " + requestType);

			}

			else {
				s = "error";
			}
			return s;
		}

		@Override
		protected void onPreExecute() {
			// Any failure to show the dialog is only printed, which leaves dialog null; dismiss in
			// onPostExecute is wrapped in a try for the same reason.
			try {
				dialog = ProgressDialog.show(CreateAccount.this, "", "Please wait...", true);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null reply or one whose trimmed text starts with "error", including the "error"
			// that doInBackground returns for an unknown code, is reported as a connection
			// failure, and no flag or field changes.
			if ((result == null) || (result.trim().startsWith("error")))
				Toast.makeText(CreateAccount.this, "Error connecting server.", Toast.LENGTH_SHORT).show();
			else {
				if (requestType == REQUEST_TYPE_VALIDATE_VEHICLE) {
					// Validation replies are judged only by whether the text contains "false"; any
					// other reply counts as accepted.
					if (result.contains("false")) {

						etxt_vreg.setError("Please enter valid vehicleid");

					} else {
						uregNumber = true;
						registrationNumber = etxt_vreg.getText().toString().trim();

					}
				}

				else if (requestType == REQUEST_TYPE_VALIDATE_PASSWORD) {
					if (result.contains("false")) {
						etxt_password.setError("please enter valid password");
					} else {
						password = etxt_password.getText().toString().trim();

					}
				} else if (requestType == REQUEST_TYPE_VALIDATE_USEREMAIL) {
					if (result.contains("false")) {
						etxt_email.setError("Please enter valid Email");

					} else {
						uEmail = true;

					}

				}

				else if (requestType == REQUEST_TYPE_VALIDATE_IMEI) {
					// A reply without "false" sets uIMEI; a rejected IMEI shows no error.
					if (!result.contains("false")) {
						uIMEI = true;

					}
				}

				else if (requestType == REQUEST_TYPE_VALIDATE_USERNAME) {
					if (result.contains("false")) {
						etxt_username.setError("Please enter valid User Name");
					} else {
						uUserName = true;
						username = etxt_username.getText().toString().trim();

					}
				} else if (requestType == REQUEST_TYPE_GET_ACCOUNT) {
					// A reply containing "xsi:nil" means no account matched the license key, and
					// only an alert is shown, leaving the form unchanged.
					if (result.contains("xsi:nil")) {

						AlertDialog alertDialog = new AlertDialog.Builder(CreateAccount.this).create();
						alertDialog.setTitle("Account not found");
						alertDialog.setIcon(R.drawable.ic_launcher);
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						alertDialog.show();
					}

					else {

						String pattern1 = "<string xmlns=\"http://Autolog.Core.WebService\">";
						String pattern2 = "</string>";

						// The non-greedy group captures the text between the service string
						// element and its closing tag; for example a reply whose string element
						// holds "North Depot" sets accountname to "North Depot". Since "." does
						// not match line breaks, a value spread over lines is not matched, and if
						// nothing matches the form stays editable.
						Pattern pattern = Pattern.compile(pattern1 + "(.*?)" + pattern2);
						Matcher matcher = pattern.matcher(result);
						// Each match repeats the same updates, so with several matches the last
						// one sets the account name; the bookkeeper box is cleared and hidden
						// because a new user joins an account that already exists.
						while (matcher.find()) {
							System.out.println(matcher.group(1));

							accountname = matcher.group(1);
							etxt_accountname.setText(accountname);
							etxt_accountname.setEnabled(false);
							etxt_licensekey.setEnabled(false);
							btn_createaccount.setText("Create New User");
							btn_getaccount.setText("Find New Account");
							chk_bookkeeper.setChecked(false);
							chk_bookkeeper.setVisibility(View.INVISIBLE);
						}
					}

				}

				else if (requestType == REQUEST_TYPE_CREATE_ACCOUNT) {
					// These two checks are not exclusive. A reply containing "false" marks the
					// bookkeeper field when it is in use, and because it lacks "true", it also
					// reaches the alert below.
					if (result.contains("false") && chk_bookkeeper.isChecked()) {
						etxt_bookemail.setError("Please enter valid Email");
						etxt_bookemail.setText("");
						etxt_bookemail.requestFocus();
					}
					// username was stored by the user-name check and password by the password
					// field's focus listener, and both go back to the caller with RESULT_OK before
					// the screen closes.
					if (result.contains("true")) {

						Toast.makeText(ctx, "Account Created successfully", Toast.LENGTH_LONG).show();
						Intent returnIntent = new Intent();
						returnIntent.putExtra("intent_username", username);
						returnIntent.putExtra("intent_password", password);
						Log.i("new credential after create account", "" + username);
						setResult(RESULT_OK, returnIntent);

						finish();
					}

					else {
						// Any reply without "true" ends here, including a failed bookkeeper-email
						// check that never reached CreateAccount.
						AlertDialog alertDialog = new AlertDialog.Builder(CreateAccount.this).create();
						alertDialog.setTitle("Unable to create new user");
						alertDialog.setMessage("please contact Fleetbook  team  at support@company.example");
						alertDialog.setIcon(R.drawable.ic_launcher);
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						alertDialog.show();

					}

				} else if (requestType == REQUEST_TYPE_CREATE_USER) {
					// On success the same credentials as after account creation are returned with
					// RESULT_OK; any reply without "true" shows the failure alert and keeps the
					// screen open.
					if (result.contains("true")) {

						Toast.makeText(ctx, "User Created successfully", Toast.LENGTH_LONG).show();
						Intent returnIntent = new Intent();
						returnIntent.putExtra("intent_username", username);
						returnIntent.putExtra("intent_password", password);
						Log.i("new credential after create user", "" + username);
						setResult(RESULT_OK, returnIntent);
						finish();
					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(CreateAccount.this).create();
						alertDialog.setTitle("Unable to create new user");
						alertDialog.setMessage("please contact Fleetbook  team  at support@company.example");
						alertDialog.setIcon(R.drawable.ic_launcher);
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						alertDialog.show();
					}

				}

			}
		}
	}
}
