/*
 * Picks its message from the GPS provider's state at creation. The settings button opens the
 * system location settings, and both buttons close the activity.
 */
package com.ralnonia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks the user to switch GPS on when it is off (trip start) or off when it
 * is on (trip end). Started by the services with FLAG_ACTIVITY_NEW_TASK.
 */
public class DialogGps extends Activity implements View.OnClickListener {
	TextView txtMessage;
	Button btnSettings, btnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gps);

		txtMessage = (TextView) findViewById(R.id.txt_gps_message);
		btnSettings = (Button) findViewById(R.id.btn_gps_settings);
		btnClose = (Button) findViewById(R.id.btn_gps_close);
		btnSettings.setOnClickListener(this);
		btnClose.setOnClickListener(this);

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The state is read only once, in onCreate. The text does not change if the user toggles
		// GPS while the dialog is shown.
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			txtMessage.setText("The trip has ended. Please switch GPS off to save battery.");
		} else {
			txtMessage.setText("GPS is off. Please switch GPS on to log your trip.");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gps_settings:
			Intent intent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			// Finished right after launching settings, so the dialog is not waiting on the back
			// stack when the user returns.
			finish();
			break;

		case R.id.btn_gps_close:
			finish();
			break;
		}
	}
}
