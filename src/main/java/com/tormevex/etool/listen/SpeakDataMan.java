/*
 * Looks a word up on the backend word service and hands the result to a listener as a map. query
 * URL-encodes the word into the request URL, then passes it to the inherited handle with a
 * converter that turns the reply JSON into a WordQuery. If encoding fails, onFail gets the word as
 * input.
 */
package com.tormevex.etool.listen;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SpeakDataMan extends SuperDataMan {
	private static SpeakDataMan speakDataMan;

	private SpeakDataMan() {
	}

	/**
	 * Created lazily on first call; synchronized so concurrent first callers share one instance.
	 */
	public synchronized static SpeakDataMan getSpeakDataMan() {
		if (speakDataMan == null) {
			speakDataMan = new SpeakDataMan();
		}
		return speakDataMan;
	}

	/**
	 * Looks the word up; the result map holds the WordQuery under "wordResult", null when the
	 * word is unknown.
	 */
	public void query(String word, HttpModuleHandleListener httpModuleHandleListener) {
		String url;
		try {
			url = "http://service.example/api/api.s?h=WordQueryHandler&word=" + URLEncoder.encode(word, "UTF-8");
		} catch (Exception e) {
			httpModuleHandleListener.onFail(word, e.getMessage());
			return;
		}
		handle(url, new HashMap<String, String>(), httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				Map<String, Object> result = new HashMap<String, Object>();
				WordQuery wordQuery = null;
				try {
					// A code other than 200, a missing code (optInt gives 0) or unparsable JSON
					// all leave wordQuery null, so the listener sees the key with a null value,
					// not a failure.
					if (new JSONObject(json).optInt("code") == 200) {
						wordQuery = EToolMan.getManager().getGson().fromJson(json, WordQuery.class);
					}
				} catch (Exception e) {
				}
				result.put("wordResult", wordQuery);
				return result;
			}
		});
	}
}
