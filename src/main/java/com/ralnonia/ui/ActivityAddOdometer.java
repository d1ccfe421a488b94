/*
 * Collects a date and an odometer reading, then posts them to the server's
 * CreateVehicleMaintenance endpoint on a background task and closes the screen when the reply is
 * not an error. A date-picker dialog fragment writes the chosen day back into the date field as
 * zero-padded year-month-day text. On save, the current clock time is appended, and the typed
 * values are copied into fields that the task reads through its parameter array.
 */
package com.ralnonia.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnonia.http.HttpRequest;
import com.ralnonia.util.Constants;
import com.ralnonia.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "ValidFragment", "ValidFragment" })
public class ActivityAddOdometer extends FragmentActivity {
	private Button btn_save;
	private EditText edittext_date, edittext_kmstand;
	private String date, kmstand;

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenanceadd);
		btn_save = (Button) findViewById(R.id.save_btn);

		edittext_date = (EditText) findViewById(R.id.edittext_date);
		edittext_kmstand = (EditText) findViewById(R.id.edittext_kmstand);

		btn_save.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				
				Calendar cal = Calendar.getInstance();
				cal.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				// The sent date is the field text plus "T" plus the current time. For example, a
				// field holding Y-03-07 at 14:05:09 becomes Y-03-07T14:05:09.
				date = edittext_date.getText().toString().trim()+"T"+sdf.format(cal.getTime());
				Log.i("date", date);
				kmstand = edittext_kmstand.getText().toString().trim();

				// The check uses the raw field rather than date, because date always holds at
				// least "T" and the time, so its length is never zero.
				if (edittext_date.getText().toString().trim().length() > 0 && kmstand.length() > 0) {
					saveData();
				} else {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
							ActivityAddOdometer.this);
					alertBuilder.setTitle("Invalid Data");
					alertBuilder.setMessage("Please, Enter valid data");
					alertBuilder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					alertBuilder.create().show();
				}

			}
		});
	}

	public void done() {
		finish();
	}

	private void saveData() {
		// The array is read by position: params[1] is the date and params[2] the reading. The
		// first element is not read.
		new ServiceHelper(Constants.REQUEST_TYPE_SET_ODOMETER).execute(new String[] { "SetOdometer", date, kmstand });
	}

	// Static so the framework can recreate it. It casts its host to ActivityAddOdometer, so it
	// only works when shown from this activity.
	public static class SelectDateFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar calendar = Calendar.getInstance();
			int yy = calendar.get(Calendar.YEAR);
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(getActivity(), this, yy, mm, dd);
		}

		@Override
		public void onDateSet(DatePicker view, int yy, int mm, int dd) {

			((ActivityAddOdometer) getActivity()).populateSetDate(yy, mm + 1, dd);
		}

	}

	public void selectDate(View view) {

		DialogFragment newFragment = new SelectDateFragment();
		newFragment.show(getSupportFragmentManager(), "DatePicker");

	}

	public void populateSetDate(int year, int month, int day) {
		// Month and day are padded independently. For example, (Y, 3, 7) gives "Y-03-07", while
		// (Y, 11, 7) gives "Y-11-07".
		if (month < 10) {
			edittext_date.setText(year + "-0" + month + "-" + (day < 10 ? "0" : "") + day);
		} else {
			edittext_date.setText(year + "-" + month + "-" + (day < 10 ? "0" : "") + day);
		}
	}

	// Each instance does one request of the given type. doInBackground builds the form and posts
	// it, and onPostExecute turns the reply into a toast or closes the screen.
	class ServiceHelper extends AsyncTask<String, Integer, String> {

		Dialog dialog;
		DataOutputStream dataOutputStream = null;
		DataInputStream dataInputStream = null;
		String[] data;
		int requestType;

		public ServiceHelper(int requestType) {
			this.requestType = requestType;
		}

		@Override
		protected String doInBackground(String... params) {
			String date = params[1];
			String kMSTand = params[2];
			HttpRequest req = new HttpRequest();
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			list.add(new BasicNameValuePair("userInputKm", kMSTand));
			list.add(new BasicNameValuePair("date", date));

			Hashtable<String, String> header = new Hashtable<String, String>();

			header.put("Host", "service.example");
			header.put("Content-Type", "application/x-www-form-urlencoded");

			header.put("POST",
					"/Example.Core.WebService/Main.asmx/Login HTTP/1.1");
			String result = "";
			// Only the set-odometer type posts anything. Any other type returns the empty string,
			// which onPostExecute neither treats as an error nor acts on.
			if (requestType == Constants.REQUEST_TYPE_SET_ODOMETER) {
				result = req.post(Utils.serverURL + "CreateVehicleMaintenance",
						list, header);
				Log.i("ODOMETER-SET", "**" + result);
			}
			Log.i("Result", "***" + result);
			return result;
		}

		@Override
		protected void onPreExecute() {

			// If the progress dialog cannot be shown, the exception is logged and dialog stays
			// null. The dismiss in onPostExecute is guarded by its own catch.
			try {
				dialog = ProgressDialog.show(ActivityAddOdometer.this, "",
						"Please wait...", true);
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
			// A reply starting with "error", after trimming, only shows a toast and keeps the
			// screen open so the user can retry. Any other reply for this type finishes the
			// activity.
			if (result.trim().startsWith("error")) {
				Toast.makeText(ActivityAddOdometer.this, "error",
						Toast.LENGTH_SHORT).show();
			} else {
				if (requestType == Constants.REQUEST_TYPE_SET_ODOMETER) {
					
					done();
				}
			}
		}
	}

}
