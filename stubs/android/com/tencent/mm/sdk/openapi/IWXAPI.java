/*
 * Stands in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat SDK (WeChat sign-in).
 */
package com.tencent.mm.sdk.openapi;

/**
 * Plain stand-in: it signs in a stand-in account
 * at once, with no WeChat app and no network.
 */
public interface IWXAPI {

	/**
	 * Signs the user in and hands back the account's profile JSON (openid, nickname, sex,
	 * province, city, country, headimgurl, unionid).
	 */
	String sendAuthReq(String scope);
}
