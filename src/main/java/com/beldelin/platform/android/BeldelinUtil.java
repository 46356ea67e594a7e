/*
 * Gathers the helpers the SDK shares: debug logging, JSON parsing and building, MD5 hex, a
 * blocking HTTP request, and lookups of app and device facts through the package manager and
 * system services. openUrl does network I/O on the calling thread, so it must not run on the main
 * thread, and Beldelin.call runs it on a worker thread.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinUtil {

	public static void logd(String tag, String msg) {
		// Silent unless Beldelin.DEBUG_MODE is on, which BeldelinProxy.init sets from the
		// manifest.
		if (Beldelin.DEBUG_MODE) {
			Log.d(tag, msg);
		}
	}

	public static JSONObject parseJson(String json) throws JSONException {
		// Throws JSONException when the text is not a JSON object, and callers treat that as a bad
		// reply.
		return new JSONObject(json);
	}

	/**
	 * Each entry is written as key":"value, so the list joins into a flat JSON object of strings.
	 */
	public static String listToJson(List<String> params) {
		// Example: the entries appid":"7 and uid":"u1 give {"appid":"7","uid":"u1"}, and an empty
		// list gives {""}. Entries are copied without escaping.
		StringBuilder sb = new StringBuilder("{\"");
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				sb.append("\",\"");
			}
			sb.append(params.get(i));
		}
		return sb.append("\"}").toString();
	}

	public static String md5(String text) {
		try {
			// The digest is always 16 bytes, so the result is 32 lowercase hex digits.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so a negative byte still prints as
				// two digits, for example -1 as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			// MD5 and UTF-8 are required on every Java platform, so this is not expected to
			// happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sends params form-encoded, in the query for GET and in the body otherwise, with cookie as
	 * the Cookie header when it is not empty, and answers the reply's body.
	 */
	public static String openUrl(String url, String method, Bundle params, String cookie)
			throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			// Example: username a b and product_id 7 become username=a+b&product_id=7, in the
			// bundle's key order. A null value is sent as the text null.
			for (String key : params.keySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
			}
		}
		boolean isGet = "GET".equalsIgnoreCase(method);
		if (isGet && query.length() > 0) {
			// A url that already has a query gets the parameters after an &.
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Fails with an IOException after 15 seconds without a connection or 30 seconds without
		// data.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(isGet ? "GET" : method);
		if (cookie != null && cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie);
		}
		try {
			if (!isGet) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// HttpURLConnection throws an IOException here for a status of 400 or more, so callers
			// never see an error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every failure, and releases the connection.
			conn.disconnect();
		}
	}

	/** The app's manifest meta-data; empty when there is none. */
	static Bundle metaData(Context context) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return data == null ? new Bundle() : data;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	/** The manifest meta-data value under key, as text; "" when there is none. */
	public static String getMetadata(Context context, String key) {
		Object value = metaData(context).get(key);
		// Numbers and booleans from the manifest come back as their text, for example true.
		return value == null ? "" : String.valueOf(value);
	}

	public static String getLocalAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static int getApplicationIcon(Context context) {
		// The icon's resource id, or 0 when the manifest sets none.
		return context.getApplicationInfo().icon;
	}

	/** The intent that starts this app from the launcher, or null when it has none. */
	public static Intent getLauncherIntent(Context context) {
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	public static String getApplicationName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getApplicationVersion(Context context) {
		try {
			// Empty when the package cannot be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The SIM operator's MCC+MNC, or "" without a SIM. */
	public static String getLocalSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getSystemService may give null on a device without telephony, so that case is checked
		// before use.
		String operator = tm == null ? null : tm.getSimOperator();
		return operator == null ? "" : operator;
	}
}
