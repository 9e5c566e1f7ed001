/*
 * Composes a reply made of text, one picture and one voice recording. Button taps go out to
 * IReplyListener and IImageSelectorActionListener, which the host must set before those buttons
 * are used; the host hands a chosen picture back through setImage. Holding the record button
 * drives a MediaRecorder from press to release, and a successful recording is kept as audio with
 * its length and shown in a PublishAudioPlayer. The host reads the getters when sending, then
 * calls clean().
 */
package com.tormevex.publish.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormevex.etool.R;
import com.tormevex.publish.common.PublishUtils;

import java.io.File;

/**
 * Comment composer: an input line with send, and a panel with photo, gallery and hold-to-record.
 * The chosen picture and the recording are kept until clean().
 */
@SuppressLint("NewApi")
public class PublishReplyView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Status values passed to onDisplayStatusChanged when the panel is hidden or shown.
	 */
	private static final int STATUS_HIDDEN = 0;
	private static final int STATUS_SHOWN = 1;
	/**
	 * Request code for the microphone permission; the answer goes to the host activity.
	 */
	private static final int REQUEST_RECORD_AUDIO = 101;

	private EditText input;
	private View panel;
	private ImageView imageView;
	private Button recordBtn;
	private PublishAudioPlayer audioPlayer;
	private IReplyListener replyListener;
	private IImageSelectorActionListener imageListener;
	private File image;
	private File audio;
	private long audioLength;
	/**
	 * recorder is non-null only while a recording runs, which lets stopRecord ignore a release
	 * that follows a failed or refused start.
	 */
	private MediaRecorder recorder;
	private File recordFile;
	private long recordStart;

	public PublishReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.publish_reply_view, this, true);
		input = (EditText) findViewById(R.id.publish_input);
		panel = findViewById(R.id.publish_panel);
		imageView = (ImageView) findViewById(R.id.publish_image);
		recordBtn = (Button) findViewById(R.id.publish_record);
		audioPlayer = (PublishAudioPlayer) findViewById(R.id.publish_audio);
		findViewById(R.id.publish_send).setOnClickListener(this);
		findViewById(R.id.publish_more).setOnClickListener(this);
		findViewById(R.id.publish_photo).setOnClickListener(this);
		findViewById(R.id.publish_gallery).setOnClickListener(this);
		imageView.setOnClickListener(this);
		recordBtn.setOnTouchListener(this);
	}

	public void setReplyListener(IReplyListener listener) {
		replyListener = listener;
	}

	public void setImageSelectorActionListener(IImageSelectorActionListener listener) {
		imageListener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.publish_send) {
			// The listener collects what to send through getComment, getImage, getAudio and
			// getAudioLength.
			replyListener.doReply();
		} else if (id == R.id.publish_more) {
			if (isPostPanelVisible()) {
				hidePostPanel();
			} else {
				// The keyboard is hidden before the panel opens, while closing the panel leaves
				// the keyboard as it is.
				hideKeyboard();
				setPanelVisible(true);
			}
		} else if (id == R.id.publish_photo) {
			imageListener.onPhotoTake();
		} else if (id == R.id.publish_gallery) {
			imageListener.onImageSelect();
		} else if (id == R.id.publish_image) {
			imageListener.onImageCancel();
		}
	}

	/**
	 * Hold to record: a press starts a recording into a temp file (after asking for the microphone
	 * when it is not granted yet), the release keeps it with its length in ms.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The context is cast to Activity, so this view must sit in an activity. The
			// class-level NewApi suppression covers these permission calls.
			if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				((Activity) getContext()).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
				// This press records nothing even if access is then granted, so the user has to
				// hold the button again. The later release reaches stopRecord, which returns
				// because recorder is null.
				return true;
			}
			startRecord();
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			stopRecord();
		}
		return true;
	}

	private void startRecord() {
		// Each hold writes a new randomly named file in the temp folder, with the .amr name
		// matching the AMR narrow-band format below.
		recordFile = new File(PublishUtils.getExternalTempPath(getContext()), PublishUtils.getRandomFileName() + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			// The start time is taken after start(), so preparation is not counted in the length.
			recordStart = SystemClock.elapsedRealtime();
			recordBtn.setText(R.string.publish_recording);
		} catch (Exception e) {
			recorder.release();
			recorder = null;
		}
	}

	private void stopRecord() {
		if (recorder == null) {
			return;
		}
		recordBtn.setText(R.string.publish_record);
		try {
			recorder.stop();
			// Only a recording that stops without error replaces the previous audio; a failed one
			// leaves the earlier clip in place.
			audio = recordFile;
			audioLength = SystemClock.elapsedRealtime() - recordStart;
			// The player shows whole seconds: 3400 ms shows as 3.
			audioPlayer.setAudioLength(audioLength / 1000);
			audioPlayer.setAudio(audio.getAbsolutePath(), true);
			audioPlayer.setVisibility(VISIBLE);
		} catch (RuntimeException e) {
			// too short: nothing was recorded
			recordFile.delete();
		}
		recorder.release();
		recorder = null;
	}

	public void setText(String text) {
		input.setText(text);
		// Places the cursor at the end so typing continues the given text.
		input.setSelection(text.length());
	}

	public void showComment() {
		setVisibility(VISIBLE);
		input.requestFocus();
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input, 0);
	}

	/**
	 * Drops the references to the picture and the recording; the recorded file stays in the temp
	 * folder.
	 */
	public void clean() {
		input.setText("");
		setImage(null);
		audio = null;
		audioLength = 0;
		audioPlayer.setVisibility(GONE);
		minimize();
	}

	public void minimize() {
		hideKeyboard();
		input.clearFocus();
		if (isPostPanelVisible()) {
			hidePostPanel();
		}
	}

	public boolean isPostPanelVisible() {
		return panel.getVisibility() == VISIBLE;
	}

	public void hidePostPanel() {
		setPanelVisible(false);
	}

	private void setPanelVisible(boolean visible) {
		panel.setVisibility(visible ? VISIBLE : GONE);
		// The listener may be absent here, so the panel opens and closes without one.
		if (replyListener != null) {
			replyListener.onDisplayStatusChanged(visible ? STATUS_SHOWN : STATUS_HIDDEN);
		}
	}

	private void hideKeyboard() {
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	/**
	 * Shows the chosen picture in the panel (a tap on it drops it); null removes it.
	 */
	public void setImage(File file) {
		image = file;
		if (file == null) {
			imageView.setImageDrawable(null);
			imageView.setVisibility(GONE);
		} else {
			// Decodes the whole file at full size on the calling thread.
			imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			imageView.setVisibility(VISIBLE);
		}
	}

	public String getComment() {
		// Trimmed, so a comment of only spaces comes back empty.
		return input.getText().toString().trim();
	}

	public File getImage() {
		return image;
	}

	public File getAudio() {
		return audio;
	}

	/**
	 * In milliseconds, while the player shows seconds.
	 */
	public long getAudioLength() {
		return audioLength;
	}
}
