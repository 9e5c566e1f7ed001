/*
 * Tells whether any installed activity can take the intent, so starting it has a handler.
 */
package com.tormevex.etool.common.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

	public static boolean deviceCanHandleIntent(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
