/*
 * Keeps a history of footprint records in a footprint table of the system database, storing each
 * record as Gson JSON in the content column. The singleton getter creates the table on first use,
 * and saves skip a record that matches the newest one. Listing, counting and deleting by fid read
 * or change the same table.
 */
package com.tormevex.etool.user;

import android.util.Log;

import com.tormevex.etool.EToolMan;

import java.util.ArrayList;
import java.util.List;

public class UserSQLDataMan extends DbSupport {

	private static UserSQLDataMan dbDataManager;

	private UserSQLDataMan() {
	}

	/**
	 * Not synchronized; the first call also probes the table before returning the instance.
	 */
	public static UserSQLDataMan getDbDataManager() {
		if (dbDataManager == null) {
			dbDataManager = new UserSQLDataMan();
			dbDataManager.checkFootPrint();
		}
		return dbDataManager;
	}

	public void checkFootPrint() {
		try {
			// Any failure of the probe query is treated as a missing table and leads to creating
			// it.
			getSystemDbContext().queryList("select * from footprint limit 1",
					new String[] {});
		} catch (Exception e) {
			String sql = "create table footprint(fid integer,type int,content text, time bigint,title varchar(500),primary key(fid));";
			getSystemDbContext().execSQL(sql);
		}
	}

	public void saveFootPrint(FootPrint footPrint) {
		// Only the newest row is compared. An equal title (ignoring case), an equal or both-null
		// desc and an equal type count as a repeat, and nothing is inserted. A stored null title
		// never matches.
		List<FootPrint> fps = listFootPrint(0, 1);
		if (fps.size() > 0) {
			FootPrint fp = fps.get(0);
			int type = fp.getType();
			if (fp.getTitle()!=null && fp.getTitle().equalsIgnoreCase(footPrint.getTitle())) {
				if (fp.getDesc() == null ? footPrint.getDesc() == null : fp.getDesc().equalsIgnoreCase(footPrint.getDesc())) {
					if (type == footPrint.getType()) {
						return;
					}
				}
			}
		}
		// fid is left out, so SQLite assigns it as the integer primary key.
		String insertSQL = "insert into footprint(time,title ,content,type) values(?,?,?,?)";
		String content = EToolMan.getManager().getGson().toJson(footPrint);
		getSystemDbContext().executeSQL(
				insertSQL,
				new String[] { "" + System.currentTimeMillis(), footPrint.getTitle(), content,
						String.valueOf(footPrint.getType()) });
	}

	public List<FootPrint> listFootPrint(int from, int size) {
		// Rows come newest first by fid, with from as the offset and size as the count; for
		// example, from 0 and size 1 gives only the latest row.
		List<String[]> datas = getSystemDbContext().queryList(
				"select fid,time,title,content from footprint order by fid desc limit " + from + "," + size,
				new String[] {});
		List<FootPrint> fps = new ArrayList<FootPrint>();
		for (String[] data : datas) {
			try {
				// Rows whose JSON fails to parse are logged and skipped, so the list can be
				// shorter than size.
				fps.add(getFootPrint(data));
			} catch (Exception e) {
				Log.w("usersql", e);
			}
		}
		return fps;
	}

	public FootPrint getFootPrint(String data[]) {
		// The record is rebuilt only from the JSON in the content column (index 3), not from the
		// fid, time or title columns.
		String content = data[3];
		return EToolMan.getManager().getGson().fromJson(content, FootPrint.class);
	}

	public void deleteFootPrint(Long id) {
		String deleteSQL = "delete from footprint  where fid = ?";
		getSystemDbContext()
				.executeSQL(deleteSQL, new String[] { String.valueOf(id) });
	}

	public int listFootPrintSize() {
		List<String[]> datas = getSystemDbContext().queryList(
				"select count(*) from footprint ", new String[] {});
		int r = 0;
		if (datas != null && datas.size() > 0) {
			try {
				// A missing or non-numeric count yields 0.
				r = Integer.parseInt(datas.get(0)[0]);
			} catch (NumberFormatException e) {
			}
		}
		return r;
	}

}
