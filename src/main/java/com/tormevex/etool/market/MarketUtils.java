/*
 * Opens the store page for the running package, or shows a toast when no installed app can handle
 * the store link.
 */
package com.tormevex.etool.market;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tormevex.etool.common.util.IntentUtils;
import com.tormevex.etool.util.ToastUtils;

public class MarketUtils {

	/**
	 * Opens this app's page in an app store.
	 */
	public static void launchAppDetail(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		// Checking first keeps startActivity from throwing ActivityNotFoundException when nothing
		// handles the market: scheme.
		if (IntentUtils.deviceCanHandleIntent(activity, intent)) {
			activity.startActivity(intent);
		} else {
			ToastUtils.show(activity, "没有找到应用市场");
		}
	}
}
