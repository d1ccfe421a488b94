/*
 * Drives the login screen under Robolectric against the stub mileage server from the shared test
 * base. Each test enters credentials through logIn, which builds a fresh Login activity and clicks
 * the login button. The test then checks the toast shown, the next started activity and the shared
 * preferences the login writes. Results that depend on the server's reply arrive asynchronously
 * and are awaited with waitFor, while the input checks are asserted at once.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.ralnonia.stub.MileageServer;
import com.ralnonia.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	private Login login;

	/**
	 * Sets up a new activity on every call, so the field login always points at the screen of the
	 * latest attempt.
	 */
	private void logIn(String user, String password) {
		login = Robolectric.setupActivity(Login.class);
		((EditText) login.findViewById(R.id.edtUser)).setText(user);
		((EditText) login.findViewById(R.id.edtPwd)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	/**
	 * Polls until some toast exists and returns it, so callers must reset toasts first when an
	 * earlier one could still be the latest.
	 */
	private String waitForToast() {
		waitFor(() -> latestToast() != null);
		return latestToast();
	}

	@Test
	public void logsInAndStoresUserSettingsAndDriver() {
		// The first stub user's server-side settings are what the login copies into preferences,
		// each under its own key. For example, SendDataGPRS "false" becomes pref_check_gprs false,
		// which is read with default true so that a missing key also fails.
		MileageServer.User u = server.users.get(0);
		u.settings.put("OnStartUp", "true");
		u.settings.put("BluetoothCarKit", "Car kit 7");
		u.settings.put("PowerPlus5Volt", "true");
		u.settings.put("SendDataGPRS", "false");
		u.settings.put("PrivateIsDefault", "true");
		logIn(USER, PASSWORD);
		waitFor(() -> login.isFinishing());
		assertEquals(TripHome.class.getName(), nextStartedActivity());
		assertEquals(USER, prefs().getString("pref_username", null));
		assertEquals(PASSWORD, prefs().getString("pref_pwd", null));
		assertTrue(prefs().getString("pref_is_tracking_device", "").contains("true"));
		assertTrue(prefs().getBoolean("pref_check_starup", false));
		assertTrue(prefs().getBoolean("pref_check_powerplus5", false));
		assertFalse(prefs().getBoolean("pref_check_gprs", true));
		// PrivateIsDefault "true" appears as the trip type string "Private" rather than as a
		// boolean.
		assertEquals("Private", prefs().getString("pref_triptype", null));
		assertEquals("Car kit 7", prefs().getString("AutologBluetooth", null));
		assertEquals(3, prefs().getInt("id", 0));
		assertEquals("Jens", prefs().getString("first_name", null));
		assertEquals("Madsen", prefs().getString("last_name", null));
	}

	@Test
	public void refusesEmptyFieldsAndWrongPassword() {
		// The empty-field toasts are asserted without waiting, so these refusals happen before any
		// request is sent.
		logIn("", PASSWORD);
		assertEquals(login.getString(R.string.msg_enterusername), latestToast());
		logIn(USER, "");
		assertEquals(login.getString(R.string.msg_enterpassword), latestToast());
		logIn(USER, "wrong");
		// Only the wrong password reaches the server, so its toast is awaited and nothing may be
		// stored.
		waitFor(() -> login.getString(R.string.msg_invalidcredentials).equals(latestToast()));
		assertFalse(login.isFinishing());
		assertNull(nextStartedActivity());
		assertNull(prefs().getString("pref_username", null));
	}

	@Test
	public void otherPhoneLogsInWithoutStoringSettings() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240059999990");
		logIn(USER, PASSWORD);
		waitFor(() -> login.isFinishing());
		assertEquals(TripHome.class.getName(), nextStartedActivity());
		assertTrue(prefs().getString("pref_is_tracking_device", "").contains("false"));
		assertFalse(prefs().contains("pref_check_starup"));
		assertFalse(prefs().contains("pref_triptype"));
		assertEquals(3, prefs().getInt("id", 0));
	}

	@Test
	public void userWithoutAppRightOrUnreachableServerGetsServerErrorToast() {
		// A user without the MobileApp right is refused with the same toast as a server error.
		server.users.get(0).rights.clear();
		logIn(USER, PASSWORD);
		String serverError = login.getString(R.string.msg_err_connectingserver);
		assertEquals(serverError, waitForToast());
		assertNull(nextStartedActivity());
		// An unreachable server.
		ShadowToast.reset();
		// Nothing is expected to answer on port 1 of the loopback address, so the request fails
		// and must give the same server-error toast.
		Utils.serverURL = "http://127.0.0.1:1/Main.asmx/";
		logIn(USER, PASSWORD);
		assertEquals(serverError, waitForToast());
		assertFalse(login.isFinishing());
	}
}
