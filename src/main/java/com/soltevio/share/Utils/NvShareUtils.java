/*
 * Static helpers for the share code: a null-or-empty string check, and a blocking HTTP GET that
 * returns the body as UTF-8 text, with a non-200 status or any exception turned into an empty
 * string.
 */
package com.soltevio.share.Utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NvShareUtils {
	
	private static final String TAG = "NvShareUtils";
	
	public static boolean isStrNullOrEmpty(String str) {
		return str == null || str.isEmpty();
	}
	
	/**
	 * Fetches url with a GET request and returns the body as UTF-8 text, or "" on any failure.
	 */
	public static String getHtmlByteArray(final String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// Bytes gather in memory until read returns -1 and are decoded only at the end, so a
			// multi-byte character split across two 1024-byte reads stays whole.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "getHtmlByteArray failed: " + e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
