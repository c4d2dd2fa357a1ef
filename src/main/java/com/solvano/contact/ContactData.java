package com.solvano.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.Utils;

/**
 * Stores the theme chosen for each contact in one SQLite table. Reads use the single handle opened
 * by open(); every write gets a writable handle and, unless it is that read handle, closes it while
 * holding Lock.
 */
public class ContactData {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_NUMBER = "number";
	public static final String KEY_NAME = "name";
	public static final String KEY_NAME_PINYIN = "pinyin";
	public static final String KEY_APLLY_THEME_ID= "applyThemeId";           //主题Id
	public static final String KEY_APLLY_THEME_TYPE= "applyThemeType";       //主题类型
	public static final String KEY_APLLY_THEME_NAME= "applyThemeName";       //主题名称

	private static final String DATABASE_TABLE = "solvanoContact_table";
	private static final int DATABASE_VERSION = 1;
	/**
	 * onUpgrade treats a database older than this version as lacking both the name and pinyin
	 * columns.
	 */
	private static final int CONTACT_DATABASE_VERSION = 31;
	/**
	 * The helper is created with this version, so onUpgrade runs when the file on disk carries a
	 * lower number.
	 */
	private static final int CONTACT_DATABASE_VERSION_1 = 32;

	private static final String DATABASE_NAME = "solvanoContact_name";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mReadDb;

	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NAME + " TEXT, " + KEY_NUMBER + " TEXT, "
			+ KEY_NAME_PINYIN + " TEXT, " + KEY_APLLY_THEME_ID + " TEXT, " + KEY_APLLY_THEME_TYPE + " TEXT, " + KEY_APLLY_THEME_NAME + " TEXT);";

	private final Context mCtx;

	/**
	 * String literals are interned, so every ContactData instance synchronizes its writes on this
	 * same monitor.
	 */
	public static final String Lock = "dblock";

	private boolean isDatabaseNormal = false;

	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public ContactData(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the contact table for reading, creating the database if needed.
	 * 
	 * @return true if a readable database was obtained, false otherwise
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public boolean open() throws SQLException {
		boolean bRet = true;
		mDbHelper = new DatabaseHelper(mCtx);
		// onCreate or onUpgrade runs here on first use. Until this succeeds, the query methods
		// return null or -1.
		mReadDb = mDbHelper.getReadableDatabase();
		if (mReadDb != null) {
			isDatabaseNormal = true;
		} else {
			bRet = false;
			isDatabaseNormal = false;
		}
		return bRet;
	}

	/**
	 * Prepares only the helper. Writes then work, but mReadDb stays null, so the read methods
	 * return null or -1.
	 */
	public void openWriteDbHelper() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
	}

	/**
	 * close DB
	 */
	public void closeclose() {
		if (mReadDb != null) {
			mReadDb.close();
		}
		mDbHelper.close();
	}

