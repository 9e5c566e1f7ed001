package com.tormevex.etool.video;

/**
 * The layout of a video row and the ids of its video, cover picture and time views. An id left
 * at 0 is not bound.
 */
public class ViewBinder {

	final int layoutId;
	final int videoId;
	final int mainImageId;
	final int timeId;

	private ViewBinder(Builder builder) {
		layoutId = builder.layoutId;
		videoId = builder.videoId;
		mainImageId = builder.mainImageId;
		timeId = builder.timeId;
	}

	public static class Builder {
		private final int layoutId;
		private int videoId;
		private int mainImageId;
		private int timeId;

		public Builder(int layoutId) {
			this.layoutId = layoutId;
		}

		public Builder videoId(int id) {
			videoId = id;
			return this;
		}

		public Builder mainImageId(int id) {
			mainImageId = id;
			return this;
		}

		public Builder timeId(int id) {
			timeId = id;
			return this;
		}

		public ViewBinder build() {
			return new ViewBinder(this);
		}
	}
}
