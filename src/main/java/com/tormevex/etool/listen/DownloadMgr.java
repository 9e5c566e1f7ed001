package com.tormevex.etool.listen;

import android.content.Context;

import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.DownloadTask;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.common.util.AsyncTasks;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import org.apache.http.client.methods.HttpGet;

/**
 * Downloads listening mp3s in the background to the file FileDownload names for their url.
 */
public class DownloadMgr {
	private static DownloadMgr downloadMgr;

	private DownloadMgr() {
	}

	public synchronized static DownloadMgr getDownloadMgr() {
		if (downloadMgr == null) {
			downloadMgr = new DownloadMgr();
		}
		return downloadMgr;
	}

	/**
	 * On wifi, or on the mobile network once the 2G setting is on.
	 */
	public static boolean downloadAllowed(Context context) {
		return AndroidUtils.isWifi(context) || SuperDataMan.getPref(SuperDataMan.SETTING_2G, false);
	}

	public void startListenDownload(final Context context, final ListenActicle la) {
		ToastUtils.show(context, "开始下载：" + la.getTitle());
		AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
			@Override
			public void onComplete(String url, DownloadResponse response) {
				if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
					ToastUtils.show(context, "下载失败");
					return;
				}
				// Written beside the target first, so a half-written file never counts as downloaded.
				File file = FileDownload.getFile(la.getMp3path());
				File part = new File(file.getPath() + ".part");
				try {
					FileOutputStream out = new FileOutputStream(part);
					out.write(response.getBytes());
					out.close();
					part.renameTo(file);
					ToastUtils.show(context, "下载完成：" + la.getTitle());
				} catch (Exception e) {
					part.delete();
					ToastUtils.show(context, "下载失败");
				}
			}
		}), new HttpGet(la.getMp3path()));
	}
}
