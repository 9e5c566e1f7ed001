/*
 * Stores each WordBook as Gson JSON in a wordbook table keyed by word, with a save time used for
 * ordering. getDbDataManager creates the single instance and makes sure the table exists before
 * any other query runs.
 */
package com.tormevex.etool.wordbook;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.user.DbSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The word book on the device: one row per word, the WordBook kept as JSON.
 */
public class WordBookSQLDataMan extends DbSupport {

	private static WordBookSQLDataMan dbDataManager;

	private WordBookSQLDataMan() {
	}

	public static WordBookSQLDataMan getDbDataManager() {
		if (dbDataManager == null) {
			dbDataManager = new WordBookSQLDataMan();
			dbDataManager.checkWordBook();
		}
		return dbDataManager;
	}

	public void checkWordBook() {
		try {
			// A failing probe query is taken to mean the table is missing, and the table is then
			// created.
			getSystemDbContext().queryList("select * from wordbook limit 1", new String[] {});
		} catch (Exception e) {
			getSystemDbContext().execSQL(
					"create table wordbook(word varchar(200),content text,time bigint,primary key(word));");
		}
	}

	public boolean isExistWordBook(String word) {
		return getSystemDbContext().queryList("select word from wordbook where word = ?", new String[] { word })
				.size() > 0;
	}

	public void saveWordbook(WordBook wordBook) {
		String content = EToolMan.getManager().getGson().toJson(wordBook);
		// Insert-or-replace on the word key means saving a word again overwrites its content and
		// moves it to the newest time.
		getSystemDbContext().executeSQL("insert or replace into wordbook(word,content,time) values(?,?,?)",
				new String[] { wordBook.getWord(), content, "" + System.currentTimeMillis() });
	}

	public void deleteWordBook(String word) {
		getSystemDbContext().executeSQL("delete from wordbook where word = ?", new String[] { word });
	}

	/**
	 * Newest saved first.
	 */
	public List<WordBook> listWordBook() {
		List<WordBook> wordBooks = new ArrayList<WordBook>();
		// Only the JSON column is selected, so data[0] is that column of each row.
		for (String[] data : getSystemDbContext().queryList("select content from wordbook order by time desc",
				new String[] {})) {
			wordBooks.add(EToolMan.getManager().getGson().fromJson(data[0], WordBook.class));
		}
		return wordBooks;
	}
}
