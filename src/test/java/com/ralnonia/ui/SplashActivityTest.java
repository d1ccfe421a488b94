/*
 * Checks where SplashActivity leads: it starts the BTDetectSrv service and records the device
 * IMEI. After its delay it opens Login when no user is stored, or TripHome when one is.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralnonia.bean.DeviceDataDTO;
import com.ralnonia.service.BTDetectSrv;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

	private Intent nextActivity(SplashActivity splash) {
		// Three seconds of main-looper time let the splash's delayed start of the next screen run
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void startsWatcherStoresImeiAndOpensLoginWithoutUser() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(BTDetectSrv.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(IMEI, DeviceDataDTO.Device_IMEI);
		assertEquals(Login.class.getName(), nextActivity(splash).getComponent().getClassName());
	}

	@Test
	public void opensTripHomeWhenUserIsStored() {
		storeUser();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(TripHome.class.getName(), nextActivity(splash).getComponent().getClassName());
	}
}
