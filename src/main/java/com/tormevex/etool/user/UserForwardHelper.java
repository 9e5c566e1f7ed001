package com.tormevex.etool.user;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class UserForwardHelper {

	public static void toUserIndex(Activity activity) {
		Intent in = new Intent(activity, UserIndexActivity.class);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
	}

}
