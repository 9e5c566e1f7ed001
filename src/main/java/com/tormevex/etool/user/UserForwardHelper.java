/*
 * Static helpers that open the user index screen or the third-party login screen from a given
 * activity. Both apply the same open-in and open-out transition animations.
 */
package com.tormevex.etool.user;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;
import com.tormevex.etool.login.ThirdLoginActivity;

public class UserForwardHelper {

	public static void toUserIndex(Activity activity) {
		Intent in = new Intent(activity, UserIndexActivity.class);
		activity.startActivity(in);
		// Called right after startActivity so that this launch uses these animations instead of
		// the default transition.
		activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
	}

	public static void toThirdLoginActivity(Activity activity) {
		Intent in = new Intent(activity, ThirdLoginActivity.class);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
	}

}
