/*
 * Wraps android.util.Log so logging can be switched off globally: each level method turns a null
 * message into empty text, then forwards to Log only while enableDefaultLog is true.
 */
package com.velronor.miniGimbal.application;

import android.util.Log;

public class LogHelper {

	
	public static boolean enableDefaultLog = false;

	// 不打印的log值
	private static final int RETURN_NOLOG = -1;

	public static int i(String tag, String msg) {

		// Null becomes empty text before the flag is checked.
		if (msg == null) {
			msg = "";
		}
		// When disabled, callers get -1 instead of the byte count Log returns.
		if (enableDefaultLog)
			return Log.i(tag, msg);
		else
			return RETURN_NOLOG;

	}

	public static int d(String tag, String msg) {

		if (msg == null) {
			msg = "";
		}
		if (enableDefaultLog)
			return Log.d(tag, msg);
		else
			return RETURN_NOLOG;

	}

	public static int e(String tag, String msg) {

		if (msg == null) {
			msg = "";
		}
		if (enableDefaultLog)
			return Log.e(tag, msg);
		else
			return RETURN_NOLOG;

	}

	public static int w(String tag, String msg) {

		if (msg == null) {
			msg = "";
		}
		if (enableDefaultLog)
			return Log.w(tag, msg);
		else
			return RETURN_NOLOG;

	}
}
