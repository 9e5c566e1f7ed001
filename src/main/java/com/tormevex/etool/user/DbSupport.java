/*
 * Opens one SQLite file lazily from the application object. Subclasses call the static
 * getSystemDbContext to run raw queries and statements on it.
 */
package com.tormevex.etool.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormevex.etool.EToolApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the local stores: one SQLite database shared by all of them.
 */
public class DbSupport {

	private static DbSupport systemDbContext;

	private SQLiteDatabase db;

	/**
	 * synchronized so concurrent first calls open the database once; the field is assigned only
	 * after db is set.
	 */
	public static synchronized DbSupport getSystemDbContext() {
		if (systemDbContext == null) {
			DbSupport context = new DbSupport();
			context.db = EToolApplication.getInstance().openOrCreateDatabase("etool.db",
					Context.MODE_PRIVATE, null);
			systemDbContext = context;
		}
		return systemDbContext;
	}

	/**
	 * Each row's columns as strings. Throws when the table is missing.
	 */
	public List<String[]> queryList(String sql, String[] args) {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			// Every column is read as a string, so numbers come back as text (a count of 3 as
			// "3"), and a NULL column gives null.
			while (cursor.moveToNext()) {
				String[] row = new String[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = cursor.getString(i);
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void executeSQL(String sql, String[] args) {
		db.execSQL(sql, args);
	}
}
