/*
 * Builds a UTF-8 form body, attaches the stored cookies and posts it. It then stores the reply's
 * cookies and reads the body only for 2xx codes. The connection is disconnected in finally on
 * every path.
 */
package com.ralnonia.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import android.util.Log;

/**
 * Posts a form to the web service and returns the reply as text. Any failure gives text starting
 * with "error". The cookies (the login session) are kept in one store for the whole app, since
 * every call site makes a new HttpRequest.
 */
public class HttpRequest {

	/**
	 * Every get and put on this store is synchronized on the store itself.
	 */
	private static final CookieManager cookies = new CookieManager();

	public String post(String url, List<NameValuePair> params, Hashtable<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					if (form.length() > 0) {
						form.append('&');
					}
					// A null value is sent as an empty field, e.g. "name=", since URLEncoder
					// cannot encode null.
					String value = pair.getValue() == null ? "" : pair.getValue();
					form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
					form.append('=');
					form.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			byte[] body = form.toString().getBytes("UTF-8");

			// Parsed before connecting, so a malformed URL lands in the catch before any network
			// work; the URI is also the cookie lookup key.
			URI uri = new URI(url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			synchronized (cookies) {
				// The store returns the cookies matching the URI under the "Cookie" key; several
				// are joined into one header.
				Map<String, List<String>> sent = cookies.get(uri, new HashMap<String, List<String>>());
				List<String> cookieLines = sent.get("Cookie");
				if (cookieLines != null && !cookieLines.isEmpty()) {
					conn.setRequestProperty("Cookie", join(cookieLines));
				}
			}

			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			synchronized (cookies) {
				// Stored before the status check, so cookies from a non-2xx reply are kept too.
				cookies.put(uri, conn.getHeaderFields());
			}
			// A non-2xx reply gives text like "error: 500 Internal Server Error", which callers
			// detect by its "error" prefix.
			if (code < 200 || code > 299) {
				return "error: " + code + " " + conn.getResponseMessage();
			}
			return read(conn.getInputStream());
		} catch (Exception e) {
			Log.e("HttpRequest", "post " + url + " failed", e);
			// Every exception becomes "error: " plus the exception text, so post never throws and
			// never returns null.
			return "error: " + e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Joins with "; ", e.g. [a=1, b=2] gives "a=1; b=2". An empty list gives "".
	 */
	private static String join(List<String> lines) {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Reads to end of stream in 4096-byte chunks and decodes the whole buffer at once, so UTF-8
	 * characters split across chunks stay intact.
	 */
	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
