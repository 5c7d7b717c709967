/*
 * Static helpers for app-private preferences, reading a whole stream into memory, Base64 decoding,
 * and checking at runtime whether a class can be loaded.
 */
package com.ads.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AdsUtils {
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; the stream is left open for the
	 * caller to close.
	 */
	public static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len;
		while ((len = is.read(buffer, 0, bufferSize)) != -1) {
			bo.write(buffer, 0, len);
		}

		return bo.toByteArray();
	}

	public static String decodeBase64(String input) {
		// The decoded bytes become a String using the platform default charset.
		return new String(Base64.decode(input, Base64.NO_WRAP));
	}

	/**
	 * Only ClassNotFoundException yields false; other errors thrown by loading the class
	 * propagate.
	 */
	public static boolean isClassAvailable(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException ignore) {
		}
		return false;
	}
}
