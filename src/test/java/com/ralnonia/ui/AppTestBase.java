package com.ralnonia.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.ralnonia.stub.MileageServer;
import com.ralnonia.tcp.SendtoServer;
import com.ralnonia.util.Utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnonia.http.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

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
		// Both are static, and every test sets them again here, so a test that changes serverURL
		// affects only itself.
		Utils.serverURL = "http://127.0.0.1:" + server.httpPort() + "/Main.asmx/";
		SendtoServer.port = server.tcpPort();
		app = RuntimeEnvironment.getApplication();
		// JUnit runs a subclass's @Before after this one, so a test that needs another phone
		// overrides this id there.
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
		// commit writes before returning, so a screen started right after reads these values.
		prefs().edit().putString("pref_username", USER).putString("pref_pwd", PASSWORD)
				.putString("device_imei", IMEI).putString("pref_is_tracking_device", "true").putInt("id", 3).commit();
	}

	/** Logs in on the stand-in as the app does, for screens that call the service without logging in. */
	protected void login() {
		List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("userName", USER),
				new BasicNameValuePair("password", PASSWORD));
		// Runs on the calling thread, and the answer is discarded.
		new HttpRequest().post(Utils.serverURL + "Login", form, new java.util.Hashtable<String, String>());
	}

	/** Tells the activity manager which services run (isMyServiceRunning reads it). */
	protected void setRunningServices(Class<?>... services) {
		// The list is replaced as a whole: services not passed count as not running, and no
		// arguments means none run.
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> c : services) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, c);
			infos.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
	}

	/** Switches Wi-Fi and mobile data on or off. */
	protected void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both types get the same state. Only mobile becomes the active network, so "on" reports
		// mobile as active and "off" reports no active network.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on);
			shadowOf(cm).setNetworkInfo(type, info);
			if (type == ConnectivityManager.TYPE_MOBILE)
				shadowOf(cm).setActiveNetworkInfo(on ? info : null);
		}
	}

	/** Lays a list out as the screen shows it, so that its rows exist. */
	protected static void layOut(View list) {
		// Fixed 480 by 2000 px; only as many rows as fit in that height are created.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
	}

	/** Opens a screen's quick-action menu with its button and picks the row at that position. */
	protected void pickMenuItem(View menuButton, int position) {
		menuButton.performClick();
		// The menu must be the latest popup window and its content a LinearLayout whose children
		// are the rows in order.
		LinearLayout rows = (LinearLayout) shadowOf(app).getLatestPopupWindow().getContentView();
		rows.getChildAt(position).performClick();
	}

	protected String nextStartedActivity() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Null when nothing was started; a found intent is taken off the queue.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	protected String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lets the AsyncTasks run and the main looper deliver their results until the condition holds (30 s at most: room for a loaded machine). */
	protected void waitFor(BooleanSupplier condition) {
		// Wall-clock time, because the tasks run on real background threads; idling the looper
		// alone does not wait for them.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first delivers results already posted, such as onPostExecute, before the
			// condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			try {
				// The pause gives the background threads time to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
