/*
 * Drives the account screen against the test server with a fresh device id: creating a new account
 * from Login and handing the username and password back, adding a user to an existing account
 * found by licence key, and having taken email, username and registration values flagged so
 * creation is refused. The screen checks fields as they lose focus and runs its requests in
 * background tasks behind progress dialogs, so the helpers leave fields the way a user does and
 * wait until no dialog is showing before asserting. Server lists are read from their end to get
 * the record just added.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnonia.stub.MileageServer;
import com.ralnonia.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CreateAccountTest extends AppTestBase {
	static final String NEW_IMEI = "358240059999990";
	private CreateAccount screen;

	@Before
	public void newPhone() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(NEW_IMEI);
	}

	/**
	 * setup() takes the activity through create, start and resume; settle then lets any request
	 * the screen sends on opening finish before the test goes on.
	 */
	private void open(Intent intent) {
		screen = Robolectric.buildActivity(CreateAccount.class, intent).setup().get();
		settle();
	}

	/** Waits until every request's progress dialog is gone. */
	private void settle() {
		// Dismissed dialogs stay in ShadowDialog's list, so only showing ones are counted;
		// checking the list's size instead would never become true.
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing())
					return false;
			return true;
		});
	}

	private EditText field(int id) {
		return (EditText) screen.findViewById(id);
	}

	/** Types into a field and leaves it, as a user moving on to the next field. */
	private EditText enter(int id, String text) {
		EditText f = field(id);
		// Requesting then clearing focus gives the field a focus-loss event, which is what the
		// screen's field check reacts to; settle then waits for that check's reply.
		f.requestFocus();
		f.setText(text);
		f.clearFocus();
		settle();
		return f;
	}

	private void enterUser(String email, String user, String registration) {
		enter(R.id.etxt_email, email);
		enter(R.id.etxt_username, user);
		enter(R.id.etxt_password, "secret9");
		enter(R.id.etxt_vreg, registration);
	}

	@Test
	public void createsAccountAndFillsLogin() {
		server.countries.put("FI", "Finland");
		Login login = Robolectric.setupActivity(Login.class);
		login.findViewById(R.id.txtcreateaccount).performClick();
		// The screen is opened for a result, so the Intent is read from the for-result queue once
		// the click has produced it.
		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(CreateAccount.class.getName(), started.intent.getComponent().getClassName());
		open(started.intent);

		field(R.id.etxt_country).performClick();
		ShadowAlertDialog countries = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The added country is expected fourth in the picker, written as its code followed by its
		// name in parentheses.
		assertEquals("FI (Finland)", countries.getItems()[3].toString());
		countries.clickOnItem(3);
		enter(R.id.etxt_accountname, "Nordlys Kurer");
		enterUser("nina@nordlys.example", "nina", "CD 98 765");
		screen.findViewById(R.id.btn_createaccount).performClick();
		// isFinishing turns true once the creation reply is accepted and the screen closes with
		// its result.
		waitFor(() -> screen.isFinishing());

		MileageServer.Account account = server.accounts.get(server.accounts.size() - 1);
		assertEquals("Nordlys Kurer", account.name);
		assertEquals("FI", account.countryCode);
		MileageServer.User user = server.users.get(server.users.size() - 1);
		assertEquals(account.id, user.accountId);
		assertEquals("secret9", user.password);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Passing the screen's result Intent back to Login checks that Login fills its user and
		// password fields from it.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals("nina", ((TextView) login.findViewById(R.id.edtUser)).getText().toString());
		assertEquals("secret9", ((TextView) login.findViewById(R.id.edtPwd)).getText().toString());
	}

	@Test
	public void addsUserToAccountFoundByLicenceKey() {
		open(new Intent(app, CreateAccount.class).putExtra("activity_id", 1));
		field(R.id.etxt_licensekey).setText("LK-7F3A-2C91-5D8E");
		screen.findViewById(R.id.btn_getaccount).performClick();
		settle();
		assertEquals("Fjordside Transport ApS", field(R.id.etxt_accountname).getText().toString());
		TextView create = (TextView) screen.findViewById(R.id.btn_createaccount);
		assertEquals("Create New User", create.getText().toString());
		enterUser("nina@fjordside.example", "nina", "CD 98 765");
		// Counted before the click so the check below proves adding a user made no new account.
		int accounts = server.accounts.size();
		create.performClick();
		waitFor(() -> screen.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(accounts, server.accounts.size());
		MileageServer.User user = server.users.get(server.users.size() - 1);
		assertEquals("nina", user.userName);
		assertEquals(1, user.accountId);
		assertEquals(NEW_IMEI, server.devices.get(server.devices.size() - 1).imei);
	}

	@Test
	public void takenFieldsGetErrorsAndBlockCreation() {
		open(new Intent(app, CreateAccount.class).putExtra("activity_id", 1));
		// Each taken value is flagged and keeps its error while the user moves on; the checks do not
		// call each other.
		EditText email = enter(R.id.etxt_email, "Jens@Fjordside.example"), user = enter(R.id.etxt_username, "JENS");
		assertNotNull(email.getError());
		assertNotNull(user.getError());
		enter(R.id.etxt_email, "nina@nordlys.example");
		enter(R.id.etxt_username, "nina");
		enter(R.id.etxt_password, "secret9");
		assertNotNull(enter(R.id.etxt_vreg, "AB 12 345").getError());
		screen.findViewById(R.id.btn_createaccount).performClick();
		// The toast must match exactly, trailing space included.
		assertEquals("validations failed! ", latestToast());
		// Still one account, so the refused click created nothing.
		assertEquals(1, server.accounts.size());
		assertFalse(screen.isFinishing());

		// A non-2xx answer (no such service path) gives HttpRequest's error text, which the screen
		// shows as a server error instead of taking it as acceptance.
		Utils.serverURL = Utils.serverURL.replace("Main.asmx", "Other.asmx");
		enter(R.id.etxt_username, "nina");
		// Re-entering the username reruns its check, now against the wrong service path, and the
		// toast carries the error text.
		assertEquals("Error connecting server.", latestToast());
	}
}
