/*
 * Stands in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK (WeChat sign-in).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain stand-in: its IWXAPI signs in one stand-in
 * account per app id.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public String sendAuthReq(String scope) {
				try {
					return new JSONObject().put("openid", "wx-" + appId).put("nickname", "微信用户")
							.put("sex", 1).put("province", "广东").put("city", "深圳").put("country", "CN")
							.put("headimgurl", "http://files.example/u1.png")
							.put("unionid", "union-" + appId).toString();
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}
}
