/*
 * Fetches new messages for the logged-in user from the backend. receiveMsgsFromUI reads the openId
 * from UserDataMan and builds the query URL. Its converter parses the reply into Msg objects,
 * saves each one through MsgSQLDataMan and returns the list, which the inherited handle passes on
 * to the listener.
 */
package com.tormevex.etool.msg;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgDataMan extends SuperDataMan {

	private static MsgDataMan msgDataMan;

	private MsgDataMan() {
	}

	public static synchronized MsgDataMan getDataMan() {
		if (msgDataMan == null) {
			msgDataMan = new MsgDataMan();
		}
		return msgDataMan;
	}

	/**
	 * Fetches the logged-in user's new messages and stores them unread; the listener gets them as a
	 * List<Msg>. With no user it fails at once.
	 */
	public void receiveMsgsFromUI(String product, HttpModuleHandleListener listener) {
		User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			listener.onFail("", "no user");
			return;
		}
		// Captured by the converter, so the saved rows carry the openId this request was made for.
		final String openId = user.getOpenId();
		String url = "http://service.example/api/api.s?h=QueryMsgHandler&openId=" + openId + "&product=" + product;
		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, listener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<Msg> msgs = new ArrayList<Msg>();
				try {
					Map map = EToolMan.getManager().getGson().fromJson(json, HashMap.class);
					// Any parse or mapping error is swallowed and leaves the empty list, so the
					// listener gets an empty list rather than a failure.
					msgs = ReflectionUtil.fillMapByReflect(Msg.class, map);
				} catch (Exception e) {
				}
				for (Msg msg : msgs) {
					MsgSQLDataMan.getDbDataManager().saveMsg(msg, openId);
				}
				return msgs;
			}
		});
	}
}
