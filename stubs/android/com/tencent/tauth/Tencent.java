/*
 * Stands in for com.tencent.tauth.Tencent of the QQ SDK (QQ sign-in).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain stand-in: login signs in one stand-in account per
 * app id at once, with no QQ app and no network.
 */
public class Tencent {

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Hands back the account's openid with its QQ profile (nickname, gender, province, city,
	 * figureurl_qq_2).
	 */
	public JSONObject login(Activity activity, String scope) {
		try {
			return new JSONObject().put("openid", "qq-" + appId).put("nickname", "QQ用户")
					.put("gender", "男").put("province", "北京").put("city", "北京")
					.put("figureurl_qq_2", "http://files.example/u2.png");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
