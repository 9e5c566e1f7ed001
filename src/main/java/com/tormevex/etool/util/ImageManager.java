package com.tormevex.etool.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Binds pictures from urls to image views through the image loader.
 */
public class ImageManager {

	public static void bindImage(ImageView imageView, String url) {
		bindCircleImage(imageView, url, 0);
	}

	/**
	 * Rounds the corners by radius pixels; 0 leaves the picture square.
	 */
	public static void bindCircleImage(ImageView imageView, String url, int radius) {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
		if (radius > 0) {
			options.displayer(new RoundedBitmapDisplayer(radius));
		}
		ImageLoader.getInstance().displayImage(url, imageView, options.build());
	}
}
