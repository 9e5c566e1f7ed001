/*
 * Starts the shared image loader with its default configuration, guarded so that a second call
 * does nothing.
 */
package com.tormevex.baike;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageViewerHelper {

    /**
     * Sets up the image loader once per process.
     */
    public static void initialImageViewConfig(Context context) {
        // The init call is skipped when the loader is already started, so calling this from every
        // screen is harmless.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }
}
