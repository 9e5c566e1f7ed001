/*
 * Settings screen with buttons for clearing downloaded listen files, updating the app, opening the
 * market page, sending feedback and logging out. Each onResume asks AppUpdateDataMan for the
 * latest release and keeps the result in appUpdate. The version label shows that result, and when
 * the version code counts as newer a confirm dialog offers it; confirming starts an AppDownload.
 * appData holds the running download so that a second tap does not start another.
 */
package com.tormevex.etool.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.FileDownload;
import com.tormevex.etool.listen.ListenDataMan;
import com.tormevex.etool.market.MarketUtils;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.DialogUtils;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.update.AppDData;
import com.tormevex.update.AppDownload;

public class SettingActivity extends EToolActivity {

	private View updateAppBtn;
	private View clearCacheBtn;
	private TextView updateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		updateAppBtn = findViewById(R.id.updateAppBtn);
		updateInfo = (TextView) findViewById(R.id.updateInfo);
		clearCacheBtn = findViewById(R.id.clearCacheBtn);
		clearCacheBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes both the stored listen files and their download records.
				FileDownload.removeListenFiles();
				ListenDataMan.getListenDataMan().removeAllDownloadListen();
				ToastUtils.show(SettingActivity.this, "已清除");
			}
		});

		updateAppBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// appUpdate stays null until the first successful version check, so taps before
				// then do nothing.
				if (appUpdate != null)
					updateApp(appUpdate);
			}
		});

		View marketBtn = findViewById(R.id.marketBtn);
		marketBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toMarket(v);
			}
		});
		View feedbackBtn = findViewById(R.id.feedbackBtn);
		feedbackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toFeedBack(v);
			}
		});

		View exitBtn = findViewById(R.id.exitBtn);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserDataMan.getUserDataMan().unLogin();
				ToastUtils.show("退出成功！");
				SettingActivity.this.finish();
			}
		});
		
		// The logout button is made visible only when a user is stored; otherwise it keeps the
		// visibility set by the layout.
		User user = UserDataMan.getUserDataMan().getUser();
		if(user!=null){
			exitBtn.setVisibility(View.VISIBLE);
		}
	}

	public void toMarket(View v) {
		MarketUtils.launchAppDetail(this);
	}

	public void toFeedBack(View v) {
		SettingsForwardHelper.toFeedToMeActivity(this);
	}

	public void updateAppVersion() {
		AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(
				new HttpModuleHandleListener() {

					// Failures are ignored, leaving the label and any earlier appUpdate unchanged.
					@Override
					public void onFail(Object input, String msg) {
					}

					@Override
					public void onComplete(Object input, Object datas) {
						// Runs after every successful check, so each resume while a newer version
						// exists shows the dialog again.
						appUpdate = (AppUpdate) datas;
						setUpdateVersionLabel();
						updateApp(appUpdate);
					}

				});

	}

	public void toAbout(View v) {
		SettingsForwardHelper.toFeedActivity(this);
	}

	private AppUpdate appUpdate;

	public void setUpdateVersionLabel() {
		if (appUpdate != null) {
			int newVersionCode = appUpdate.getVerCode();
			String versionName = appUpdate.getVer();
			// isUpdate decides from the server's version code whether to show the new-version text
			// with the version name or the up-to-date text.
			if (AndroidUtils.isUpdate(newVersionCode, this)) {
				updateInfo.setText("发现新版本" + versionName);
			} else {
				updateInfo.setText("已是最新版本");
			}
		}
	}

	public void updateApp(final AppUpdate appUpdate) {
		int newVersionCode = appUpdate.getVerCode();
		if (AndroidUtils.isUpdate(newVersionCode, this)) {
			showUpdateNormalDia(appUpdate);
		}
	}

	private void showUpdateNormalDia(final AppUpdate appUpdate) {
		DialogUtils.showConfirmNormalDia("发现新版本：" + appUpdate.getTitle() + " "
				+ appUpdate.getVerCode(), appUpdate.getRemark(), "升级", "取消",
				this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The label passed is the title plus the version code; for example, title
						// "V2" with code 12 gives "V2 12".
						downloadApp(appUpdate.getTitle() + " "
								+ appUpdate.getVerCode());

					}
				});
	}

	public void downloadApp(String versionName) {
		// A download that is still running blocks a new one. When there is no download or it has
		// finished, a fresh AppDData replaces it.
		if (appData != null && appData.isDownloading()) {
			ToastUtils.show(this, "已在下载了，请稍后!");
		} else {
			// The URL comes from the appUpdate field set by the last successful check.
			appData = new AppDData(appUpdate.getUrl(), "英语百科");
			new AppDownload(this, appData).startDownload();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks every time the screen comes to the front, including the first showing after
		// onCreate.
		updateAppVersion();
	}

	private AppDData appData;
}
