/*
 * Singleton that loads one listening article by id through the shared POST and keeps the listening
 * state in preferences: the last article as Gson JSON, favourite and downloaded ids as
 * comma-framed id lists, and the play model number.
 */
package com.tormevex.etool.listen;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Listening articles from the backend, and what is kept about them on the device: the last one
 * listened, favourites, downloads (ids in preferences) and the play model.
 */
public class ListenDataMan extends SuperDataMan {
	private static final String LAST_LISTEN = "listen_last";
	private static final String FAVOR_LISTEN = "listen_favor";
	private static final String DOWNLOAD_LISTEN = "listen_download";
	private static final String PLAY_MODEL = "listen_play_model";
	/**
	 * Indexed by the play model, so the order must match 0, 1, 2.
	 */
	private static final String[] PLAY_MODEL_TIPS = { "单曲循环", "列表循环", "随机播放" };

	private static ListenDataMan listenDataMan;

	private ListenDataMan() {
	}

	public synchronized static ListenDataMan getListenDataMan() {
		if (listenDataMan == null) {
			listenDataMan = new ListenDataMan();
		}
		return listenDataMan;
	}

	/**
	 * Hands the ListenActicle to the listener, or null when the backend does not know the id.
	 */
	public void listArticle(Long id, HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://service.example/api/api.s?h=ListenArticleHandler&id=" + id;
		handle(url, new HashMap<String, String>(), httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				try {
					// Only a reply whose code field is 200 is mapped; any other code or unparsable
					// JSON yields null.
					if (new JSONObject(json).optInt("code") == 200) {
						return EToolMan.getManager().getGson().fromJson(json, ListenActicle.class);
					}
				} catch (Exception e) {
				}
				return null;
			}
		});
	}

	public void saveLastListenActicle(ListenActicle la) {
		savePref(LAST_LISTEN, EToolMan.getManager().getGson().toJson(la));
	}

	public ListenActicle getLastListenActicle() {
		String json = getPref(LAST_LISTEN, "");
		// The empty default means nothing was saved yet, giving null.
		return json.length() == 0 ? null : EToolMan.getManager().getGson().fromJson(json, ListenActicle.class);
	}

	public void toggleFavor(ListenActicle la) {
		if (containFavor(la)) {
			// Lists look like ,3,7, so each id has a comma on both sides: removing 3 replaces ,3,
			// with , to give ,7, and adding 9 gives ,3,7,9,.
			savePref(FAVOR_LISTEN, getPref(FAVOR_LISTEN, ",").replace("," + la.getId() + ",", ","));
		} else {
			savePref(FAVOR_LISTEN, getPref(FAVOR_LISTEN, ",") + la.getId() + ",");
		}
	}

	public boolean containFavor(ListenActicle la) {
		// Searching with both commas keeps id 1 from matching inside ,11,.
		return getPref(FAVOR_LISTEN, ",").contains("," + la.getId() + ",");
	}

	public void saveDownloadListen(ListenActicle la) {
		// The check keeps an id from being listed twice.
		if (!containDownloadListen(la)) {
			savePref(DOWNLOAD_LISTEN, getPref(DOWNLOAD_LISTEN, ",") + la.getId() + ",");
		}
	}

	public boolean containDownloadListen(ListenActicle la) {
		return getPref(DOWNLOAD_LISTEN, ",").contains("," + la.getId() + ",");
	}

	public void removeAllDownloadListen() {
		// Resets to the bare comma rather than an empty string, so later appends keep the comma
		// framing.
		savePref(DOWNLOAD_LISTEN, ",");
	}

	/**
	 * 0 single loop, 1 list loop, 2 random.
	 */
	public int getPlayModel() {
		// Defaults to 1, list loop, when never set.
		return getPref(PLAY_MODEL, 1);
	}

	public int changePlayModelAndTip() {
		// Steps 0 to 1 to 2 and back to 0; from 2, (2 + 1) % 3 is 0.
		int model = (getPlayModel() + 1) % 3;
		savePref(PLAY_MODEL, model);
		ToastUtils.show(PLAY_MODEL_TIPS[model]);
		return model;
	}
}