    /**
     * Returns the new row id, or -1 if the insert fails. pinyin must not be null and is stored in
     * lower case.
     */
    public long createItem(String name, String pinyin, String number,String theme_id, String theme_type, String theme_name) {
		long iRet = -1;
		synchronized (Lock) {
			SQLiteDatabase mWriteDb = mDbHelper.getWritableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_NAME, name);
			initialValues.put(KEY_NUMBER, number);
			initialValues.put(KEY_NAME_PINYIN, pinyin.toLowerCase());
			
			initialValues.put(KEY_APLLY_THEME_ID, theme_id);              //主题ID
			initialValues.put(KEY_APLLY_THEME_TYPE, theme_type);          //主题类型
			initialValues.put(KEY_APLLY_THEME_NAME, theme_name);          //主题名字
			
			iRet = mWriteDb.insert(DATABASE_TABLE, null, initialValues);
			if (mWriteDb != mReadDb) {
				mWriteDb.close();
			}
		}
		return iRet;

	}

    public boolean deleteItem(long rowId) {
		boolean ret = false;
		synchronized (Lock) {
			SQLiteDatabase mWriteDb = mDbHelper.getWritableDatabase();
			// True only when at least one row was removed.
			ret = mWriteDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId,
					null) > 0;
			if (mWriteDb != mReadDb) {
				mWriteDb.close();
			}
		}
		return ret;
	}
    /**
     * With a null or empty name, only rows whose name column is null are matched on the number.
     * Single quotes are doubled because the values are pasted into SQL string literals.
     */
    public boolean deleteItem(String name,String phone) {
		boolean ret = false;
		synchronized (Lock) {
			SQLiteDatabase mWriteDb = null;
			try{
				mWriteDb = mDbHelper.getWritableDatabase();
			 
			if(StringUtils.notEmpty(name)){
				name= name.replace("'", "''");
			}
			if(StringUtils.notEmpty(phone)){
				phone= phone.replace("'", "''");
			}
			if (StringUtils.isEmpty(name)) {
				ret = mWriteDb.delete(DATABASE_TABLE, KEY_NAME + " is null and " + KEY_NUMBER + "=" + "'" + phone + "'", null) > 0;
			} else {
				ret = mWriteDb.delete(DATABASE_TABLE, KEY_NAME + "= '" + name + "' and " + KEY_NUMBER + "=" + "'" + phone + "'", null) > 0;
			}
			if (mWriteDb != mReadDb) {
				mWriteDb.close();
			}
			}catch (SQLiteException sqlexp) {
				if (mWriteDb != null && mWriteDb != mReadDb) {
					mWriteDb.close();
				}
				throw sqlexp;
			}
		}
		return ret;
	}

	/**
	 * Adds a row without a theme for each of the phone's contacts whose number has none yet. Needs
	 * open(): the check reads through this handle, the rows go in through a second helper.
	 */
	public void addPhoneContacts() {
		ContactData writer = new ContactData(mCtx);
		writer.openWriteDbHelper();
		Cursor phone = ContactsCursor.getContacts(mCtx);
		while (phone != null && phone.moveToNext()) {
			String name = NameQueryer.query(phone), number = NumberQueryer.query(phone, mCtx);
			if (name != null && number != null && findItemByPhone(number) == -1) {
				writer.createItem(name, Utils.getSpell(name), number, null, null, null);
			}
		}
		if (phone != null) {
			phone.close();
		}
	}
	
    /**
     * Returns all rows, or null before open(). The caller must close the cursor.
     */
    public Cursor getAllItem() {
		if (null != mReadDb) {
			return mReadDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
					KEY_NUMBER, KEY_NAME, KEY_NAME_PINYIN ,KEY_APLLY_THEME_ID,KEY_APLLY_THEME_TYPE,KEY_APLLY_THEME_NAME},
					null, null, null, null, null);
		} else {
			return null;
		}
	}

	/**
	 * Return a Cursor positioned at the contact entry that matches the given rowId
	 * 
	 * @param rowId
	 *            id of the entry to retrieve
	 * @return Cursor positioned to the matching entry, or null if the database is not open
	 * @throws SQLException
	 *             if the entry could not be retrieved
	 */
    public Cursor getItem(long rowId) throws SQLException {
		Cursor mCursor = null;
		if (null != mReadDb) {
			mCursor = mReadDb.query(true, DATABASE_TABLE, new String[] {
					KEY_ROWID, KEY_NUMBER, KEY_NAME, KEY_NAME_PINYIN, KEY_APLLY_THEME_ID,KEY_APLLY_THEME_TYPE,KEY_APLLY_THEME_NAME }, KEY_ROWID + "=" + rowId, null,
					null, null, null, null);
			if (mCursor != null) {
				// With no match, moveToFirst returns false and the cursor is left empty rather
				// than null.
				mCursor.moveToFirst();
			}

		}
		return mCursor;
	}

    /**
     * Exact name match. Returns null before open(), and the caller closes the cursor.
     */
    public Cursor getItembyname(String strname) throws SQLException {
		Cursor mCursor = null;
		if (null != mReadDb) {
			if(StringUtils.notEmpty(strname)){
				strname= strname.replace("'", "''");
			}
			mCursor = mReadDb.query(true, DATABASE_TABLE, new String[] {
					KEY_ROWID, KEY_NUMBER, KEY_NAME, KEY_NAME_PINYIN, KEY_APLLY_THEME_ID,KEY_APLLY_THEME_TYPE,KEY_APLLY_THEME_NAME }, KEY_NAME + "=" + "'" + strname
							+ "'", null, null, null, null, null);
		}
		return mCursor;
	}

    /**
     * Exact theme id match. Returns null before open(), and the caller closes the cursor.
     */
    public Cursor getItembyThemeId(String ThemeId) throws SQLException {
		Cursor mCursor = null;
		if (null != mReadDb) {
			if(StringUtils.notEmpty(ThemeId)){
				ThemeId= ThemeId.replace("'", "''");
			}
			mCursor = mReadDb.query(true, DATABASE_TABLE, new String[] {
					KEY_ROWID, KEY_NUMBER, KEY_NAME, KEY_NAME_PINYIN, KEY_APLLY_THEME_ID,KEY_APLLY_THEME_TYPE,KEY_APLLY_THEME_NAME }, KEY_APLLY_THEME_ID + "=" + "'" + ThemeId
							+ "'", null, null, null, null, null);
		}
		return mCursor;
	}


	
	/**
	 * Returns the id of the first row whose number matches, or -1 when none matches or open() was
	 * not called.
	 */
	public long findItemByPhone(String number) {
		long RowId = -1;
		Cursor mCursor;
		if (null != mReadDb) {
			if(StringUtils.notEmpty(number)){
				number= number.replace("'", "''");
			}
			mCursor = mReadDb.query(true, DATABASE_TABLE, new String[] {
					KEY_ROWID, KEY_NUMBER, KEY_NAME, KEY_NAME_PINYIN, KEY_APLLY_THEME_ID,KEY_APLLY_THEME_TYPE,KEY_APLLY_THEME_NAME }, KEY_NUMBER + "= '" + number
					+ "'", null, null, null, null, null);
			if (null != mCursor) {
				for (int i = 0, cursorcount = mCursor.getCount(); i < cursorcount; i++) {
					mCursor.moveToPosition(i);
					RowId = mCursor.getLong(mCursor.getColumnIndexOrThrow(KEY_ROWID));
					// Only the first match is read.
					break;
				}
				try {
					mCursor.close();
				} catch (Exception e) {
				}
			} 
		}
		return RowId;
	}

	/**
	 * Returns the id of the first row with exactly this name, or -1 when none matches or open()
	 * was not called.
	 */
	public long findItemByName(String strname) {
		long RowId = -1;
		Cursor mCursor = null;
		if (null != mReadDb) {
			if(StringUtils.notEmpty(strname)){
				strname=strname.replace("'", "''");
			}
			mCursor = mReadDb.query(true, DATABASE_TABLE, new String[] {
					KEY_ROWID, KEY_NUMBER, KEY_NAME, KEY_NAME_PINYIN, KEY_APLLY_THEME_ID,KEY_APLLY_THEME_TYPE,KEY_APLLY_THEME_NAME }, KEY_NAME + " = '" + strname
					+ "'", null, null, null, null, null);
			if (null != mCursor) {
				for (int i = 0, cursorcount = mCursor.getCount(); i < cursorcount; i++) {
					mCursor.moveToPosition(i);
					RowId = mCursor.getLong(mCursor.getColumnIndexOrThrow(KEY_ROWID));
					break;
				}
				try {
					mCursor.close();
				} catch (Exception e) {
				}
			} 

		}
		return RowId;
	}

	/**
	 * Update the contact entry specified by rowId with the given values.
	 * 
	 * @param rowId
	 *            id of the entry to update
	 * @param pinyin
	 *            pinyin of the name, stored in lower case
	 * @param name
	 *            contact name
	 * @param number
	 *            phone number
	 * @return true if the entry was successfully updated, false otherwise
	 */
    public boolean updateItem(long rowId, String pinyin, String name, String number, String theme_id,String theme_type,String theme_name)
    {
		boolean bRet = false;
		synchronized (Lock) {
			SQLiteDatabase mWriteDb = mDbHelper.getWritableDatabase();
			ContentValues args = new ContentValues();
			args.put(KEY_NAME, name);
			args.put(KEY_NUMBER, number);
			args.put(KEY_NAME_PINYIN, pinyin.toLowerCase());
			args.put(KEY_APLLY_THEME_ID, theme_id);            // 更新主题Id
			args.put(KEY_APLLY_THEME_TYPE, theme_type);        // 更新主题类型
			args.put(KEY_APLLY_THEME_NAME, theme_name);        // 更新主题名字
			
			// True only when the row with this id existed and was changed. pinyin must not be
			// null.
			bRet = mWriteDb.update(DATABASE_TABLE, args, KEY_ROWID + "="
					+ rowId, null) > 0;
			if (mWriteDb != mReadDb) {
				mWriteDb.close();
			}
		}
		return bRet;
	}

	

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, CONTACT_DATABASE_VERSION_1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A database older than 31 gets both the name and pinyin columns. One at 31 gets only
			// the pinyin column.
			if (newVersion >= CONTACT_DATABASE_VERSION_1) {
				if (oldVersion < CONTACT_DATABASE_VERSION) {
					db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_NAME + " TEXT");
					db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_NAME_PINYIN + " TEXT");
				} else {
					db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_NAME_PINYIN + " TEXT");
				}
			}
		}
	}
	
	
	
	
	

}
