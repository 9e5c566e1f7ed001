/*
 * Sign-in screen with two handlers. Each one fetches the third-party profile, turns it into the
 * current user through UserDataMan and then calls loginToServer, which registers that user with
 * the backend. A failed reply calls unLogin and shows a toast; a successful one shows a toast and
 * closes the screen.
 */
package com.tormevex.etool.login;

import android.os.Bundle;
import android.view.View;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ToastUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in with WeChat or QQ: the profile becomes the current user, which is then registered with
 * the backend.
 */
public class ThirdLoginActivity extends EToolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_login);
	}

	/**
	 * The View parameter fits a click handler; the auth reply string goes to weixinToUser with the
	 * configured product.
	 */
	public void loginWeixin(View v) {
		String info = WXAPIFactory.createWXAPI(this, UserConfig.WX_APP_ID, false).sendAuthReq("snsapi_userinfo");
		UserDataMan.getUserDataMan().weixinToUser(info, UserConfig.product);
		loginToServer();
	}

	public void loginQQ(View v) {
		JSONObject info = Tencent.createInstance(UserConfig.QQ_APP_ID, this).login(this, UserConfig.QQ_SCOPE);
		UserDataMan.getUserDataMan().qqToUser(info.optString("openid"), info, UserConfig.product);
		loginToServer();
	}

	private void loginToServer() {
		UserDataMan.getUserDataMan().loginToServer(new HttpModuleHandleListener() {

			@Override
			public void onFail(Object input, String msg) {
				// Runs for transport failures and, through onComplete, for replies whose code is
				// not 200.
				UserDataMan.getUserDataMan().unLogin();
				ToastUtils.show(ThirdLoginActivity.this, "登录失败");
			}

			@Override
			public void onComplete(Object input, Object datas) {
				// Success needs code to equal the Integer 200; a missing code, or 200 parsed as
				// another type such as the Double 200.0, goes to onFail with the reply's msg.
				if (!Integer.valueOf(200).equals(((Map) datas).get("code"))) {
					onFail(input, (String) ((Map) datas).get("msg"));
					return;
				}
				ToastUtils.show(ThirdLoginActivity.this, "登录成功");
				finish();
			}
		});
	}
}
