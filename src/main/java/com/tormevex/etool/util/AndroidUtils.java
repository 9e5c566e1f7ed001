/*
 * Static helpers for network state and version comparison. Each network check asks
 * ConnectivityManager for the active network and returns false when there is no service or no
 * active network. checkNetwork runs the same test as isNetworkConnected.
 */
package com.tormevex.etool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AndroidUtils {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean checkNetwork(Context context) {
		return isNetworkConnected(context);
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Whether versionCode is newer than the installed one.
	 */
	public static boolean isUpdate(int versionCode, Context context) {
		try {
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Strictly greater: a verCode equal to the installed one is not an update, and a
			// failed package lookup also gives false.
			return versionCode > installed;
		} catch (Exception e) {
			return false;
		}
	}
}
