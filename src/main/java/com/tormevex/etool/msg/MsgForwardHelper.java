/*
 * Opens the message list screen with the app's open animation; overridePendingTransition must
 * follow startActivity to apply to that launch.
 */
package com.tormevex.etool.msg;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class MsgForwardHelper {

	public static void toMsgListActivity(Activity activity) {
		Intent in = new Intent(activity, MsgListActivity.class);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
	}
}
