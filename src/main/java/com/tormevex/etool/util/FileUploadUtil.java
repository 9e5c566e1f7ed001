/*
 * Synchronous multipart upload over HttpURLConnection. uploadSubmit writes one form part per
 * parameter, then one part per file streamed through copy, and ends the body with the closing
 * boundary. It reads the reply as UTF-8 only when the status is 200.
 */
package com.tormevex.etool.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FileUploadUtil {

	/**
	 * Posts params and the non-null files (as file0, file1, ...) as multipart form data and
	 * returns the reply body. Blocks; throws when the upload fails.
	 */
	public static String uploadSubmit(String url, Map<String, String> params, File[] files) throws Exception {
		String boundary = "----etool" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		int index = 0;
		for (File file : files) {
			if (file == null) {
				continue;
			}
			// Files are numbered by how many have been written, so {a, null, b} yields file0 and
			// file1.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + index++
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The boundary followed by "--" ends the multipart body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Any status other than 200, e.g. 201 or 500, throws before the body is read.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("upload failed: " + conn.getResponseCode());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, body);
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Loops until read returns −1 at end of stream; with a non-empty buffer read never returns
		// 0.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
