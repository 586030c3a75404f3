/*
 * Reads the legacy database once in the constructor and leaves its values in static fields, so
 * callers use them without the database. Each construction resets those fields first. It fills
 * them only if the file exists, and an SQLiteException keeps whatever had been read before it.
 * close closes the database only if it was opened.
 */
package com.valletro.dzh.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * The SQLite database that app versions before data-storage version 2 kept the saved language,
 * the latest searches and the portfolio in: tables setting(language), latest_search(_id, code)
 * and my_portfolio(_id, code). Opening it copies them into the static fields, ids newest first;
 * with no old database (or an unreadable one) they stay -1 and empty.
 */
public class DatabaseHelper {

	public static final String NAME = "mwinner.db";

	/**
	 * Stays -1 when there is no database, no setting row, or a NULL language value.
	 */
	public static int savedLanguage = -1;
	public static String[] recentIds = new String[0];
	public static String[] favoriteIds = new String[0];

	private SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		savedLanguage = -1;
		recentIds = new String[0];
		favoriteIds = new String[0];
		File file = context.getDatabasePath(NAME);
		if (!file.exists()) {
			return;
		}
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			String[] language = read("SELECT language FROM setting");
			// Only the first row is used, and a NULL value keeps -1.
			if (language.length > 0 && language[0] != null) {
				savedLanguage = Integer.parseInt(language[0]);
			}
			recentIds = read("SELECT code FROM latest_search ORDER BY _id DESC");
			favoriteIds = read("SELECT code FROM my_portfolio ORDER BY _id DESC");
		} catch (SQLiteException e) {
		}
	}

	private String[] read(String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		try {
			String[] values = new String[cursor.getCount()];
			// The array is sized from getCount before the loop, so each row lands at its own
			// index. An empty table gives a zero-length array, and NULL values become null
			// entries.
			for (int i = 0; cursor.moveToNext(); i++) {
				values[i] = cursor.getString(0);
			}
			return values;
		} finally {
			cursor.close();
		}
	}

	public void close() {
		if (db != null) {
			db.close();
		}
	}
}
