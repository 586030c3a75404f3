package com.valletro.dzh.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void copiesTheOldDatabaseNewestFirst() {
		File file = context.getDatabasePath(DatabaseHelper.NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE setting (language INTEGER)");
		db.execSQL("CREATE TABLE latest_search (_id INTEGER PRIMARY KEY, code TEXT)");
		db.execSQL("CREATE TABLE my_portfolio (_id INTEGER PRIMARY KEY, code TEXT)");
		db.execSQL("INSERT INTO setting VALUES (?)", new Object[] { 2 });
		for (String code : new String[] { "5", "700", "1299" }) {
			db.execSQL("INSERT INTO latest_search (code) VALUES (?)", new Object[] { code });
		}
		db.execSQL("INSERT INTO my_portfolio (code) VALUES (?)", new Object[] { "388" });
		db.close();

		new DatabaseHelper(context).close();

		assertEquals(2, DatabaseHelper.savedLanguage);
		assertArrayEquals(new String[] { "1299", "700", "5" }, DatabaseHelper.recentIds);
		assertArrayEquals(new String[] { "388" }, DatabaseHelper.favoriteIds);
	}

	@Test
	public void noOldDatabaseLeavesNothingToMigrate() {
		DatabaseHelper.savedLanguage = 1;
		new DatabaseHelper(context).close();

		assertEquals(-1, DatabaseHelper.savedLanguage);
		assertEquals(0, DatabaseHelper.recentIds.length);
		assertEquals(0, DatabaseHelper.favoriteIds.length);
	}
}
