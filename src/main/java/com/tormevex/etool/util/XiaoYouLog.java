/*
 * Sends debug messages, with an optional throwable, to the Android log under one fixed tag.
 */
package com.tormevex.etool.util;

import android.util.Log;

public class XiaoYouLog {

	private static final String TAG = "xiaoyou";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String msg, Throwable t) {
		Log.d(TAG, msg, t);
	}
}
