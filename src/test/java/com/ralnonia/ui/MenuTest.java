/*
 * Checks the quick-action menu that every screen listed in SCREENS shares. For each screen it
 * picks every row by index and expects the matching OPENS activity. It then picks the logout row,
 * which must finish the screen, open Login, blank the stored credentials, clear four feature flags
 * and close the server session. A second test checks that the settings row is refused, with a
 * toast and no started activity, when the phone is not the tracking device or the network is off.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ralnonia.http.HttpRequest;
import com.ralnonia.util.Utils;

import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends AppTestBase {

	/** Every screen with a quick-action menu, and its menu button. */
	private static final Object[][] SCREENS = { { TripHome.class, R.id.imageView_menu },
			{ PassengerList.class, R.id.imgMenu }, { Routes.class, R.id.imgTitle }, { RoutesToday.class, R.id.imgTitle },
			{ RoutesMonth.class, R.id.imgTitle }, { Setting.class, R.id.imgTitle } };
	/** The screens the menu rows open, in row order; the last row logs out. */
	private static final Class<?>[] OPENS = { Routes.class, ReportSend.class, VehicleMaintenance.class, Setting.class,
			About.class };
	/**
	 * SETTINGS_ROW 3 is the row that opens Setting in OPENS, and LOGOUT_ROW 5 is one past the last
	 * OPENS index.
	 */
	private static final int SETTINGS_ROW = 3, LOGOUT_ROW = 5;

	@SuppressWarnings("unchecked")
	private Activity open(Object[] screen) {
		Activity activity = Robolectric.setupActivity((Class<? extends Activity>) screen[0]);
		// Drains every activity the screen started while it was set up, so the next
		// nextStartedActivity call sees only what a menu row opens.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		return activity;
	}

	@Test
	public void eachItemOpensItsScreenAndLogoutEndsTheSession() {
		for (Object[] screen : SCREENS) {
			String name = ((Class<?>) screen[0]).getSimpleName();
			// The user is stored and logged in again on each pass because the previous pass ended
			// by logging out.
			storeUser();
			prefs().edit().putBoolean("pref_check_starup", true).putBoolean("pref_check_powerplus5", true)
					.putBoolean("pref_check_nfc", true).putBoolean("pref_check_gprs", true).commit();
			login();
			Activity activity = open(screen);
			View menu = activity.findViewById((Integer) screen[1]);
			for (int row = 0; row < OPENS.length; row++) {
				pickMenuItem(menu, row);
				assertEquals(name + " row " + row, OPENS[row].getName(), nextStartedActivity());
			}

			pickMenuItem(menu, LOGOUT_ROW);
			waitFor(activity::isFinishing);
			assertEquals(name, Login.class.getName(), nextStartedActivity());
			assertEquals(name, "", prefs().getString("pref_username", null));
			assertEquals(name, "", prefs().getString("pref_pwd", null));
			// Each flag is read with default true, so a flag that was removed instead of set to
			// false would also fail.
			for (String key : new String[] { "pref_check_starup", "pref_check_powerplus5", "pref_check_nfc", "pref_check_gprs" })
				assertFalse(name + " " + key, prefs().getBoolean(key, true));
			// Calls the server directly after logout, and an answer starting with "error" shows
			// the session is gone.
			String after = new HttpRequest().post(Utils.serverURL + "GetDriver", null, new Hashtable<String, String>());
			assertTrue(name + " session still open", after.startsWith("error"));
		}
	}

	@Test
	public void settingsRefusedWithoutTrackingPhoneOrNetwork() {
		storeUser();
		login();
		for (Object[] screen : SCREENS) {
			String name = ((Class<?>) screen[0]).getSimpleName();
			// The network and the tracking flag are reset at the top of each pass because the pass
			// before ended with the network off.
			network(true);
			prefs().edit().putString("pref_is_tracking_device", "false").commit();
			View menu = open(screen).findViewById((Integer) screen[1]);

			pickMenuItem(menu, SETTINGS_ROW);
			assertEquals(name, app.getString(R.string.msg_settingAccountTracker), latestToast());
			assertNull(name, nextStartedActivity());

			prefs().edit().putString("pref_is_tracking_device", "true").commit();
			network(false);
			pickMenuItem(menu, SETTINGS_ROW);
			assertEquals(name, app.getString(R.string.msg_err_connectinginternet), latestToast());
			assertNull(name, nextStartedActivity());
		}
	}
}
