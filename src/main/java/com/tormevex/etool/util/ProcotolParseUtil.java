package com.tormevex.etool.util;

import com.tormevex.etool.common.DownloadResponse;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class ProcotolParseUtil {

	/**
	 * The body as JSON, or null when the status is not 200 or the body is not JSON.
	 */
	public static JSONObject parse(DownloadResponse response) {
		if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		try {
			return new JSONObject(response.getBody());
		} catch (Exception e) {
			XiaoYouLog.d("not json: " + response.getBody());
			return null;
		}
	}
}
