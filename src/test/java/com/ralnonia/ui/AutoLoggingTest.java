/*
 * Exercises the automatic logging paths: a boot broadcast starting the Bluetooth watcher, which
 * starts AutologLocationService when the stored car kit connects and stops it on disconnect; a
 * power-connected broadcast starting Service_PowerUp, which starts logging once the GPS speed
 * exceeds 5 km/h; and the GPS prompt on logging start and end. Broadcasts are delivered by idling
 * the main looper, and started or stopped services are read one at a time from the application's
 * queues, so each read consumes the entry it checks. Preferences set per test decide which path is
 * enabled and which one owns a running logging.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.ralnonia.service.AutologLocationService;
import com.ralnonia.service.BTDetectSrv;
import com.ralnonia.service.Service_PowerUp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

public class AutoLoggingTest extends AppTestBase {

	/**
	 * Device name the tests store under AutologBluetooth and then connect with.
	 */
	private static final String KIT = "Car Kit";

	/**
	 * Idling the main looper after sending delivers the broadcast to registered receivers before
	 * the next assertion runs.
	 */
	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent bluetooth(String action, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
	}

	/**
	 * Returns null when no further service start is queued, which the tests use to assert that
	 * nothing started.
	 */
	private String startedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private String stoppedService() {
		Intent intent = shadowOf(app).getNextStoppedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Switches the GPS provider and gives it a fix at that speed (m/s). */
	private void gps(boolean on, float speed) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.68);
		fix.setLongitude(12.59);
		fix.setSpeed(speed);
		fix.setTime(System.currentTimeMillis());
		// The location is only placed as the provider's last known one, which is where GPSTracker
		// reads it.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Starts Service_PowerUp and waits until its first speed check has run. */
	private ServiceController<Service_PowerUp> powerUp(String kmh) {
		ServiceController<Service_PowerUp> power = Robolectric.buildService(Service_PowerUp.class).create().startCommand(0, 1);
		// Service_PowerUp logs its speed in whole km/h under this tag, so waiting for the exact
		// text means its check has run with the location set by gps; 1.5 m/s times 3.6 is 5.4 and
		// logs "5".
		waitFor(() -> ShadowLog.getLogsForTag("Service_PowerUp speed").stream().anyMatch(l -> kmh.equals(l.msg)));
		return power;
	}

	@Test
	public void bootWatcherStartsLoggingWhenTheCarKitConnectsAndStopsItOnDisconnect() {
		prefs().edit().putBoolean("pref_check_starup", false).putString("AutologBluetooth", KIT).commit();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Null here shows the boot receiver started nothing while pref_check_starup was false.
		assertNull(startedService());
		prefs().edit().putBoolean("pref_check_starup", true).commit();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(BTDetectSrv.class.getName(), startedService());

		// The boot receiver only queued a start, so the watcher is created and started here before
		// the connect broadcasts reach it.
		Robolectric.buildService(BTDetectSrv.class).create().startCommand(0, 1);
		broadcast(bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, "Headset"));
		broadcast(bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, null)); // a device with no name
		assertNull(startedService());
		broadcast(bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, KIT + " ")); // stored trimmed
		assertEquals(AutologLocationService.class.getName(), startedService());
		// BTConnectStartService records that Bluetooth started the logging, which
		// loggingIsStoppedOnlyByWhatStartedIt relies on.
		assertTrue(prefs().getBoolean("BTConnectStartService", false));

		// The disconnect path checks the running services list, so logging is marked running here
		// for the disconnect to have something to stop.
		setRunningServices(AutologLocationService.class);
		broadcast(bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, null));
		assertNull(stoppedService());
		broadcast(bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, KIT + " "));
		assertEquals(AutologLocationService.class.getName(), stoppedService());
	}

	@Test
	public void powerWatcherStartsLoggingAboveFiveKmhAndPowerLossStopsIt() {
		broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertNull("started with the 5 V switch off", startedService());
		prefs().edit().putBoolean("pref_check_powerplus5", true).commit();
		broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals(Service_PowerUp.class.getName(), startedService());

		gps(true, 1.5f); // 5.4 km/h, counted as 5
		ServiceController<Service_PowerUp> slow = powerUp("5");
		assertNull(startedService());
		slow.destroy();
		// Drains the stop queued by destroying the slow service, so later stoppedService reads see
		// only newer stops.
		stoppedService();

		// 1.7 m/s times 3.6 is 6.12 km/h, logged as "6" and above the 5 km/h threshold.
		gps(true, 1.7f); // 6.1 km/h
		ServiceController<Service_PowerUp> power = powerUp("6");
		assertEquals(AutologLocationService.class.getName(), startedService());
		assertTrue(prefs().getBoolean("PowerStartService", false));

		// Power loss stops Service_PowerUp, and destroying it then stops the logging it started,
		// since PowerStartService is set.
		broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertEquals(Service_PowerUp.class.getName(), stoppedService());
		power.destroy();
		assertEquals(AutologLocationService.class.getName(), stoppedService());
	}

	@Test
	public void loggingIsStoppedOnlyByWhatStartedIt() {
		// Logging is marked running and owned by power, so a disconnect of the stored kit must
		// leave it alone.
		setRunningServices(AutologLocationService.class);
		prefs().edit().putBoolean("pref_check_starup", true).putString("AutologBluetooth", KIT)
				.putBoolean("PowerStartService", true).commit();
		Robolectric.buildService(BTDetectSrv.class).create().startCommand(0, 1);
		broadcast(bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, KIT));
		assertNull("Bluetooth stopped a power-started logging", stoppedService());

		// Ownership moves to Bluetooth, so starting and destroying Service_PowerUp must not stop
		// the logging.
		prefs().edit().putBoolean("PowerStartService", false).putBoolean("BTConnectStartService", true).commit();
		Robolectric.buildService(Service_PowerUp.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
		assertNull("power stopped a Bluetooth-started logging", stoppedService());
	}

	@Test
	public void gpsPromptOnLoggingStartWithGpsOffAndEndWithGpsOn() {
		// With GPS off and pref_check_gps unset, starting and ending logging must open no prompt.
		gps(false, 0);
		Robolectric.buildService(AutologLocationService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
		assertNull("prompt with the GPS switch off", nextStartedActivity());

		prefs().edit().putBoolean("pref_check_gps", true).commit();
		ServiceController<AutologLocationService> logging = Robolectric.buildService(AutologLocationService.class)
				.create().startCommand(0, 1);
		assertEquals(DialogGps.class.getName(), nextStartedActivity());
		// The started Intent is only recorded, so the prompt activity is set up here to click its
		// settings button.
		DialogGps dialog = Robolectric.setupActivity(DialogGps.class);
		dialog.findViewById(R.id.btn_gps_settings).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// GPS is switched on before destroy so the end-of-logging prompt is tested under the
		// GPS-on case.
		gps(true, 0);
		logging.destroy();
		assertEquals(DialogGps.class.getName(), nextStartedActivity());
	}
}
