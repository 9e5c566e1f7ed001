package com.tormevex.etool.listen;

import com.tormevex.etool.EToolApplication;

import java.io.File;

/**
 * Where a downloaded listening mp3 is kept: one file per url in the app's listen folder.
 */
public class FileDownload {

	static File getListenDir() {
		File dir = new File(EToolApplication.getInstance().getFilesDir(), "listen");
		dir.mkdirs();
		return dir;
	}

	public static File getFile(String url) {
		return new File(getListenDir(), Integer.toHexString(url.hashCode()) + ".mp3");
	}

	public static boolean isExistFile(String url) {
		return url != null && getFile(url).exists();
	}

	public static void removeListenFiles() {
		File[] files = getListenDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
