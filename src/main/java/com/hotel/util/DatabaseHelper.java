/*
 * Defines the SQLite schema: a fav table and a view_history table with the same hotel columns, the
 * second adding a vdate time. SQLiteOpenHelper calls onCreate for a new database, and onUpgrade
 * when the version given to the constructor is higher than the stored one.
 */
package com.hotel.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createFav(db);
		createView_history(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		// Only the step from version 1 to 2 is handled, by adding view_history; any other version
		// pair leaves the schema unchanged.
		if (newV > oldV && oldV == 1 && newV == 2) {
			// 1 升 2
			createView_history(db);
		}
	}

	private void createFav(SQLiteDatabase db) {
		// IF NOT EXISTS makes running this again on an existing table harmless.
		db.execSQL("CREATE TABLE IF NOT EXISTS fav"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "id VARCHAR,"
				+ "city_id VARCHAR," + "name VARCHAR," + "star VARCHAR,"
				+ "url VARCHAR," + "addr VARCHAR," + "diqu VARCHAR);");
	}

	private void createView_history(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS view_history"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "id VARCHAR,"
				+ "city_id VARCHAR," + "name VARCHAR," + "star VARCHAR,"
				+ "url VARCHAR," + "addr VARCHAR," + "diqu VARCHAR,"
				+ "vdate DATETIME);");
	}
}
