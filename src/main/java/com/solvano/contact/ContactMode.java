/*
 * Reports whether any stored contact has the given theme applied, by opening a ContactData,
 * checking every row's theme id and closing it.
 */
package com.solvano.contact;

import android.content.Context;
import android.database.Cursor;

public class ContactMode {
	
	public static boolean findItemById(Context context,String themeid){
		boolean result = false;
		ContactData mDbHelper = new ContactData(context);
		mDbHelper.open();
		Cursor mCursor = mDbHelper.getAllItem();
		
		// A row with a null theme id never matches; the cursor is null only when no read handle
		// was opened.
		if (null != mCursor) {
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				String themeidstr = mCursor.getString(mCursor.getColumnIndexOrThrow(ContactData.KEY_APLLY_THEME_ID));
				
				if(null != themeidstr && themeidstr.equals(themeid)){
					result = true;
					break;
				}
			}
			try {
				mCursor.close();
			} catch (Exception e) {
			}
		}
		
		mDbHelper.closeclose();
		return result;
	}
}
