/*
 * Activity that checks both name fields are non-blank, then posts them to the AddPerson service on
 * a background task while a progress dialog shows. It closes itself when the reply is not an error
 * and contains "true". Otherwise it shows a toast and stays open for another try.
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
import android.widget.EditText;
import android.widget.Toast;

import com.ralnonia.http.HttpRequest;
import com.ralnonia.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddPerson extends Activity {
	EditText edtFirstName, edtLastName;
	Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_person);

		edtFirstName = (EditText) findViewById(R.id.edt_firstname);
		edtLastName = (EditText) findViewById(R.id.edt_lastname);
		btnSave = (Button) findViewById(R.id.btn_save);

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String firstName = edtFirstName.getText().toString().trim();
				String lastName = edtLastName.getText().toString().trim();
				// Trimmed first, so a name of only spaces is rejected. Only the first empty field
				// is flagged.
				if (firstName.equals("")) {
					edtFirstName.setError("Please enter the first name");
				} else if (lastName.equals("")) {
					edtLastName.setError("Please enter the last name");
				} else {
					// doInBackground reads them by position: first name at index 0, last name at
					// index 1.
					new SavePerson().execute(new String[] { firstName, lastName });
				}
			}
		});
	}

	class SavePerson extends AsyncTask<String, Integer, String> {
		Dialog dialog;

		@Override
		protected String doInBackground(String... params) {
			HttpRequest req = new HttpRequest();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("firstName", params[0]));
			list.add(new BasicNameValuePair("lastName", params[1]));
			// No extra headers are needed; HttpRequest sets the form content type and the stored
			// session cookie itself.
			Hashtable<String, String> header = new Hashtable<String, String>();

			String result = req.post(Utils.serverURL + "AddPerson", list, header);
			Log.i("AddPerson", "**" + result);
			return result;
		}

		@Override
		protected void onPreExecute() {
			// An indeterminate dialog covers the screen until onPostExecute dismisses it.
			dialog = ProgressDialog.show(AddPerson.this, "",
					getString(R.string.msg_plswait), true);
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null)
				dialog.dismiss();

			// HttpRequest never returns null. Failures start with "error", and that check runs
			// first so an error text containing "true" does not count as success.
			if (!result.trim().startsWith("error")
					&& result.contains("true")) {
				finish();
			} else {
				Toast.makeText(AddPerson.this, "The person was not saved.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
