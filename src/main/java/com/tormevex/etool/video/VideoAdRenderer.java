package com.tormevex.etool.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.util.ImageManager;

/**
 * Builds video rows from a ViewBinder and binds a NativeResponse into them. Views the binder names
 * but the given view lacks are skipped.
 */
public class VideoAdRenderer {

	private final ViewBinder viewBinder;

	public VideoAdRenderer(ViewBinder viewBinder) {
		this.viewBinder = viewBinder;
	}

	public View createAdView(Context context, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
	}

	public void renderAdView(View view, NativeResponse response) {
		VideoActicle va = response.getVideoActicle();
		ImageView mainImage = (ImageView) find(view, viewBinder.mainImageId);
		if (mainImage != null && !TextUtils.isEmpty(va.getImgUrl())) {
			ImageManager.bindImage(mainImage, va.getImgUrl());
		}
		MediaView mediaView = (MediaView) find(view, viewBinder.videoId);
		if (mediaView != null) {
			mediaView.setVideo(va, (TextView) find(view, viewBinder.timeId));
		}
	}

	/**
	 * Stops the video playing in this row, if any.
	 */
	public void stop(View view) {
		MediaView mediaView = (MediaView) find(view, viewBinder.videoId);
		if (mediaView != null) {
			mediaView.stop();
		}
	}

	private View find(View view, int id) {
		return id == 0 ? null : view.findViewById(id);
	}
}
