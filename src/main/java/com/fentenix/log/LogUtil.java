/*
 * Thin wrappers over android.util.Log that join their message parts with no separator. log is the
 * same as debug.
 */
package com.fentenix.log;

import android.util.Log;

public class LogUtil {

	/**
	 * debug(tag, "a", "b") logs "ab", and a null part appends "null".
	 */
	private static String join(String... msg) {
		StringBuilder builder = new StringBuilder();
		for (String s : msg) {
			builder.append(s);
		}
		return builder.toString();
	}

	public static void debug(String tag, String... msg) {
		Log.d(tag, join(msg));
	}

	public static void log(String tag, String... msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String... msg) {
		Log.i(tag, join(msg));
	}

	public static void error(String tag, String... msg) {
		Log.e(tag, join(msg));
	}
}
