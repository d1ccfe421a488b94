/*
 * Activity that takes a non-blank email and posts it to the ResetPassword service in the
 * background behind a progress dialog. It reports the outcome in a toast and stays open whatever
 * reply arrives.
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

public class Forgot_password extends Activity {
	EditText edtEmail;
	Button btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);

		edtEmail = (EditText) findViewById(R.id.edt_email);
		btnSend = (Button) findViewById(R.id.btn_send);

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = edtEmail.getText().toString().trim();
				// Only emptiness after trimming is checked; the address format is left to the
				// server.
				if (email.equals("")) {
					edtEmail.setError("Please enter your email");
				} else {
					new ResetPassword().execute(new String[] { email });
				}
			}
		});
	}

	class ResetPassword extends AsyncTask<String, Integer, String> {
		Dialog dialog;

		@Override
		protected String doInBackground(String... params) {
			HttpRequest req = new HttpRequest();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("email", params[0]));
			// An empty header table; HttpRequest adds the form content type and the stored cookies
			// itself.
			Hashtable<String, String> header = new Hashtable<String, String>();

			String result = req.post(Utils.serverURL + "ResetPassword", list,
					header);
			Log.i("ResetPassword", "**" + result);
			return result;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(Forgot_password.this, "",
					getString(R.string.msg_plswait), true);
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null)
				dialog.dismiss();

			// Order matters: the "error" prefix is tested first, then "true", then "false". A
			// reply containing both words therefore counts as success, and anything else is shown
			// as a connection error.
			if (result.trim().startsWith("error")) {
				Toast.makeText(Forgot_password.this,
						R.string.msg_err_connectingserver, Toast.LENGTH_SHORT).show();
			} else if (result.contains("true")) {
				Toast.makeText(Forgot_password.this,
						"A new password has been sent to your email.",
						Toast.LENGTH_LONG).show();
			} else if (result.contains("false")) {
				Toast.makeText(Forgot_password.this,
						"No user has this email. Nothing was sent.",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(Forgot_password.this,
						R.string.msg_err_connectingserver, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
