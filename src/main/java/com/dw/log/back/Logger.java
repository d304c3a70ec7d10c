/*
 * Sends android.util.Log output only when both a global on/off switch and a bitmask of allowed
 * levels permit it. Each level method checks both conditions before writing and adds an arrow
 * prefix; error output also gets a crash marker. The one-argument variants use the fixed tag.
 */
package com.dw.log.back;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * 应用日志
 * <p>
 */
public class Logger {
	public static final String TAG = "MobileTrack";
	public static final int LEVEL_VERBOSE = 0x1;
	public static final int LEVEL_DEBUG = 0x2;
	public static final int LEVEL_INFO = 0x4;
	public static final int LEVEL_WARNING = 0x8;
	public static final int LEVEL_ERROR = 0x10;
	/**
	 * IMPORTANT combines INFO, WARNING and ERROR into 0x1C, and ALL adds VERBOSE and DEBUG to make
	 * 0x1F. Passing IMPORTANT to setLogLevel silences v and d, because 0x1C & 0x2 is 0.
	 */
	public static final int LEVEL_IMPORTANT = LEVEL_INFO | LEVEL_WARNING | LEVEL_ERROR;
	public static final int LEVEL_ALL = (LEVEL_VERBOSE | LEVEL_DEBUG | LEVEL_IMPORTANT);
	/**
	 * Off by default, so nothing is written until BackLogMonitor.init turns it on, whatever the
	 * level mask is.
	 */
	public static boolean enableLog = false;
	private static int logLevel = LEVEL_ALL;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	// verbose
	public static void v(String tag, String msg) {
		if (enableLog && hasLevel(logLevel, LEVEL_VERBOSE)) {
			Log.v(tag, "--> " + msg);
		}
	}

	// debug
	public static void d(String tag, String msg) {
		if (enableLog && hasLevel(logLevel, LEVEL_DEBUG)) {
			Log.d(tag, "--> " + msg);
		}
	}

	// info
	public static void i(String tag, String msg) {
		if (enableLog && hasLevel(logLevel, LEVEL_INFO)) {
			Log.i(tag, "--> " + msg);
		}
	}

	// warning
	public static void w(String tag, String msg) {
		if (enableLog && hasLevel(logLevel, LEVEL_WARNING)) {
			Log.w(tag, "--> " + msg);
		}
	}

	// error
	public static void e(String tag, String msg) {
		if (enableLog && hasLevel(logLevel, LEVEL_ERROR)) {
			Log.e(tag, " [CRASH] --> " + msg);
		}
	}

	// error
	public static void e(String tag, Throwable throwable) {
		if (enableLog && hasLevel(logLevel, LEVEL_ERROR)) {
			Log.e(tag, " [CRASH] --> " + stackTraceOf(throwable) + "\n");
		}
	}


	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(Throwable throwable) {
		e(TAG, throwable);
	}

	/**
	 * Returns an empty string for a null throwable, and also when any throwable in the cause chain
	 * is an UnknownHostException; in that case only the prefix is logged. Otherwise it returns the
	 * full printed stack trace.
	 */
	private static String stackTraceOf(Throwable throwable) {
		if (throwable == null) {
			return "";
		}
		Throwable current = throwable;
		while (current != null) {
			if (current instanceof UnknownHostException) {
				return "";
			}
			current = current.getCause();
		}
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		return stringWriter.toString();
	}

	/**
	 * True when the two masks share any bit. A level mask of 0 therefore disables every method.
	 */
	private static boolean hasLevel(int levelSet, int targetLevel) {
		return (levelSet & targetLevel) != 0;
	}
}
