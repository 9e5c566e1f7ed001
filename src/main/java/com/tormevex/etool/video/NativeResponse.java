package com.tormevex.etool.video;

/**
 * What a VideoAdRenderer binds into a row.
 */
public class NativeResponse {

	private VideoActicle videoActicle;

	public NativeResponse(VideoActicle videoActicle) {
		this.videoActicle = videoActicle;
	}

	public VideoActicle getVideoActicle() {
		return videoActicle;
	}
}
