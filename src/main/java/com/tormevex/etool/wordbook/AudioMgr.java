package com.tormevex.etool.wordbook;

import android.media.MediaPlayer;

import com.tormevex.etool.util.ToastUtils;

/**
 * Plays a short sound (a word, a voice comment) on the word player. Starting another sound ends
 * the one before, whose listener then hears playover().
 */
public class AudioMgr {

	public interface SuccessListener {
		void success();

		void playover();
	}

	private static SuccessListener playing;

	public static void startPlayVoice(String url, final SuccessListener listener) {
		MediaPlayer mp = WordBookDataMan.getWordBookDataMan().getMediaPlayer();
		if (playing != null)
			playing.playover();
		playing = listener;
		mp.reset();
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				player.start();
				listener.success();
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				if (playing == listener)
					playing = null;
				listener.playover();
			}
		});
		try {
			mp.setDataSource(url);
			mp.prepareAsync();
		} catch (Exception e) {
			playing = null;
			listener.playover();
			ToastUtils.show("无法播放");
		}
	}
}
