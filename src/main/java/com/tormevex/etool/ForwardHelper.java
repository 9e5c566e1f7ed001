/*
 * Opens the comment screen for one target, passing its id, title and source as intent extras, and
 * plays the open animation pair right after starting it so that transition uses them.
 */
package com.tormevex.etool;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.comment.CommentActivity;

public class ForwardHelper {

	public static void toCommentActivity(Activity activity, Long id, String title, String source) {
		Intent in = new Intent(activity, CommentActivity.class);
		in.putExtra("targetId", id);
		in.putExtra("title", title);
		in.putExtra("source", source);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
	}
}
