/*
 * Tests TripHome. The first test waits until today's and this month's mileage lines match totals
 * computed from server routes and the vehicle, device and account name are loaded. It then checks
 * that the trip-type radio buttons write the preference and that destroying the screen removes its
 * repeating callback and GPS listener. The second test records a position on the server, presses
 * the car button and checks the map marker, camera target, snippet and info window time. A second
 * press clears the marker, and with no records a press only toasts.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ralnonia.stub.MileageServer;

import java.time.LocalDate;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TripHomeTest extends AppTestBase {

	/** The mileage line TripHome shows for the person's routes of today (or this month) on the stand-in. */
	static String mileage(MileageServer server, boolean month) {
		// The ISO day text serves both cases: its first seven characters are the year and month,
		// so a month match is a prefix test on the route's start time.
		String day = LocalDate.now().toString();
		double km = 0, kr = 0;
		for (MileageServer.Route r : server.routes)
			if (r.personId == 3 && r.startTime.startsWith(month ? day.substring(0, 7) : day)) {
				// Distance is held in meters, so dividing by 1000 gives km; 18400 adds 18.4 and
				// prints as 18.40.
				km += r.distance / 1000.0;
				kr += r.reimbursement;
			}
		// Locale.ROOT keeps a dot as the decimal mark whatever the default locale, so the text
		// compares with what the screen shows.
		return String.format(Locale.ROOT, "[%.2f km - %.2f kr] ", km, kr);
	}

	static String text(TripHome home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void showsMileageVehicleAccountAndDeviceAndStoresTripType() {
		storeUser();
		// AccountName is static and outlives earlier tests; clearing it lets the wait below tell
		// when this screen has loaded the name.
		TripHome.AccountName = "";
		server.accounts.get(0).name = "Lund & Søn Kørsel ApS";
		ActivityController<TripHome> controller = Robolectric.buildActivity(TripHome.class).setup();
		TripHome home = controller.get();
		waitFor(() -> text(home, R.id.txttodaydata).equals(mileage(server, false))
				&& text(home, R.id.txtmonthdata).equals(mileage(server, true))
				&& home.vehicleId == 1 && "1".equals(home.DeviceId) && !TripHome.AccountName.isEmpty());
		assertEquals("Lund & Søn Kørsel ApS", TripHome.AccountName);

		home.findViewById(R.id.rbt_PrivateTrip).performClick();
		assertEquals("Private", prefs().getString("", null));
		home.findViewById(R.id.rbt_BusinessTrip).performClick();
		assertEquals("Business", prefs().getString("", null));

		// Closed, the screen leaves neither its once-a-second tick nor its GPS listener behind.
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The screen itself is registered as the GPS listener while running, so its absence after
		// destroy shows it was removed.
		assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(home));
		controller.pause().stop().destroy();
		// No post of run may remain queued on hand once the screen is destroyed.
		assertFalse(home.hand.hasCallbacks(home.run));
		assertFalse(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(home));
	}

	@Test
	public void carButtonMarksLastPositionTogglesOffAndToastsWhenNoneKnown() {
		storeUser();
		// The record's third and fourth fields become the marker's longitude and latitude, as the
		// checks below show.
		server.record(IMEI + ",20261212153045,12.5785,55.7312,7,36,90,B");
		TripHome home = Robolectric.setupActivity(TripHome.class);
		waitFor(() -> home.vehicleId == 1);
		GoogleMap map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen")); // the record's UTC 15:30:45 is 16:30:45 there
		try {
			home.findViewById(R.id.btn_car).performClick();
			waitFor(() -> map.markers.size() == 1);
		} finally {
			// The default zone is restored in finally so later tests keep their zone even if the
			// wait fails.
			TimeZone.setDefault(zone);
		}
		Marker m = map.markers.get(0);
		assertEquals(55.7312, m.getPosition().latitude, 1e-9);
		assertEquals(12.5785, m.getPosition().longitude, 1e-9);
		// The camera is moved to the marker's position.
		assertEquals(55.7312, map.target.latitude, 1e-9);
		assertEquals("Last Location", m.getTitle());
		assertEquals("Time:2026-12-12T16:30:45", m.getSnippet());
		// The info window's contents view shows the same local time as the snippet.
		TextView time = (TextView) map.infoWindowAdapter.getInfoContents(m).findViewById(R.id.txt_time);
		assertEquals("2026-12-12T16:30:45", time.getText().toString());

		// A second press toggles the marker off.
		home.findViewById(R.id.btn_car).performClick();
		assertTrue(map.markers.isEmpty());

		// With no records the press finds no last position, so it adds no marker and only toasts.
		server.records.clear();
		home.findViewById(R.id.btn_car).performClick();
		waitFor(() -> "Last Location is not available".equals(latestToast()));
		assertTrue(map.markers.isEmpty());
	}
}
