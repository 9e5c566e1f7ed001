/*
 * Marks the AppDData as downloading and fetches its url with an HTTP GET on a background
 * DownloadTask. On completion it clears the flag, writes the body to the title plus .apk in the
 * app's external downloads folder, and starts the package installer on that file. Any failure,
 * including a status other than 200, ends in a failure toast.
 */
package com.tormevex.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.DownloadTask;
import com.tormevex.etool.common.util.AsyncTasks;
import com.tormevex.etool.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import org.apache.http.client.methods.HttpGet;

/**
 * Downloads an app package in the background, then opens the installer on it.
 */
public class AppDownload {

	private final Context context;
	private final AppDData data;

	public AppDownload(Context context, AppDData data) {
		this.context = context;
		this.data = data;
	}

	public void startDownload() {
		data.setDownloading(true);
		ToastUtils.show(context, "开始下载" + data.getTitle());
		AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {

			@Override
			public void onComplete(String url, DownloadResponse response) {
				// The flag is cleared before the outcome is known, so a failed download can be
				// started again.
				data.setDownloading(false);
				try {
					if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
						// Thrown so that a bad status shares the catch below with write errors.
						throw new IllegalStateException("download failed: " + url);
					}
					File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), data.getTitle() + ".apk");
					FileOutputStream out = new FileOutputStream(file);
					out.write(response.getBytes());
					out.close();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					ToastUtils.show(context, "下载失败");
				}
			}
		}), new HttpGet(data.getUrl()));
	}
}
