/*
 * Logging helpers over android.util.Log, mostly under the fixed tag "yoo". d logs only while
 * isdebug is true; i(tag, msg) and w use the given tag.
 */
package com.alvono.yizhipingtu.log;

import android.util.Log;

public class LogUtil {
	private final static String LOGTAG = "yoo";
	public static boolean isdebug = false;

	public static void d(String msg) {
		if (isdebug) Log.d(LOGTAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
	
	public static void i(String msg) {
		Log.i(LOGTAG, msg);
	}
	
	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
	
	/**
	 * Logs under the fixed tag; the tag argument is not used.
	 */
	public static void e(String tag, String msg) {
		Log.e(LOGTAG, msg);
	}
	
	public static void e(String msg) {
		Log.e(LOGTAG, msg);
	}
	
	public static void v(String tag, String msg) {
		v(msg);
	}
	
	/**
	 * Writes at info level.
	 */
	public static void v(String msg) {
		Log.i(LOGTAG, msg);	
	}
	
	
	/**
	 * Logs the message, then one error line per stack frame in the form class-method-line.
	 */
	public static void trace(Exception ex) {
		try {
			StackTraceElement[] st = ex.getStackTrace();
			Log.e(LOGTAG, ex.getMessage());

			if (st != null)
				for (StackTraceElement se : st) {
					Log.e(LOGTAG, se.getClassName() + "-" + se.getMethodName() + "-" + se.getLineNumber());
				}

		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
	
	public static void trace(String message, StackTraceElement[] st) {
		try {
			Log.e(LOGTAG, message);
			for (StackTraceElement se : st) {
				Log.e(LOGTAG, se.getClassName() + "-" + se.getMethodName() + "-" + se.getLineNumber());
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
}
