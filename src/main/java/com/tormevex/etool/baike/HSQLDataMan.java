/*
 * Keeps fetched feed articles per channel and per-user favourites in two local tables, storing
 * each article whole as Gson JSON in a content column and reading it back the same way. The
 * singleton makes sure both tables exist on first access, before any query runs. Rows are ordered
 * by their autoincrement key, so the latest inserts come first in the list queries.
 */
package com.tormevex.etool.baike;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.user.DbSupport;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored articles per channel and the favourites, each kept as Gson JSON.
 */
public class HSQLDataMan extends DbSupport {

	private static HSQLDataMan dbDataManager;

	private HSQLDataMan() {
	}

	public static HSQLDataMan getDbDataManager() {
		if (dbDataManager == null) {
			dbDataManager = new HSQLDataMan();
			// Runs only when the singleton is first built, so later calls skip the table probes.
			dbDataManager.checkTables();
		}
		return dbDataManager;
	}

	public void checkTables() {
		try {
			// An exception from the probe query is taken to mean the table is missing, and it is
			// created.
			getSystemDbContext().queryList("select * from baike_acticle limit 1", new String[] {});
		} catch (Exception e) {
			getSystemDbContext().execSQL("create table baike_acticle(aid integer primary key autoincrement,id bigint,channel varchar(50),content text);");
		}
		try {
			getSystemDbContext().queryList("select * from baike_favorite limit 1", new String[] {});
		} catch (Exception e) {
			getSystemDbContext().execSQL("create table baike_favorite(fid integer primary key autoincrement,id bigint,openId varchar(200),content text);");
		}
	}

	/**
	 * Saves from the last to the first, so the list's head is the newest saved row and a later
	 * listActicle gives the same order. A saved id moves to the head of its channel.
	 */
	public void saveActicles(List<BaikeActicle> las, String channel) {
		for (int i = las.size() - 1; i >= 0; i--) {
			BaikeActicle a = las.get(i);
			String id = String.valueOf(a.getId());
			// Deleting first keeps one row per id and channel and gives a re-saved id a new,
			// higher aid. Example: [A, B, C] is inserted C, then B, then A, so A gets the highest
			// aid.
			getSystemDbContext().executeSQL("delete from baike_acticle where id = ? and channel = ?",
					new String[] { id, channel });
			getSystemDbContext().executeSQL("insert into baike_acticle(id,channel,content) values(?,?,?)",
					new String[] { id, channel, toJson(a) });
		}
	}

	public List<BaikeActicle> listActicle(String channel, int from, int size) {
		// from is an offset and size a count over the newest-first rows; from 20 with size 10
		// gives the 21st to 30th rows.
		return toList(getSystemDbContext().queryList(
				"select content from baike_acticle where channel = ? order by aid desc limit ?,?",
				new String[] { channel, String.valueOf(from), String.valueOf(size) }));
	}

	public void saveFavoriteActicle(BaikeActicle a, String openId) {
		// Inserts without checking for an existing row with the same id and openId.
		getSystemDbContext().executeSQL("insert into baike_favorite(id,openId,content) values(?,?,?)",
				new String[] { String.valueOf(a.getId()), openId, toJson(a) });
	}

	public boolean isExistFavoriteActicle(Long id) {
		return getSystemDbContext().queryList("select id from baike_favorite where id = ? and openId = ?",
				new String[] { String.valueOf(id), currentOpenId() }).size() > 0;
	}

	public void deleteFavoriteActicle(Long id) {
		getSystemDbContext().executeSQL("delete from baike_favorite where id = ? and openId = ?",
				new String[] { String.valueOf(id), currentOpenId() });
	}

	/** The logged-in user's openId, "" with no user: favourites are per user. */
	private String currentOpenId() {
		User user = UserDataMan.getUserDataMan().getUser();
		return user == null ? "" : user.getOpenId();
	}

	public List<BaikeActicle> listFavoriteActicle(String openId, int from, int size) {
		return toList(getSystemDbContext().queryList(
				"select content from baike_favorite where openId = ? order by fid desc limit ?,?",
				new String[] { openId, String.valueOf(from), String.valueOf(size) }));
	}

	/**
	 * The article with this id, from the stored feed or else the favourites; null when neither
	 * holds it.
	 */
	public BaikeActicle listBaikeActicle(Long id) {
		String[] args = new String[] { String.valueOf(id) };
		// Matches the id in any channel and takes the first row found.
		List<BaikeActicle> las = toList(getSystemDbContext().queryList(
				"select content from baike_acticle where id = ? limit 1", args));
		if (las.isEmpty()) {
			las = toList(getSystemDbContext().queryList(
					"select content from baike_favorite where id = ? limit 1", args));
		}
		return las.isEmpty() ? null : las.get(0);
	}

	private String toJson(BaikeActicle a) {
		return EToolMan.getManager().getGson().toJson(a);
	}

	private List<BaikeActicle> toList(List<String[]> datas) {
		List<BaikeActicle> las = new ArrayList<BaikeActicle>();
		for (String[] data : datas) {
			// Each query here selects only content, so column 0 is the JSON of one article.
			las.add(EToolMan.getManager().getGson().fromJson(data[0], BaikeActicle.class));
		}
		return las;
	}
}
