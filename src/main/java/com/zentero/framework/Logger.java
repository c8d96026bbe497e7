package com.zentero.framework;

import android.util.Log;

/**
 * Debug log of the pay pages: a message, a Throwable, or both, under a tag.
 */
public class Logger {
	public static boolean enabled = false;

	public static void log(String tag, Object... parts) {
		if (!enabled) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		Throwable error = null;
		for (Object part : parts) {
			if (part instanceof Throwable) {
				error = (Throwable) part;
			} else {
				sb.append(part);
			}
		}
		Log.d(tag, sb.toString(), error);
	}

	public static void debug(String tag, String msg) {
		log(tag, msg);
	}

	public static void d(String tag, String msg) {
		log(tag, msg);
	}
}
