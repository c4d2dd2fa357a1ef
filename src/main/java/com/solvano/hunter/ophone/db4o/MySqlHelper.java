/*
 * Wraps SQLite access for five tables: call autopage paths keyed by id and name, SMS and call logs
 * kept in the Fire tables, and black and white lists of numbers with names. Every public method
 * gets a writable database from mDbHelper, runs one query, insert, update or delete, and closes
 * its cursor and database in a finally block, so no connection is held between calls. Exceptions
 * are caught and logged, and callers see them only as false, an empty string or an empty list.
 * Both list inserts check both lists first, so these methods add a number to at most one list.
 * Suffix lookups match stored numbers by their trailing characters.
 */
package com.solvano.hunter.ophone.db4o;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MySqlHelper {
	/**
	 * Number of trailing characters the suffix searches keep; a 13-character number is reduced to
	 * its last 5.
	 */
	private static final int LIKE_LENGTH = 5 ;
	
	/**
	 * Source of database handles; every method asks it for a writable database and closes that
	 * handle itself before returning.
	 */
	private DbHelper mDbHelper;
	//构造函数
	public MySqlHelper(Context context) {
		mDbHelper = new DbHelper(context);
	}
	/*
	 * ###################################CALLAUTOPAGETABLE########################
	 * */
	
	
	public String  queryCallAutopagePATH(String mId,String mName){
		// An empty string is the answer for no matching row, a null cursor or any exception.
		String queryPATH = "";
		SQLiteDatabase db = null;
		Cursor cur = null;
		

		try {
			db = mDbHelper.getWritableDatabase();
			String[] fields = { 
					"CallAutopage_PATH" };
			
			// Both id and name must match, and the values are bound through ? placeholders rather
			// than pasted into the SQL text.
			String strWhere =  "CallAutopage_ID" + "=?" +" AND " +"CallAutopage_NAME"+"=?"   ;
			cur = db.query("CallAutopageTable", fields, strWhere, new String[]{mId, mName}, null, null, null);
			
			if (cur == null) {
				return "";
			}
			
			if (cur.getCount() > 0) {
				// Only the first matching row is read; if several rows share id and name, which
				// one comes first is not fixed because the query gives no order.
				cur.moveToFirst();
				String path = cur.getString(cur.getColumnIndex("CallAutopage_PATH"));
				queryPATH = path ;
			}
		} catch (Exception e) {
			Log.v("QEURY_CallAutopagePATH:", e.getMessage());
		} finally {
			// The cursor is closed before the database that produced it, and this finally block
			// also runs after the early return above.
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return queryPATH;
	}
	
	
		
	public boolean updataCallAutopage(String mId,String mName,String mPATH){
		boolean flag = false;
		// Works as an upsert: an existence check, then either an insert or an update, each on its
		// own database open. On the insert branch true is returned whatever insertCallAutopage
		// reports; on the update branch true means the update threw nothing, even if it touched no
		// row.
		if (!exist_CallAutopage(mId,mName)) {
			
			insertCallAutopage(mId,mName,mPATH);
			flag = true;
			
		}else {
			// All three columns are written, so id and name are rewritten with their own values
			// and only the path actually changes.
			ContentValues cv = new ContentValues();
			cv.put("CallAutopage_ID", mId);
			cv.put("CallAutopage_NAME", mName);
			cv.put("CallAutopage_PATH", mPATH);

			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
				String strWhere =  "CallAutopage_ID" + "=?" +" AND " +"CallAutopage_NAME"+"=?"   ;
				db.update("CallAutopageTable", cv, strWhere, new String[]{String.valueOf(mId), mName});
				flag = true;
			} catch (Exception e) {                
				Log.v("Updata_CallAutopageTable:", e.getMessage());
			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
			}
		}
		return flag;		
	}
	
	private boolean exist_CallAutopage(String mId,String mName){
		// True when at least one row has this id and name; false on no row, a null cursor or an
		// exception, and in that last case the caller takes the insert branch.
		boolean flag = false;
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = mDbHelper.getWritableDatabase();
			
			String[] fields = {"CallAutopage_ID","CallAutopage_NAME"};
			
			String strWhere =  "CallAutopage_ID" + "=?" +" AND " +"CallAutopage_NAME"+"=?"   ;
			cur = db.query("CallAutopageTable", fields, strWhere, new String[]{String.valueOf(mId), mName}, null, null, null);
			
			if (cur == null) {
				return false;
			}	
			if (cur.getCount() > 0)
				flag = true;
					
		} catch (Exception e) {
			Log.v("EXIST_CallAutopageTable:", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return flag;		
	}
	
	private boolean insertCallAutopage(String mId,String mName,String mPATH){
		// SQLiteDatabase.insert reports failure as -1 rather than throwing, and that result is not
		// examined here, so true only means no exception reached this method.
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db =mDbHelper.getWritableDatabase();

			ContentValues cv = new ContentValues();
			cv.put("CallAutopage_ID", mId);
			cv.put("CallAutopage_NAME", mName);
			cv.put("CallAutopage_PATH", mPATH);
			
			db.insert("CallAutopageTable", null, cv);
			flag = true;
		} catch (Exception e) {
			Log.v("INSERT_CallAutopage:", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return flag;		
	}
	
	
	
	/*
	 * ###################################FireSmsTABLE######################## 
	 */
	
	public boolean insertFireSmsLog(String mNUMBER,String mNAME, String mSite,String mBody,long mDate) {
		// Each call adds a new row and nothing rejects an identical one; delectFireSmsLog would
		// then remove all such copies, since it deletes every row matching name, number and date.
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db =mDbHelper.getWritableDatabase();

			ContentValues cv = new ContentValues();
			cv.put("FireSms_NUMBER", mNUMBER);
			cv.put("FireSms_NAME", mNAME);
			cv.put("FireSms_DATE", mDate);
			cv.put("FireSms_site", mSite);
			// The body goes into the column FirSms_body, and queryFireSmsLogs reads the same key,
			// so the two must be changed together.
			cv.put("FirSms_body", mBody);
			
			//插入表中
			db.insert("FireSmsTable", null, cv);
			flag = true;
			
		} catch (Exception e) {
			Log.v("INSERT_FireSmsLog:", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return flag;
	}
	
	
	public ArrayList<FireSmsLogObject> queryFireSmsLogs(){
		ArrayList<FireSmsLogObject>buffer = new ArrayList<FireSmsLogObject>();
		FireSmsLogObject mobj ;
		SQLiteDatabase db = null;
		Cursor cur = null;
		

		try {
			db = mDbHelper.getWritableDatabase();
			// This is a sort order, not an id: newest date first, so the returned list starts with
			// the most recent entry.
			String _id = "FireSms_DATE"+" DESC";
			// A null column list selects every column; each field is then found by name with
			// getColumnIndex.
			cur = db.query("FireSmsTable", null,null,null, null, null, _id);
			
			if (cur == null) {
				return buffer;
			}
			
			if (cur.getCount() > 0) {
				// Starting before the first row, moveToNext visits every row once and stops after
				// the last.
				while (cur.moveToNext()) {
					String number = cur.getString(cur
							.getColumnIndex("FireSms_NUMBER"));
					String name = cur.getString(cur
							.getColumnIndex("FireSms_NAME"));
					long data = cur.getLong(cur
							.getColumnIndex("FireSms_DATE"));
					String site = cur.getString(cur
							.getColumnIndex("FireSms_site"));
					String body = cur.getString(cur
							.getColumnIndex("FirSms_body"));
					
					// FireSmsLogObject takes name before number, the reverse of the order the
					// columns are read above.
					mobj = new FireSmsLogObject(name,number,site,body,data);
					buffer.add(mobj);
				}
			}
		} catch (Exception e) {
			Log.v("QEURY_FireSmsLogs:", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return buffer;		
	}
	
	public boolean delectFireSmsLogs(){
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = mDbHelper.getWritableDatabase();
			// A null where clause removes every row; true reflects only that no exception
			// occurred, not how many rows were removed.
			db.delete("FireSmsTable", null, null);
			flag = true;
		} catch (Exception e) {
			Log.v("DELECT_FireSmsLogs:", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return flag ;	
		
	}
	
	/*
	 * ###################################FireTelephoneTABLE######################## 
	 */
	
	public boolean insertFireTelephoneLog(String FireTelephone_NUMBER,String FireTelephone_NAME,String FireTelephone_SITE,long FireTelephone_DATE){
		// Same pattern as insertFireSmsLog: a fresh row per call, and success means only that no
		// exception was thrown.
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db =mDbHelper.getWritableDatabase();

			ContentValues cv = new ContentValues();
			cv.put("FireTelephone_NUMBER", FireTelephone_NUMBER);
			cv.put("FireTelephone_NAME", FireTelephone_NAME);
			cv.put("FireTelephone_DATE", FireTelephone_DATE);
			cv.put("FireTelephone_SITE", FireTelephone_SITE);

			//插入表中
			db.insert("FireTelephoneTable", null, cv);
			flag = true;
			
		} catch (Exception e) {
			Log.v("INSERT_FireTelephoneLog:", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return flag;	
	}
	
	public ArrayList<FireTelephoneLogObject> queryFireTelephoneLogs(){
		ArrayList<FireTelephoneLogObject>buffer = new ArrayList<FireTelephoneLogObject>();
		
		SQLiteDatabase db = null;
		Cursor cur= null;
		FireTelephoneLogObject mobj ;
		try {
			db = mDbHelper.getWritableDatabase();
			// Newest call first, matching the ordering of the SMS log query.
			String _id = "FireTelephone_DATE"+" DESC";
			cur = db.query("FireTelephoneTable", null,null,null, null, null, _id);
			
			if (cur == null) {
				return buffer;
			}
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String number = cur.getString(cur
							.getColumnIndex("FireTelephone_NUMBER"));
					String name = cur.getString(cur
							.getColumnIndex("FireTelephone_NAME"));
					long data = cur.getLong(cur
							.getColumnIndex("FireTelephone_DATE"));
					String site = cur.getString(cur
							.getColumnIndex("FireTelephone_SITE"));
					
					
					// Argument order is name, number, site, date; it must stay in step with the
					// FireTelephoneLogObject constructor.
					mobj = new FireTelephoneLogObject(name,number,site,data);
					buffer.add(mobj);
				}
			}
		} catch (Exception e) {
			Log.v("QEURY_FireTelephoneLogs:", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return buffer;		
	}
	
	public boolean delectFireTelephoneLogs(){
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = mDbHelper.getWritableDatabase();
			// Clears the whole call log, with the same success rule as delectFireSmsLogs.
			db.delete("FireTelephoneTable", null, null);
			flag = true;
		} catch (Exception e) {
			Log.v("DELECT_FireTelephoneLogs:", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return flag ;	
		
	}


	
	

	/*
	 * ###################################BLACKLISTTABLE########################
	 * 
	 * 
	 */
	
	
	
	public boolean exist_BlackListTable(  String BlackList_ID){
		 // Exact match on the full number string, so '123' and '+123' are different keys here,
		 // unlike the suffix searches further down.
		 boolean flag = false;
		 SQLiteDatabase db = null;
		 Cursor cur = null;
		 
		try {
			db = mDbHelper.getWritableDatabase();
			String[] fields = { "BlackList_NUMBER" };
			
			String strWhere =  "BlackList_NUMBER" + "=?";
			cur = db.query("BlackListTable", fields, strWhere, new String[]{BlackList_ID}, null, null, null);
			
			if (cur == null) {
				return false;
			}
			
			if (cur.getCount() > 0)
				flag = true;
				
		} catch (Exception e) {
			Log.v("EXIST_BlackListTable:", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return  flag;
	}
	
		
	public boolean insertBlackListObj(String BlackList_ID, String BlackList_NAME){
		boolean flag = false;
				
		// The number is inserted only when it is in neither list; an entry in either list returns
		// false without writing, so this also refuses duplicates.
		if (!exist_WhiteListTable( BlackList_ID)
				&& !exist_BlackListTable( BlackList_ID)) {
			SQLiteDatabase db = null;
			try {
				db =mDbHelper.getWritableDatabase();

				ContentValues cv = new ContentValues();
				cv.put("BlackList_NUMBER", BlackList_ID);
				cv.put("BlackList_NAME", BlackList_NAME);
				
				db.insert("BlackListTable", null, cv);
				flag = true;
			} catch (Exception e) {
				Log.v("INSERT_BlackListTable:", e.getMessage());
			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
			}
		}		
		return flag;
	}
	
	
	public String queryBlackListName(String BlackList_ID){
		// An empty string means the number is not listed or the lookup failed; a listed number
		// yields the name of the first matching row.
		String queryName = "";
		SQLiteDatabase db = null;
		Cursor cur = null;

		try {
			db = mDbHelper.getWritableDatabase();
			String[] fields = { "BlackList_NAME" };
			
			String strWhere =  "BlackList_NUMBER" + "=?";
			cur = db.query("BlackListTable", fields, strWhere, new String[]{BlackList_ID}, null, null, null);
			
			if (cur == null) {
				return "";
			}
			
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				String name = cur.getString(cur
						.getColumnIndex("BlackList_NAME"));
				queryName = name ;	
				Log.v("NAME:", name);				
			}
		} catch (Exception e) {
			Log.v("QUERY_BlackListTable:", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return queryName;		
	}
	
	public ArrayList<BlackListObject> queryBlackLists(){
		ArrayList<BlackListObject>buffer = new ArrayList<BlackListObject>();
		BlackListObject mobj ;
		SQLiteDatabase db = null;
		Cursor cur = null;
		
		try {
			db  = mDbHelper.getWritableDatabase();
			String[] fields = { "BlackList_NUMBER", "BlackList_NAME" };
			// No where clause and no order: all rows, in whatever order SQLite returns them.
			cur = db.query("BlackListTable", fields, null, null,
					null, null, null);

			if (cur == null) {
				return buffer;
			}

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String number = cur.getString(cur
							.getColumnIndex("BlackList_NUMBER"));
					String name = cur.getString(cur
							.getColumnIndex("BlackList_NAME"));
					mobj = new BlackListObject(name,number);
					buffer.add(mobj);
				}
			}
		} catch (Exception e) {
			Log.v("QUERY_BlackListTables:", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return buffer;
		
	}
	
	
	public boolean delectBlackListObj(String BlackList_ID){
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = mDbHelper.getWritableDatabase();
			String strWhere = "BlackList_NUMBER" + "=?";
			// d is the count of rows removed, so an unknown number gives 0 and the method returns
			// false.
			int d = db.delete("BlackListTable", strWhere, new String[] { BlackList_ID });
			Log.v("DElECT", d+"");
			if(d>0){
				flag = true ;
			}
		} catch (Exception e) {
			Log.v("Delect_BlackListTable:", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return flag;
	}
	
	
	
	
	/*
	 * ###################################WHITELISTTABLE########################
	 * 
	 * 
	 */
	
	
	
	public boolean exist_WhiteListTable(  String WhiteList_ID){
		 boolean flag = false;
		 SQLiteDatabase db = null;
		 Cursor cur = null;
		 
		try {
			db = mDbHelper.getWritableDatabase();
			String[] fields = { "WhiteList_NUMBER" };
			
			String strWhere =  "WhiteList_NUMBER" + "=?";
			cur = db.query("WhiteListTable", fields, strWhere, new String[]{WhiteList_ID}, null, null, null);
			
			if (cur == null) {
				return false;
			}
			
			if (cur.getCount() > 0)
				flag = true;
				
		} catch (Exception e) {
			Log.v("EXIST_WhiteListTable:", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return  flag;
	}
	
		
	public boolean insertWhiteListObj(String WhiteList_ID, String WhiteList_NAME){
		boolean flag = false;
				
		// Mirrors insertBlackListObj with the checks in the other order; either way a number on
		// either list is refused.
		if (!exist_BlackListTable( WhiteList_ID)
				&& !exist_WhiteListTable( WhiteList_ID)) {
			SQLiteDatabase db = null;
			
			try {
				db =mDbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("WhiteList_NUMBER", WhiteList_ID);
				cv.put("WhiteList_NAME", WhiteList_NAME);
				db.insert("WhiteListTable", null, cv);
				flag = true;
			} catch (Exception e) {
				Log.v("INSERT_WhiteListTable:", e.getMessage());
			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
			}
		}		
		return flag;
	}
	
	
	public String queryWhiteListName(String WhiteList_ID){
		// Same exact-match lookup as queryBlackListName, against the white list.
		String queryName = "";
		SQLiteDatabase db = null;
		Cursor cur = null;

		try {
			db = mDbHelper.getWritableDatabase();
			String[] fields = { "WhiteList_NAME" };
			
			String strWhere =  "WhiteList_NUMBER" + "=?";
			cur = db.query("WhiteListTable", fields, strWhere, new String[]{WhiteList_ID}, null, null, null);
			
			if (cur == null) {
				return "";
			}
			
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				String name = cur.getString(cur
						.getColumnIndex("WhiteList_NAME"));
				queryName = name ;	
				Log.v("NAME:", name);				
			}
		} catch (Exception e) {
			Log.v("QUERY_WhiteListTable:", e.getMessage());
			
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return queryName;		
	}
	
	public ArrayList<WhiteListObject> queryWhiteLists(){
		// Returns every white list row as name and number pairs, empty on no rows or an error.
		ArrayList<WhiteListObject>buffer = new ArrayList<WhiteListObject>();
		WhiteListObject mobj ;
		SQLiteDatabase db = null;
		Cursor cur = null;
		
		try {
			db  = mDbHelper.getWritableDatabase();
			String[] fields = { "WhiteList_NUMBER", "WhiteList_NAME" };
			cur = db.query("WhiteListTable", fields, null, null,
					null, null, null);

			if (cur == null) {
				return buffer;
			}

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String number = cur.getString(cur
							.getColumnIndex("WhiteList_NUMBER"));
					String name = cur.getString(cur
							.getColumnIndex("WhiteList_NAME"));
					mobj = new WhiteListObject(name,number);
					buffer.add(mobj);
				}
			}
		} catch (Exception e) {
			Log.v("QUERY_WhiteListTables:", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return buffer;
		
	}
	public String likeQueryWhiteName(String WhiteList_ID){
		String queryName = "";
		SQLiteDatabase db = null;
		Cursor cur = null;
		
		try {
			db  = mDbHelper.getWritableDatabase();
			String[] fields = { "WhiteList_NAME" };
			// A leading % makes LIKE match numbers that end with the argument: '12345' matches
			// '13800012345'. The argument is not shortened here, unlike in likeQueryWhiteNumbers,
			// and any % or _ inside it acts as a wildcard.
			String where = "WhiteList_NUMBER" +" LIKE ?";
			cur = db.query("WhiteListTable", fields, where, new String[]{"%"+WhiteList_ID}, null, null, null);

			if (cur == null) {
				return "";
			}

			// When several numbers share the suffix, the name of whichever row comes first is
			// returned; no order is given.
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				String name = cur.getString(cur
						.getColumnIndex("WhiteList_NAME"));
				queryName = name ;	
			}
		} catch (Exception e) {
			Log.v("LIKEQUERY_WhiteListTables:", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		
		return queryName;	
		
	}

	public String[] likeQueryWhiteNumbers(String mId){
		ArrayList<String>buffer = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cur = null;
		
		// Numbers shorter than LIKE_LENGTH are not searched. toArray into a one-slot array then
		// returns an array of length 1 whose only element is null, the same shape callers get
		// whenever no row matches.
		if(mId.length()<LIKE_LENGTH){
			return buffer.toArray(new String[1]);
		}
		
		// Keeps the last LIKE_LENGTH characters, so '13912345678' becomes '45678' and is searched
		// as '%45678'.
		String WhiteList_ID = mId.substring(mId.length()-LIKE_LENGTH,mId.length());
		
		try {
			db  = mDbHelper.getWritableDatabase();
			String[] fields = { "WhiteList_NUMBER" };
			String where = "WhiteList_NUMBER" +" LIKE ?";
			cur = db.query("WhiteListTable", fields, where, new String[]{"%"+WhiteList_ID}, null, null, null);

			if (cur == null) {
				return buffer.toArray(new String[1]);
			}

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String qNumber = cur.getString(cur
							.getColumnIndex("WhiteList_NUMBER"));
					buffer.add(qNumber);
				}
			}
		} catch (Exception e) {
			Log.v("LIKEQUERY_WhiteListTables:", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		// With exactly one match the given array is filled and returned; with two or more, toArray
		// returns a new array sized to the list.
		return  buffer.toArray(new String[1]);
		
	}


	public String linkQueryBlackName(String BlackList_ID){
		String queryName = "";
		SQLiteDatabase db = null;
		Cursor cur = null;
		
		try {
			db  = mDbHelper.getWritableDatabase();
			String[] fields = { "BlackList_NAME" };
			String where = "BlackList_NUMBER" +" LIKE ?";
			// Suffix match on the black list, same as likeQueryWhiteName: the whole argument is
			// used as the ending to match.
			cur = db.query("BlackListTable", fields, where, new String[]{"%"+BlackList_ID}, null, null, null);

			if (cur == null) {
				return "";
			}

			if (cur.getCount() > 0) {
				cur.moveToFirst();
				String name = cur.getString(cur
						.getColumnIndex("BlackList_NAME"));
				queryName = name ;	
			}
		} catch (Exception e) {
			Log.v("LIKEQUERY_BlackListTables:", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		
		return queryName;	
		
	}
	
	public String[] linkQueryBlackNumbers(String mId){
		List<String>buffer = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cur = null;
		
		// Same length rule and null-holding one-slot result as likeQueryWhiteNumbers.
		if(mId.length()<LIKE_LENGTH){
			return buffer.toArray(new String[1]);
		}
		
		// For '+8613912345678' this keeps '45678', so any stored number ending in those five
		// characters is returned.
		String BlackList_ID = mId.substring(mId.length()-LIKE_LENGTH,mId.length());
		
		try {
			db  = mDbHelper.getWritableDatabase();
			String[] fields = { "BlackList_NUMBER" };
			String where = "BlackList_NUMBER" +" LIKE ?";
			cur = db.query("BlackListTable", fields, where, new String[]{"%"+BlackList_ID}, null, null, null);

			if (cur == null) {
				return buffer.toArray(new String[1]);
			}

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String qNumber = cur.getString(cur
							.getColumnIndex("BlackList_NUMBER"));
					buffer.add(qNumber);
				}
			}
		} catch (Exception e) {
			Log.v("LIKEQUERY_BlackListTables:", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return  buffer.toArray(new String[1]);
		
	}
	
	public boolean delectWhiteListObj(String WhiteList_ID){
		boolean flag = false;
		SQLiteDatabase db = null;
		
		try {
			db = mDbHelper.getWritableDatabase();
			String strWhere = "WhiteList_NUMBER" + "=?";
			// The delete count decides the result: true only when at least one row with this exact
			// number was removed.
			int di = db.delete("WhiteListTable", strWhere, new String[] { WhiteList_ID });
			if(di>0){
				flag = true;
			}
		} catch (Exception e) {
			Log.v("DELECT_WhiteListTable:", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return  flag;
	}


	
	public boolean delectFireSmsLog(String Fs_NAME,String Fs_NUMBER,long Fs_date){
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = mDbHelper.getWritableDatabase();
			// A row is identified by name, number and date together, with the long date bound as
			// its decimal string. Every row matching all three is removed, and true means at least
			// one was.
			String strWhere = "FireSms_NAME" + "=? and "+"FireSms_NUMBER"+"=? and "+"FireSms_DATE"+"=?";
			int di = db.delete("FireSmsTable", strWhere, new String[] { Fs_NAME,Fs_NUMBER,String.valueOf(Fs_date) });
			if(di>0){
				flag = true;
			}
		} catch (Exception e) {
			Log.v("DELECT_FireSmsLogTable:", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return  flag;
	}
	
	public boolean delectFireTelephoneLog(String Ft_NAME,String Ft_NUMBER,long Ft_date){
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = mDbHelper.getWritableDatabase();
			// Same three-part match as delectFireSmsLog, applied to the call log table.
			String strWhere = "FireTelephone_NAME" + "=? and "+"FireTelephone_NUMBER"+"=? and "+"FireTelephone_DATE"+"=?";
			int di = db.delete("FireTelephoneTable", strWhere, new String[] { Ft_NAME,Ft_NUMBER,String.valueOf(Ft_date) });
			if(di>0){
				flag = true;
			}
		} catch (Exception e) {
			Log.v("DELECT_FireTelephoneLogTable:", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return  flag;
	}

}
