/*
 * Posts feedback text to the backend and turns the reply into success or failure. addFeed wraps
 * the caller's listener, and the converter's output, the reply's integer code, decides which
 * callback runs.
 */
package com.tormevex.etool.settings;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedDataMan extends SuperDataMan {

	private static FeedDataMan feedDataMan;

	private FeedDataMan() {
	}

	public static synchronized FeedDataMan getFeedDataMan() {
		if (feedDataMan == null) {
			feedDataMan = new FeedDataMan();
		}
		return feedDataMan;
	}

	/**
	 * Sends a feedback text; a reply other than code 200 goes to onFail.
	 */
	public void addFeed(String content, final HttpModuleHandleListener listener) {
		String url = "http://service.example/api/api.s?h=FeedbackHandler";
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		handle(url, params, new HttpModuleHandleListener() {

			@Override
			public void onFail(Object input, String msg) {
				listener.onFail(input, msg);
			}

			@Override
			public void onComplete(Object input, Object datas) {
				// A reply of {"code":200} completes with datas 200. Any other code, e.g. 500,
				// fails with "code 500", and unreadable JSON converts to null and fails with "code
				// null".
				if (Integer.valueOf(200).equals(datas)) {
					listener.onComplete(input, datas);
				} else {
					listener.onFail(input, "code " + datas);
				}
			}
		}, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				try {
					return new JSONObject(json).getInt("code");
				} catch (Exception e) {
					return null;
				}
			}
		});
	}
}
