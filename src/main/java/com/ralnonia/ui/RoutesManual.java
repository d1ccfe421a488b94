/*
 * Lets a user enter a route by hand and posts it to the web service. A Save click checks that each
 * of the six text fields is filled, then hands their trimmed texts and the private flag, in a
 * fixed order, to a SaveRoute task. The task posts them as form fields to AddManualRoute off the
 * main thread with a progress dialog up, and on the reply either closes the screen or shows a
 * toast.
 */
package com.ralnonia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnonia.http.HttpRequest;
import com.ralnonia.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** A route entered by hand. */
public class RoutesManual extends Activity {
	EditText edtDate, edtStartTime, edtEndTime, edtFrom, edtTo, edtDistance;
	CheckBox chkPrivate;
	Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routes_manual);

		edtDate = (EditText) findViewById(R.id.edt_date);
		edtStartTime = (EditText) findViewById(R.id.edt_starttime);
		edtEndTime = (EditText) findViewById(R.id.edt_endtime);
		edtFrom = (EditText) findViewById(R.id.edt_from);
		edtTo = (EditText) findViewById(R.id.edt_to);
		edtDistance = (EditText) findViewById(R.id.edt_distance);
		chkPrivate = (CheckBox) findViewById(R.id.chk_private);
		btnSave = (Button) findViewById(R.id.btn_save);

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in screen order and the click stops at the first blank one,
				// whitespace only counting as blank, so one click flags at most one field.
				EditText[] fields = { edtDate, edtStartTime, edtEndTime,
						edtFrom, edtTo, edtDistance };
				for (int i = 0; i < fields.length; i++) {
					if (fields[i].getText().toString().trim().equals("")) {
						fields[i].setError("Please fill in this field");
						return;
					}
				}
				// The array order is the contract with doInBackground, which reads params by index
				// 0 to 6; the checkbox goes as the string "true" or "false".
				new SaveRoute().execute(new String[] {
						edtDate.getText().toString().trim(),
						edtStartTime.getText().toString().trim(),
						edtEndTime.getText().toString().trim(),
						edtFrom.getText().toString().trim(),
						edtTo.getText().toString().trim(),
						edtDistance.getText().toString().trim(),
						String.valueOf(chkPrivate.isChecked()) });
			}
		});
	}

	/**
	 * dialog is set in onPreExecute and dismissed in onPostExecute, both on the main thread, while
	 * the post itself runs in doInBackground.
	 */
	class SaveRoute extends AsyncTask<String, Integer, String> {
		Dialog dialog;

		@Override
		protected String doInBackground(String... params) {
			HttpRequest req = new HttpRequest();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("date", params[0]));
			list.add(new BasicNameValuePair("startTime", params[1]));
			list.add(new BasicNameValuePair("endTime", params[2]));
			list.add(new BasicNameValuePair("fromAddress", params[3]));
			list.add(new BasicNameValuePair("toAddress", params[4]));
			list.add(new BasicNameValuePair("distance", params[5]));
			list.add(new BasicNameValuePair("isPrivate", params[6]));
			// Passed empty, so the request carries no extra headers.
			Hashtable<String, String> header = new Hashtable<String, String>();

			String result = req.post(Utils.serverURL + "AddManualRoute", list,
					header);
			Log.i("AddManualRoute", "**" + result);
			return result;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(RoutesManual.this, "",
					getString(R.string.msg_plswait), true);
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null)
				dialog.dismiss();

			// Counted as saved only when the trimmed reply does not begin with "error" and
			// contains "true" anywhere: a reply of "true" closes the screen, while "error: true"
			// or "false" keeps it open and shows the toast.
			if (!result.trim().startsWith("error")
					&& result.contains("true")) {
				finish();
			} else {
				Toast.makeText(RoutesManual.this, "The route was not saved.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
