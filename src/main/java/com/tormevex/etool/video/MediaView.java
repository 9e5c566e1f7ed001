/*
 * Creates its VideoView on the first tap and keeps it until stop() removes it, so this view plays
 * at most one video at a time. setVideo binds the row's video and stops playback when the url
 * changes.
 */
package com.tormevex.etool.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tormevex.etool.baike.BaikeDataMan;

/**
 * Plays a video in place: a tap starts it (muted while the video-without-sound setting is on), the
 * next tap pauses it. The time view, when given, shows the video's length once known.
 */
public class MediaView extends FrameLayout implements View.OnClickListener {

	private VideoActicle video;
	private TextView timeView;
	private VideoView videoView;

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setVideo(VideoActicle video, TextView timeView) {
		// Only a different url stops playback; binding the same video again leaves it playing.
		if (this.video != null && !TextUtils.equals(video.getLandpage(), this.video.getLandpage())) {
			stop();
		}
		this.video = video;
		this.timeView = timeView;
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (video == null) {
			return;
		}
		if (videoView == null) {
			videoView = new VideoView(getContext());
			addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The mute setting is read when the video is prepared, so a change takes
					// effect at the next prepare.
					if (BaikeDataMan.getBaikeDataMan().isVideoNotVoice()) {
						mp.setVolume(0, 0);
					}
					if (timeView != null) {
						// Duration arrives in ms: 125000 gives s = 125, shown as "02:05".
						int s = mp.getDuration() / 1000;
						timeView.setText(String.format("%02d:%02d", s / 60, s % 60));
					}
				}
			});
			videoView.setVideoURI(Uri.parse(video.getLandpage()));
		}
		if (videoView.isPlaying()) {
			videoView.pause();
		} else {
			videoView.start();
		}
	}

	public void stop() {
		if (videoView != null) {
			videoView.stopPlayback();
			removeView(videoView);
			// Clearing the field makes the next tap build a fresh VideoView for the current url.
			videoView = null;
		}
	}
}
