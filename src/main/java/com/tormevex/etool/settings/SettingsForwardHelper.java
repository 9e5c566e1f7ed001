/*
 * Launches the settings and feedback screens. Every public method goes through start, so each gets
 * the same open animation; two of them open the same feedback screen.
 */
package com.tormevex.etool.settings;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class SettingsForwardHelper {

	public static void toSettingActivity(Activity activity) {
		start(activity, SettingActivity.class);
	}

	public static void toFeedToMeActivity(Activity activity) {
		start(activity, FeedToMeActivity.class);
	}

	/**
	 * The about link: feedback is the only such screen.
	 */
	public static void toFeedActivity(Activity activity) {
		start(activity, FeedToMeActivity.class);
	}

	private static void start(Activity activity, Class<?> c) {
		activity.startActivity(new Intent(activity, c));
		// Applies to the activity just started, so it must come after startActivity.
		activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
	}
}
