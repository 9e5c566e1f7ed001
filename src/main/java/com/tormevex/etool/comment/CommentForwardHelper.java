/*
 * Opens the screen listing the user's own comments, passing the caller's source as the "source"
 * extra and playing the listen open-in/out transition animations.
 */
package com.tormevex.etool.comment;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class CommentForwardHelper {
    
    public static void toMyCommentActivity(Activity src,String source){
        Intent in = new Intent(src,MyCommentActivity.class);
        in.putExtra("source", source);
        src.startActivity(in);
        src.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                R.anim.listen_activity_open_out_anim);
    }

}
