/*
 * Local store for messages in the shared database. Each row holds its owner's openId, a read flag,
 * the create time and the whole Msg as JSON. The first getDbDataManager call creates the table if
 * a probe query fails. saveMsg inserts unread rows, listMsg decodes the JSON back, and readAllMsg
 * and getUnReadedMsgNum work on the flag.
 */
package com.tormevex.etool.msg;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.user.DbSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages, kept with a read flag.
 */
public class MsgSQLDataMan extends DbSupport {

	private static MsgSQLDataMan dbDataManager;

	private MsgSQLDataMan() {
	}

	public static MsgSQLDataMan getDbDataManager() {
		if (dbDataManager == null) {
			dbDataManager = new MsgSQLDataMan();
			dbDataManager.checkMsg();
		}
		return dbDataManager;
	}

	public void checkMsg() {
		try {
			// The probe throws when the msg table does not exist, and that exception is the only
			// trigger for creating it.
			getSystemDbContext().queryList("select * from msg limit 1", new String[] {});
		} catch (Exception e) {
			getSystemDbContext().execSQL("create table msg(mid integer primary key autoincrement,openId varchar(200),readed int,time bigint,content text);");
		}
	}

	public void saveMsg(Msg msg, String openId) {
		getSystemDbContext().executeSQL("insert into msg(openId,readed,time,content) values(?,0,?,?)",
				new String[] { openId, String.valueOf(msg.getCreateTime()),
						EToolMan.getManager().getGson().toJson(msg) });
	}

	/**
	 * Newest first.
	 */
	public List<Msg> listMsg(String openId) {
		List<String[]> datas = getSystemDbContext().queryList(
				"select content from msg where openId = ? order by time desc, mid desc", new String[] { openId });
		List<Msg> msgs = new ArrayList<Msg>();
		for (String[] data : datas) {
			msgs.add(EToolMan.getManager().getGson().fromJson(data[0], Msg.class));
		}
		return msgs;
	}

	public int getUnReadedMsgNum(String openId) {
		List<String[]> datas = getSystemDbContext().queryList(
				"select count(*) from msg where openId = ? and readed = 0", new String[] { openId });
		// count(*) returns one row with one column, e.g. "3", which is parsed to 3.
		return Integer.parseInt(datas.get(0)[0]);
	}

	public void readAllMsg(String openId) {
		getSystemDbContext().executeSQL("update msg set readed = 1 where openId = ?", new String[] { openId });
	}
}
