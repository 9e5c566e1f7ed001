/*
 * Singleton that fetches the article feed for a channel through the shared POST in SuperDataMan
 * and keeps one boolean video setting in preferences. pullData puts type and channel into the
 * query string and posts an empty map, so the form body holds only the common parameters.
 */
package com.tormevex.etool.baike;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaikeDataMan extends SuperDataMan {

	private static final String SETTING_VIDEO_NOT_VOICE = "setting_video_not_voice";

	private static BaikeDataMan baikeDataMan;

	private BaikeDataMan() {
	}

	public static synchronized BaikeDataMan getBaikeDataMan() {
		if (baikeDataMan == null) {
			baikeDataMan = new BaikeDataMan();
		}
		return baikeDataMan;
	}

	/**
	 * Pulls the channel's articles this client has not been sent yet; onComplete gets a
	 * List<BaikeActicle>.
	 */
	public void pullData(int type, String channel, HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://service.example/api/api.s?h=BaiKeListHandler&type=" + type + "&channel=" + channel;
		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<BaikeActicle> acticles = new ArrayList<BaikeActicle>();
				// Any parse or mapping error leaves the empty list, so onComplete gets an empty
				// list rather than null on a bad reply.
				try {
					// The reply is parsed into a plain map first; ReflectionUtil then builds the
					// articles from it.
					Map map = EToolMan.getManager().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(BaikeActicle.class, map);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	public boolean isVideoNotVoice() {
		// Defaults to false when never saved.
		return getPref(SETTING_VIDEO_NOT_VOICE, false);
	}

	public void setVideoNotVoice(boolean notVoice) {
		savePref(SETTING_VIDEO_NOT_VOICE, notVoice);
	}
}
