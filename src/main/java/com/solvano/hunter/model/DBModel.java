package com.solvano.hunter.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key/value rows (_id, name, value) for the mConfig.DB_* keys. Its own file, so DbHelper's
 * solvano.db keeps its tables.
 */
public class DBModel extends SQLiteOpenHelper {
	private static final String TABLE = "datatable";

	public DBModel(Context context) {
		super(context, "solvanodata.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * All rows; column 1 is the key, column 2 the value. Valid until close().
	 */
	public Cursor select() {
		return getWritableDatabase().query(TABLE, new String[] {"_id", "name", "value"},
				null, null, null, null, null);
	}

	public long insert(String name, String value) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("value", value);
		return getWritableDatabase().insert(TABLE, null, cv);
	}

	/**
	 * Returns the number of rows changed; 0 when the key is absent.
	 */
	public int update(String name, String value) {
		ContentValues cv = new ContentValues();
		cv.put("value", value);
		return getWritableDatabase().update(TABLE, cv, "name = ?", new String[] {name});
	}
}
