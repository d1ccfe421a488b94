/*
 * Tests trip recording by the location service and how TripHome follows it. fix places a GPS
 * last-known location in the shadow LocationManager. The service turns fixes into comma-separated
 * records, which it sends to the stub server under the test IMEI, or stores in the local database
 * when the network is off. The tests start and stop the service through TripHome or directly, read
 * each record's type letter, and check the route the server builds. They advance the main looper
 * so TripHome can poll for route calculation before it refreshes today's mileage.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ralnonia.bean.GetSattelite;
import com.ralnonia.database.DatabaseHandler;
import com.ralnonia.service.AutologLocationService;
import com.ralnonia.stub.MileageServer;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class RecordTripTest extends AppTestBase {

	/** The current fix: 10 m/s, heading 90, 7 satellites. */
	private void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(10);
		l.setBearing(90);
		Bundle extras = new Bundle();
		// The satellite count travels as the "satellites" extra, and records show it as 7.
		extras.putInt("satellites", 7);
		l.setExtras(extras);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider must be enabled; with GPS and network both disabled, the last test expects
		// a toast and no record.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private ServiceController<AutologLocationService> startService(Intent intent) {
		// create followed by startCommand runs onCreate and then onStartCommand with flags 0 and
		// start id 1.
		return Robolectric.buildService(AutologLocationService.class, intent).create().startCommand(0, 1);
	}

	private List<String> records() {
		List<String> l = server.records.get(IMEI);
		// The server keeps no list for the IMEI until the first record arrives, so null counts as
		// no records.
		return l == null ? Collections.<String>emptyList() : l;
	}

	private int storedRows() {
		Cursor c = new DatabaseHandler(app).getRecord();
		int rows = c.getCount();
		c.close();
		return rows;
	}

	private static String type(String record) {
		// Index 7 is the eighth field, the type letter, for example B in
		// "IMEI,time,12.5785,55.7312,7,36,90,B".
		return record.split(",")[7];
	}

	@Test
	public void startStopSendsRecordsThenTripHomeRefreshesMileage() {
		storeUser();
		fix(55.7312, 12.5785);
		TripHome home = Robolectric.setupActivity(TripHome.class);
		// Waits for the device id, and for the mileage text to start with "[" once loaded, so the
		// clicks below act on a ready screen.
		waitFor(() -> "1".equals(home.DeviceId) && TripHomeTest.text(home, R.id.txttodaydata).startsWith("["));
		home.findViewById(R.id.rbt_PrivateTrip).performClick();
		home.findViewById(R.id.btn_startend_trip).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AutologLocationService.class.getName(), started.getComponent().getClassName());
		ServiceController<AutologLocationService> service = startService(started);
		// Marks the service as running from here on, matching the start just made.
		setRunningServices(AutologLocationService.class);
		waitFor(() -> records().size() == 1);
		fix(55.6786, 12.5911);
		waitFor(() -> records().size() == 2); // the next tick, 7 s later

		int routes = server.routes.size();
		home.findViewById(R.id.btn_startend_trip).performClick();
		// The second click must stop the same service. destroy and the cleared running list then
		// match that stop.
		assertEquals(AutologLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		setRunningServices();
		waitFor(() -> server.routes.size() == routes + 1);
		// Record 1, sent while the private trip ran, carries P, and the stop record carries S.
		assertEquals("P", type(records().get(1)));
		assertEquals("S", type(records().get(2)));
		MileageServer.Route route = server.routes.get(routes);
		assertEquals(5902, route.distance);
		assertTrue(route.isPrivate);

		String expected = TripHomeTest.mileage(server, false);
		// The mileage text must not show the new route yet, so it is the refresh below that
		// updates it.
		assertFalse(expected.equals(TripHomeTest.text(home, R.id.txttodaydata)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // asks IsRouteCalculationInProgress
		waitFor(() -> "true".equals(home.IsRouteCalculationInProgress));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // then refreshes the mileage
		waitFor(() -> expected.equals(TripHomeTest.text(home, R.id.txttodaydata)));
	}

	@Test
	public void tripHomeRefreshesMileageWhenTheRouteIsDoneBeforeTheFirstCheck() {
		storeUser();
		TripHome home = Robolectric.setupActivity(TripHome.class);
		waitFor(() -> "1".equals(home.DeviceId) && TripHomeTest.text(home, R.id.txttodaydata).startsWith("["));
		home.findViewById(R.id.btn_startend_trip).performClick();
		setRunningServices(AutologLocationService.class);
		// Uses a UTC timestamp in the pattern yyyyMMddHHmmss, one minute back, so the route ends
		// before the stop click.
		String minuteAgo = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now(ZoneOffset.UTC).minusMinutes(1));
		server.record(IMEI + "," + minuteAgo + ",12.5785,55.7312,7,36,90,B"); // its end lies before the stop,
		server.record(IMEI + "," + minuteAgo + ",12.5911,55.6786,7,36,90,S"); // so it is never in progress
		home.findViewById(R.id.btn_startend_trip).performClick();
		setRunningServices();
		String expected = TripHomeTest.mileage(server, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> expected.equals(TripHomeTest.text(home, R.id.txttodaydata)));
	}

	@Test
	public void offlineRecordsAreStoredThenSentAndClearedWhenTripHomeStartsOnline() {
		storeUser();
		fix(55.7312, 12.5785);
		network(false);
		// With the network off, the service keeps records in the local database instead of sending
		// them.
		ServiceController<AutologLocationService> service = startService(new Intent(app, AutologLocationService.class));
		waitFor(() -> storedRows() == 1);
		service.destroy();
		// Destroying the service writes the stop record, which makes two rows.
		assertEquals(2, storedRows());
		Robolectric.setupActivity(TripHome.class);
		// TripHome started offline leaves the rows in place and sends nothing.
		assertEquals(2, storedRows());
		assertNull(server.records.get(IMEI));

		network(true);
		Robolectric.setupActivity(TripHome.class);
		// Online, TripHome empties the table at once, while the upload is awaited; the start
		// record B arrives before the stop record S.
		assertEquals(0, storedRows());
		waitFor(() -> records().size() == 2);
		assertEquals("B", type(records().get(0)));
		assertEquals("S", type(records().get(1)));
	}

	@Test
	public void recordCarriesTheFixAndNoProviderGivesNoRecord() {
		// Set to 0 before the run, yet the record still shows 7 satellites, taken from the fix
		// extras.
		GetSattelite.sat = 0;
		fix(55.7312, 12.5785);
		ServiceController<AutologLocationService> service = startService(new Intent(app, AutologLocationService.class));
		waitFor(() -> records().size() == 1);
		assertEquals(IMEI, records().get(0).split(",", 2)[0]);
		// split with limit 3 keeps everything after the second comma: longitude before latitude, 7
		// satellites, 36 (the fix's 10 m/s in km/h), bearing 90 and the start type B.
		assertEquals("12.5785,55.7312,7,36,90,B", records().get(0).split(",", 3)[2]);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()); // asks for a current fix
		service.destroy();
		waitFor(() -> records().size() == 2);
		// Delivering a fix after destroy lets any pending single-fix request fire, and no listener
		// may remain registered afterwards.
		shadowOf(lm).simulateLocation(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()); // one fix each, none left

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		service = startService(new Intent(app, AutologLocationService.class));
		waitFor(() -> "Please turn on GPS".equals(latestToast()));
		// With no provider, the turn-on-GPS toast shows and the count stays at the two earlier
		// records.
		assertEquals(2, records().size());
		service.destroy();
	}
}
