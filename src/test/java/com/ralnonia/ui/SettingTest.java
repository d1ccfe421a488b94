/*
 * Checks that the Setting screen stores each choice in the shared preferences and, where a server
 * field is named, sends it to the server's user settings. Five check boxes are clicked once each
 * and compared with their expected value. The trip type, Bluetooth car kit and bookkeeper email
 * choosers are then opened through open, which clicks both the pencil and the row and checks that
 * both show a dialog with the same title.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.EditText;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class SettingTest extends AppTestBase {

	private Setting screen;

	private String sent(String field) {
		// The read holds server's lock, since waitFor polls it while sends to the server may still
		// be under way.
		synchronized (server) {
			return server.users.get(0).settings.get(field);
		}
	}

	/** Opens a chooser by its pencil, then by its row: both open the same one. */
	private AlertDialog open(int pencil, int row) {
		screen.findViewById(pencil).performClick();
		// The pencil dialog's title is captured before the row click makes another dialog the
		// latest.
		CharSequence title = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
		screen.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void eachChoiceIsStoredAndSent() {
		storeUser();
		prefs().edit().putBoolean("pref_check_starup", false).commit(); // no trip type chosen yet
		login();
		// A single bonded device named Car Kit makes it item 0 of the Bluetooth chooser.
		BluetoothDevice kit = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(kit).setName("Car Kit");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(kit));
		screen = Robolectric.setupActivity(Setting.class);

		// box, preference, field sent (null: stored only), value after one click
		Object[][] boxes = { { R.id.ckbStartup, "pref_check_starup", "OnStartUp", true },
				{ R.id.ckbPower, "pref_check_powerplus5", "PowerPlus5Volt", true },
				{ R.id.ckbGPRS, "pref_check_gprs", "SendDataGPRS", false },
				{ R.id.ckbNFC, "pref_check_nfc", null, true }, { R.id.ckbGPS, "pref_check_gps", null, false } };
		for (Object[] box : boxes) {
			screen.findViewById((Integer) box[0]).performClick();
			// The default passed is the opposite of the expected value, so the check passes only
			// if the preference was actually written.
			assertEquals((String) box[1], box[3], prefs().getBoolean((String) box[1], !(Boolean) box[3]));
			// Boxes with a server field also wait until the sent text equals the Boolean's string,
			// "true" or "false".
			if (box[2] != null)
				waitFor(() -> box[3].toString().equals(sent((String) box[2])));
		}

		assertEquals("false", sent("PrivateIsDefault"));
		// Item 1 of the trip type chooser is Private, which turns PrivateIsDefault on the server
		// from false to true.
		shadowOf(open(R.id.editTripType, R.id.containerTripType)).clickOnItem(1);
		assertEquals("Private", prefs().getString("pref_triptype", null));
		waitFor(() -> "true".equals(sent("PrivateIsDefault")));

		shadowOf(open(R.id.editBluetooth, R.id.containerBluetooth)).clickOnItem(0);
		assertEquals("Car Kit", prefs().getString("AutologBluetooth", null));
		waitFor(() -> "Car Kit".equals(sent("BluetoothCarKit")));

		AlertDialog email = open(R.id.editbookemail, R.id.containerBookKeeperEmail);
		((EditText) shadowOf(email).getView()).setText("books@fjordside.example");
		email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the positive button's handling before the stored address is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("books@fjordside.example", prefs().getString("bookkeeper@ralnonia.example", null));
	}
}
