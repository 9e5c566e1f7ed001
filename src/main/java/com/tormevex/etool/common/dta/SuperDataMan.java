/*
 * Base class for the data managers: static helpers read and write one private preferences file,
 * and handle sends a form POST with the caller's fields plus the common client fields, then
 * reports through the listener. The reply is handled in a DownloadTask callback on the main
 * thread, where a failed request or non-200 status goes to onFail and anything else is converted
 * and passed to onComplete.
 */
package com.tormevex.etool.common.dta;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.common.ClientMetadata;
import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.DownloadTask;
import com.tormevex.etool.common.util.AsyncTasks;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.util.XiaoYouLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base of the data managers: preferences, the common request parameters and the form POST to
 * the backend.
 */
public class SuperDataMan {

	/**
	 * Preference keys shared with other managers; SETTING_2G lets downloads run off wifi.
	 */
	public static final String SETTING_PLAY_BACKGROUND = "setting_play_background";

	public static final String SETTING_PLAY_CLOSE = "setting_play_close";

	public static final String SETTING_2G = "setting_2g";

	private static SharedPreferences getPrefs() {
		// Every getter and setter below goes through this one file, so keys from all managers
		// share one namespace.
		return EToolApplication.getInstance().getSharedPreferences("etool", Context.MODE_PRIVATE);
	}

	public static String getPref(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static boolean getPref(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public static int getPref(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	public static void savePref(String key, String value) {
		// commit writes synchronously; its boolean result is not checked.
		getPrefs().edit().putString(key, value).commit();
	}

	public static void savePref(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}

	public static void savePref(String key, int value) {
		getPrefs().edit().putInt(key, value).commit();
	}

	/**
	 * Adds product, clientId, versionCode and, for a logged-in user, openId and loginType.
	 */
	public void fullRequestParams(List<NameValuePair> params) {
		Context context = EToolApplication.getInstance();
		ClientMetadata cmd = ClientMetadata.getInstance(context);
		// The device id is preferred; when it is null or empty the stored random id is sent
		// instead.
		String clientId = cmd.getImei();
		if (TextUtils.isEmpty(clientId)) {
			clientId = cmd.getAuid();
		}
		params.add(new BasicNameValuePair("product", UserConfig.product));
		params.add(new BasicNameValuePair("clientId", clientId));
		try {
			// A failing version lookup only drops versionCode; the request still goes out.
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			params.add(new BasicNameValuePair("versionCode", String.valueOf(versionCode)));
		} catch (Exception e) {
		}
		User user = UserDataMan.getUserDataMan().getUser();
		// Logged-out requests carry no openId or loginType at all.
		if (user != null) {
			params.add(new BasicNameValuePair("openId", user.getOpenId()));
			params.add(new BasicNameValuePair("loginType", user.getLoginType()));
		}
	}

	/**
	 * POSTs params (a Map, or a bean whose fields become form fields) and the common parameters
	 * to url, and hands the converted reply to the listener.
	 */
	public void handle(final String url, Object params, final HttpModuleHandleListener listener,
			final IHttpJsonConvert convert) {
		// Offline: a toast is shown and onFail gets the url and an empty message, with no request
		// made.
		if (!AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
			ToastUtils.show(EToolApplication.getInstance(), "连不上网络咯!");
			listener.onFail(url, "");
			return;
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try {
			if (params instanceof Map) {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
					// Null values are left out rather than sent as the text null.
					if (entry.getValue() != null) {
						nameValuePairs.add(new BasicNameValuePair(String.valueOf(entry.getKey()),
								String.valueOf(entry.getValue())));
					}
				}
			} else if (params != null) {
				// getDeclaredFields sees only the bean's own class, not fields inherited from a
				// superclass; static and null fields are skipped.
				for (Field field : params.getClass().getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					field.setAccessible(true);
					Object value = field.get(params);
					if (value != null) {
						nameValuePairs.add(new BasicNameValuePair(field.getName(), String.valueOf(value)));
					}
				}
			}
			// Common fields are appended after the caller's, so both go into the same form body.
			fullRequestParams(nameValuePairs);
			XiaoYouLog.d("request url:" + url);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// The task runs on the shared thread pool; the callback below runs on the main thread.
			AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {

				@Override
				public void onComplete(String u, DownloadResponse response) {
					if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
						listener.onFail(url, "request failed");
						return;
					}
					// convert also runs on the main thread, before onComplete is called.
					listener.onComplete(url, convert.convert(response.getBody()));
				}
			}), httpPost);
		} catch (Exception e) {
			XiaoYouLog.d("fail to fetch data: ", e);
			// Errors while building the request end here; the message passed on may be null.
			listener.onFail(url, e.getMessage());
		}
	}
}
