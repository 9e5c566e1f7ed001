/*
 * Helpers for gathering media to post: a scratch folder, random file names, and intents that start
 * the camera, a picture picker or the system crop screen. Their results come back to the
 * activity's onActivityResult under the given request code.
 */
package com.tormevex.publish.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.UUID;

public class PublishUtils {

	/**
	 * Folder for pictures and recordings waiting to be posted: the external cache, else the inner one.
	 */
	public static String getExternalTempPath(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// mkdirs does nothing when the folder already exists.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getRandomFileName() {
		// A random UUID keeps new names from clashing with earlier files in the same folder;
		// callers add the extension.
		return UUID.randomUUID().toString();
	}

	public static void takePhoto(Activity activity, Uri out, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the picture to that uri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void selectImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void cropImage(Activity activity, String path, String out, int requestCode) {
		cropImage(activity, Uri.fromFile(new File(path)), out, requestCode);
	}

	/**
	 * Asks the system cropper for a square cut of the picture, written as JPEG to out.
	 */
	public static void cropImage(Activity activity, Uri uri, String out, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The 1:1 aspect and the 480 by 480 output give a square picture of that size. return-data
		// false makes the cropper write the result to out instead of returning it in the intent.
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 480);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(out)));
		intent.putExtra("outputFormat", "JPEG");
		activity.startActivityForResult(intent, requestCode);
	}
}
