package com.ralnonia.tcp;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import android.os.AsyncTask;
import android.util.Log;

import com.ralnonia.util.Utils;

/**
 * Sends one position record line over TCP to the tracking host (the host of Utils.serverURL) on
 * the port held in {@link #port}. Errors are logged.
 */
public class SendtoServer extends AsyncTask<String, Void, Void> {

	/**
	 * Static: a change applies to every later send.
	 */
	public static int port = 9000;

	@Override
	protected Void doInBackground(String... params) {
		String record = params[0];
		Socket socket = null;
		try {
			// Only the host of serverURL is used; its port and path are ignored.
			String host = new URL(Utils.serverURL).getHost();
			socket = new Socket();
			// Connect gives up after 10000 ms, then the catch logs it.
			socket.connect(new InetSocketAddress(host, port), 10000);
			OutputStream out = socket.getOutputStream();
			// The newline ends the record on the server side; params[0] must be given.
			out.write((record + "\n").getBytes("UTF-8"));
			out.flush();
			Log.i("SendtoServer", "sent " + record);
		} catch (Exception e) {
			Log.e("SendtoServer", "sending " + record + " failed", e);
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					Log.e("SendtoServer", "close failed", e);
				}
			}
		}
		return null;
	}
}
