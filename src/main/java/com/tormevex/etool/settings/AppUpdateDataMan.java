/*
 * Fetches the latest app-update record from a remote handler over HTTP, and remembers for each
 * calendar day whether the update prompt was shown. listAppUpdate checks connectivity, then posts
 * form parameters through an asynchronous DownloadTask. The caller's listener receives either an
 * AppUpdate built from the JSON response or a failure message. The daily flag is a date string
 * that setShowUpdateToday stores in preferences and isShowUpdateToday compares against today's
 * date.
 */
package com.tormevex.etool.settings;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.DownloadTask;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.common.util.AsyncTasks;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ProcotolParseUtil;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.util.XiaoYouLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class AppUpdateDataMan extends SuperDataMan {

	/**
	 * Lazily created single instance, handed out by the synchronized getter.
	 */
	private static AppUpdateDataMan appUpdateDataMan;

	private AppUpdateDataMan() {
	}

	public static synchronized AppUpdateDataMan getAppUpdateDataMan() {
		if (appUpdateDataMan == null) {
			appUpdateDataMan = new AppUpdateDataMan();
		}
		return appUpdateDataMan;
	}

	public void listAppUpdate(
			final HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://service.example/api/api.s?h=BaiKeAppUpdateHandler";

		// Without a connection, a toast is shown, the listener gets onFail with an empty input and
		// message, and no request is made.
		if (!AndroidUtils
				.isNetworkConnected(EToolApplication.getInstance())) {
			ToastUtils
					.show(EToolApplication.getInstance(), "连不上网络咯!");
			httpModuleHandleListener.onFail("", "");
		} else {
			XiaoYouLog.d("request url:" + url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The request parameters come from the inherited fullRequestParams.
			fullRequestParams(nameValuePairs);
			try {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// The callback runs when the task finishes. A null response, a null parse result
				// or a bad field leads to onFail; a fully parsed record leads to onComplete.
				AsyncTasks.safeExecuteOnExecutor(new DownloadTask(
						new DownloadTask.DownloadTaskListener() {

							@Override
							public void onComplete(String url,
									DownloadResponse downloadResponse) {
								if (downloadResponse == null) {
									httpModuleHandleListener.onFail(url,
											"data is null");
									return;
								}

								JSONObject json = ProcotolParseUtil
										.parse(downloadResponse);
								if (json != null) {
									try {

										// All five fields are required. If getString or getInt
										// throws on an absent or mistyped key, the listener gets
										// "json parse error" instead of a partly filled AppUpdate.
										AppUpdate app = new AppUpdate();
										app.setTitle(json.getString("title")) ;
										app.setUrl(json.getString("url")) ;
										app.setRemark(json.getString("remark")) ;
										app.setVer(json.getString("ver")) ;
										app.setVerCode(json.getInt("verCode")) ;

										httpModuleHandleListener.onComplete(url,
												app);

									} catch (Exception e1) {
										httpModuleHandleListener.onFail(url,
												"json parse error");
									}

								} else {
									httpModuleHandleListener.onFail(url, "json parse error");
								}

							}

						}), httpPost);
			} catch (Exception e) {
				// Reached when building the entity or submitting the task throws; the listener
				// then gets the exception's message.
				XiaoYouLog.d("fail to fetch data: ", e);
				httpModuleHandleListener.onFail(url, e.getMessage());
			}

		}
	}

	public boolean isShowUpdateToday(){
		// Both methods use the same date string for the current time, so the flag reads true only
		// on the day it was saved and lapses once the date changes.
		String dateStr = TimeUtil.getDate(System.currentTimeMillis());
		return getPref("config_update_today", "").equals(dateStr); 
	}
	
	public void setShowUpdateToday(){
		String dateStr = TimeUtil.getDate(System.currentTimeMillis());
		savePref("config_update_today", dateStr) ; 
	}
}
