package com.tormevex.etool.radio;

import android.media.MediaPlayer;

/**
 * The radio player; the listening screen releases it so the two never play at once.
 */
public class RadioMgr {
	public static MediaPlayer mp;

	public static void release() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}
}
