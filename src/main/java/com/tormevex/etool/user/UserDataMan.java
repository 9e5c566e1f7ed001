/*
 * Stores the logged-in user as a Gson JSON string under one preference key. That user can be built
 * from the device ID, from a Weixin profile JSON or from a QQ profile object. getUser reads the
 * key back and treats an empty value as logged out; unLogin writes an empty string to reach that
 * state. loginToServer posts the stored user to a login handler when online and returns the
 * response's code and msg as a map.
 */
package com.tormevex.etool.user;

import android.text.TextUtils;
import android.util.Log;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.ClientMetadata;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.AndroidUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataMan extends SuperDataMan {

	private static UserDataMan userDataMan;

	private UserDataMan() {
	}

	public static synchronized UserDataMan getUserDataMan() {
		if (userDataMan == null) {
			userDataMan = new UserDataMan();
		}
		return userDataMan;
	}

	/**
	 * One preference key is shared by every save, read and logout, so changing it leaves
	 * previously stored users unreadable.
	 */
	public static final String USER_LOGIN_KEY = "login_user_v2";

	public void defaultToUser() {
		try {
			ClientMetadata cmd = ClientMetadata.getInstance(EToolApplication
					.getInstance());
			String clientId = cmd.getImei();
			// With no IMEI the id falls back to an auid-prefixed value; otherwise the IMEI gets
			// its own prefix, for example IMEI "123" becomes "imei:123".
			if (TextUtils.isEmpty(clientId)) {
				clientId = "auid:" + cmd.getAuid();
			} else {
				clientId = "imei:" + clientId;
			}
			String openId = clientId;
			String nickName = "匿名";
			int sex = 0;
			String city = "";
			String province = "";
			String country = "";
			String headimgurl = "http://service.example/dhead.png";
			String unionId = "";

			// Unlike the other two builders, this one sets neither a login type nor a product.
			User user = new User();
			user.setOpenId(openId);
			user.setNickname(nickName);
			user.setSex(sex);
			user.setCity(city);
			user.setProvince(province);
			user.setCountry(country);
			user.setHeadImgUrl(headimgurl);
			user.setUnionid(unionId);

			// Any exception above is swallowed, so a failure leaves the stored user unchanged.
			String userJson = EToolMan.getManager().getGson().toJson(user);
			savePref(USER_LOGIN_KEY, userJson);
		} catch (Exception e) {
		}
	}

	/**
	 * loginInfo is a JSON object with the fields "openid", "nickname", "sex",
	 * "province", "city", "country", "headimgurl" and "unionid".
	 * 
	 * @param loginInfo
	 */
	public void weixinToUser(String loginInfo, String product) {
		try {
			// A malformed string or any missing field throws before the save, so the previously
			// stored user remains.
			JSONObject json = new JSONObject(loginInfo);
			String openId = json.getString("openid");
			String nickName = json.getString("nickname");
			int sex = json.getInt("sex");
			String city = json.getString("city");
			String province = json.getString("province");
			String country = json.getString("country");
			String headimgurl = json.getString("headimgurl");
			String unionId = json.getString("unionid");

			User user = new User();
			user.setOpenId(openId);
			user.setNickname(nickName);
			user.setSex(sex);
			user.setCity(city);
			user.setProvince(province);
			user.setCountry(country);
			user.setHeadImgUrl(headimgurl);
			user.setUnionid(unionId);
			user.setProduct(product);
			user.setLoginType("weixin");

			String userJson = EToolMan.getManager().getGson().toJson(user);
			savePref(USER_LOGIN_KEY, userJson);
		} catch (JSONException e) {
		}
	}

	/**
	 * @param openId
	 * @param loginInfo
	 *            QQ profile with the fields "nickname", "gender", "city",
	 *            "province" and "figureurl_qq_2"
	 */
	public void qqToUser(String openId, JSONObject loginInfo, String product) {
		try {
			Log.i("user", "qq资料是==" + loginInfo.toString());
			String nickName = loginInfo.getString("nickname");
			// Gender "0" maps to sex 0; any other value maps to 1.
			int sex = loginInfo.getString("gender").equals("0") ? 0 : 1;
			String city = loginInfo.getString("city");
			String province = loginInfo.getString("province");
			// Country and unionid get fixed values; only the profile fields listed above are read.
			String country = "unknown";
			// Backslashes are stripped from the avatar URL, for example "a\/b" becomes "a/b".
			String headimgurl = loginInfo.getString("figureurl_qq_2").replace(
					"\\", "");
			String unionId = "unknown";

			User user = new User();
			user.setOpenId(openId);
			user.setNickname(nickName);
			user.setSex(sex);
			user.setCity(city);
			user.setProvince(province);
			user.setCountry(country);
			user.setHeadImgUrl(headimgurl);
			user.setUnionid(unionId);
			user.setLoginType("qq");
			user.setProduct(product);

			String userJson = EToolMan.getManager().getGson().toJson(user);
			savePref(USER_LOGIN_KEY, userJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void loginToServer(HttpModuleHandleListener listener) {
		// When offline, or when no user is stored, nothing is sent and the listener is never
		// called.
		if (AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
			User user = getUserDataMan().getUser();
			if (user != null) {
				String url = "http://user.example/api/api.s?h=LoginHandler";
				// The inherited handle posts the user, and this converter turns the response body
				// into a map.
				handle(url, user, listener, new IHttpJsonConvert() {

					@Override
					public Object convert(String json) {
						Map<String, Object> results = new HashMap<String, Object>();
						// The map gets both keys or none. msg is read before code is stored, so a
						// missing or bad field leaves the map empty.
						try {
							JSONObject j = new JSONObject(json);
							String msg = j.getString("msg");
							results.put("code", j.getInt("code"));
							results.put("msg", msg);
						} catch (Exception e) {
						}
						return results;
					}

				});
			}
		}
	}

	public void unLogin() {
		// Writing an empty string makes getUser return null.
		savePref(USER_LOGIN_KEY, "");
	}

	public void saveUser(User user) {
		String userJson = EToolMan.getManager().getGson().toJson(user);
		savePref(USER_LOGIN_KEY, userJson);
	}

	public User getUser() {
		String user = getPref(USER_LOGIN_KEY, "");
		if (TextUtils.isEmpty(user)) {
			return null;
		}
		// Any non-empty value is parsed as a User; a malformed stored value makes Gson throw
		// instead of returning null.
		return EToolMan.getManager().getGson().fromJson(user, User.class);
	}

}
