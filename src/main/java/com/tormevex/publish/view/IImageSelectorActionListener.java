package com.tormevex.publish.view;

/**
 * Picture actions of a PublishReplyView: take a photo, pick one from the gallery, drop the chosen one.
 */
public interface IImageSelectorActionListener {
	void onPhotoTake();

	void onImageSelect();

	void onImageCancel();
}
