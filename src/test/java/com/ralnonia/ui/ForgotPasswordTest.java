/*
 * Opens the reset screen from Login and checks that an empty email is flagged on the field, an
 * unknown email gives a toast and sends no request to the test server, and a known one gives a
 * toast and exactly one recorded reset request.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTestBase {

	@Test
	public void sendsResetOnlyForKnownEmail() {
		Robolectric.setupActivity(Login.class).findViewById(R.id.txtforgotpswd).performClick();
		assertEquals(Forgot_password.class.getName(), nextStartedActivity());
		Forgot_password screen = Robolectric.setupActivity(Forgot_password.class);
		EditText email = (EditText) screen.findViewById(R.id.edt_email);

		screen.findViewById(R.id.btn_send).performClick();
		assertNotNull(email.getError());

		email.setText("nobody@fjordside.example");
		screen.findViewById(R.id.btn_send).performClick();
		// The toast count is cumulative, so waiting for 1 here and 2 below waits for each reply in
		// turn.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("No user has this email. Nothing was sent.", latestToast());
		// resetRequests stays empty, showing the unknown email never reached the reset call.
		assertTrue(server.resetRequests.isEmpty());

		email.setText("jens@fjordside.example");
		screen.findViewById(R.id.btn_send).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("A new password has been sent to your email.", latestToast());
		assertEquals(Arrays.asList("jens@fjordside.example"), server.resetRequests);
	}
}
