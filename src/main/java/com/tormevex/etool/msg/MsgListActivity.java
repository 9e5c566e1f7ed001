/*
 * Reads the current user's messages from MsgSQLDataMan by openId. Each Msg becomes a row with its
 * content and its formatted create time, shown through a two-line SimpleAdapter.
 */
package com.tormevex.etool.msg;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user's messages, newest first. Opening the screen marks them all read.
 */
public class MsgListActivity extends EToolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		User user = UserDataMan.getUserDataMan().getUser();
		// With no user the list stays empty, so the empty label shows instead.
		if (user != null) {
			for (Msg msg : MsgSQLDataMan.getDbDataManager().listMsg(user.getOpenId())) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("content", msg.getContent());
				row.put("time", TimeUtil.getDate(msg.getCreateTime()));
				rows.add(row);
			}
			// Runs after the rows are built, so this screen still shows every message, while the
			// unread count drops to zero.
			MsgSQLDataMan.getDbDataManager().readAllMsg(user.getOpenId());
		}
		ListView msgList = (ListView) findViewById(R.id.msgList);
		msgList.setEmptyView(findViewById(R.id.emptyLabel));
		msgList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "content", "time" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
