/*
 * Creates one process-wide instance on first use and, inside it, one MediaPlayer. Both getters are
 * synchronized, so callers share the same objects.
 */
package com.tormevex.etool.wordbook;

import android.media.MediaPlayer;

/**
 * Holds the one player for word sounds.
 */
public class WordBookDataMan {
	private static WordBookDataMan wordBookDataMan;
	private MediaPlayer mediaPlayer;

	private WordBookDataMan() {
	}

	public synchronized static WordBookDataMan getWordBookDataMan() {
		if (wordBookDataMan == null) {
			wordBookDataMan = new WordBookDataMan();
		}
		return wordBookDataMan;
	}

	public synchronized MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}
}
