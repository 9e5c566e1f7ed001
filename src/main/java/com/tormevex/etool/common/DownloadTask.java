/*
 * Replays an Apache HttpUriRequest's method, headers and body over HttpURLConnection on a
 * background thread, reads the whole reply into memory and passes it with the url to the listener
 * on the main thread. Error statuses still yield a response; only an exception yields null.
 */
package com.tormevex.etool.common;

import android.os.AsyncTask;

import com.tormevex.etool.util.XiaoYouLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Runs one HTTP request in the background and hands the response to its listener on the main
 * thread, or null when the request failed.
 */
public class DownloadTask extends AsyncTask<HttpUriRequest, Void, DownloadResponse> {

	public interface DownloadTaskListener {
		void onComplete(String url, DownloadResponse downloadResponse);
	}

	private final DownloadTaskListener listener;

	private String url;

	public DownloadTask(DownloadTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected DownloadResponse doInBackground(HttpUriRequest... requests) {
		// Only the first request is used; any extra ones are ignored.
		HttpUriRequest request = requests[0];
		// Kept in a field so onPostExecute can report it, even when the request fails.
		url = request.getURI().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(request.getMethod());
			for (Header header : request.getAllHeaders()) {
				conn.setRequestProperty(header.getName(), header.getValue());
			}
			// Only requests that carry an entity, such as a POST, get a body written.
			if (request instanceof HttpEntityEnclosingRequest) {
				HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
				if (entity != null) {
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					entity.writeTo(out);
					out.close();
				}
			}
			int status = conn.getResponseCode();
			// Statuses of 400 and above are read from the error stream, which can be null, hence
			// the check below.
			InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			return new DownloadResponse(status, body.toByteArray());
		} catch (Exception e) {
			XiaoYouLog.d("download failed: " + url, e);
			return null;
		} finally {
			// Disconnect runs on every path, success or failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(DownloadResponse downloadResponse) {
		if (listener != null) {
			listener.onComplete(url, downloadResponse);
		}
	}
}
