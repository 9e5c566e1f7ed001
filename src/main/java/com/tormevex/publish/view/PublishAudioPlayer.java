/*
 * Shows a ▶ or ■ mark before the clip's length and passes each tap to AudioMgr, which calls back
 * when playback starts and ends, so the mark follows the shared player's state.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tormevex.etool.wordbook.AudioMgr;

/**
 * A voice clip: shows its length in seconds and, when playable, plays it on tap.
 */
public class PublishAudioPlayer extends TextView implements View.OnClickListener {
	private String url;
	private long length;

	public PublishAudioPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setAudioLength(long seconds) {
		length = seconds;
		showState(false);
	}

	public void setAudio(String url, boolean playable) {
		this.url = url;
		// A clip that is not playable stops taking taps, so onClick does not run for it.
		setClickable(playable);
	}

	private void showState(boolean playing) {
		// For a length of 12, this shows ▶ 12" while idle and ■ 12" while playing.
		setText((playing ? "■ " : "▶ ") + length + "\"");
	}

	@Override
	public void onClick(View v) {
		AudioMgr.startPlayVoice(url, new AudioMgr.SuccessListener() {
			@Override
			public void success() {
				showState(true);
			}

			@Override
			public void playover() {
				showState(false);
			}
		});
	}
}
