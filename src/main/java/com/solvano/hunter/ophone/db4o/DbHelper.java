/*
 * Creates and upgrades the local SQLite database described by Define. onCreate builds five tables,
 * each only if absent, taking every table and column name from Define. onUpgrade drops those same
 * five tables and then calls onCreate, so any version change discards every stored row.
 */
package com.solvano.hunter.ophone.db4o;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	
	public DbHelper(Context context) {
		super(context, Define.DB_NAME, null, Define.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// No table has a primary key or constraint, so duplicate numbers can be inserted; every
		// column is TEXT except the two date columns, which get NUMERIC affinity.
		String bsql = "CREATE TABLE IF NOT EXISTS "+Define.BLACKLIST_TABLE
			+" ("+Define.BLACKLIST_FIELD_NUMBER+" TEXT, "
				 +Define.BLACKLIST_FIELD_NAME+" TEXT"
			+");";
		db.execSQL(bsql);
		
		String wsql = "CREATE TABLE IF NOT EXISTS "+Define.WHITELIST_TABLE
		+" ("+Define.WHITELIST_FIELD_NUMBER+" TEXT, "
			 +Define.WHITELIST_FIELD_NAME+" TEXT"
		+");";
		db.execSQL(wsql);
		
		String ftsql = "CREATE TABLE IF NOT EXISTS "+Define.FIRE_TELEPHONE_LOG_TABLE
		+" ("+Define.FIRE_TELEPHONE_LOG_FIELD_NUMBER+" TEXT, "
			 +Define.FIRE_TELEPHONE_LOG_FIELD_NAME+" TEXT, "
			 +Define.FIRE_TELEPHONE_LOG_FIELD_DATE+" NUMERIC,"
			 +Define.FIRE_TELEPHONE_LOG_FIELD_SITE+" TEXT"
		+");";
		db.execSQL(ftsql);
		
		String fssql = "CREATE TABLE IF NOT EXISTS "+Define.FIRE_SMS_LOG_TABLE
		+" ("+Define.FIRE_SMS_LOG_FIELD_NUMBER+" TEXT, "
			 +Define.FIRE_SMS_LOG_FIELD_NAME+" TEXT, "
			 +Define.FIRE_SMS_LOG_FIELD_DATE+" NUMERIC,"
			 +Define.FIRE_SMS_LOG_FIELD_SITE+" TEXT, "
			 +Define.FIRE_SMS_LOG_FIELD_BODY+" TEXT"
		+");";
		db.execSQL(fssql);
		
		String casql = "CREATE TABLE IF NOT EXISTS "+Define.CALL_AUTOPAGE_TABLE
		+" ("+Define.CALL_AUTOPAGE_ID+" TEXT, "
			 +Define.CALL_AUTOPAGE_NAME+" TEXT, "
			 +Define.CALL_AUTOPAGE_PATH+" TEXT"
		+");";
		db.execSQL(casql);
	}

	/**
	 * Runs when Define.DB_VERSION is higher than the version already stored on the device; drop
	 * order does not matter because no table references another.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String bsql = "drop table if exists "+Define.BLACKLIST_TABLE;
		db.execSQL(bsql);
		
		String wsql = "drop table if exists "+Define.WHITELIST_TABLE;
		db.execSQL(wsql);
		
		String ftsql = "drop table if exists "+Define.FIRE_TELEPHONE_LOG_TABLE;
		db.execSQL(ftsql);
		
		String fssql = "drop table if exists "+Define.FIRE_SMS_LOG_TABLE;
		db.execSQL(fssql);

		String casql = "drop table if exists "+Define.CALL_AUTOPAGE_TABLE;
		db.execSQL(casql);
		
		onCreate(db);
	}

}
