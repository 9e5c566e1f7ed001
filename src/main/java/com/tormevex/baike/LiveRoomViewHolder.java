/*
 * Plain holder with package-visible fields for one row's user icon, text views and three picture
 * views; it has no behaviour of its own.
 */
package com.tormevex.baike;

import android.widget.ImageView;
import android.widget.TextView;

public class LiveRoomViewHolder {
	ImageView userIcon ;
	TextView userTitle ;
	TextView backTime ;
	TextView liveroomDesc ;
	TextView tipNum ;
	TextView personNum ;
	TextView liveroomAddr ;
	
	ImageView picture1 ;
	ImageView picture2 ;
	ImageView picture3 ;
	
}
