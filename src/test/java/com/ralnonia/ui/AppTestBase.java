package com.ralnonia.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.ralnonia.stub.MileageServer;
import com.ralnonia.tcp.SendtoServer;
import com.ralnonia.util.Utils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the web-service stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String USER = "jens", PASSWORD = "drive2024", IMEI = "358240051111110";
	protected MileageServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = MileageServer.start(0, 0);
		Utils.serverURL = "http://127.0.0.1:" + server.httpPort() + "/Main.asmx/";
		SendtoServer.port = server.tcpPort();
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Stores the logged-in user as Login does. */
	protected void storeUser() {
		prefs().edit().putString("pref_username", USER).putString("pref_pwd", PASSWORD)
				.putString("device_imei", IMEI).putString("pref_is_tracking_device", "true").putInt("id", 3).commit();
	}

	/** Lets the AsyncTasks run and the main looper deliver their results until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
