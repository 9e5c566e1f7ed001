/*
 * Opens the word book screen from an activity, replacing the default transition with the app's
 * open animations.
 */
package com.tormevex.etool.wordbook;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class WordBookForwardHelper {

	public static void toWordBookActivity(Activity activity) {
		Intent in = new Intent(activity, WordBookActivity.class);
		activity.startActivity(in);
		// Must come right after startActivity to apply to that transition.
		activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
	}
}
