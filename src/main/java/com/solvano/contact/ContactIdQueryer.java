/*
 * Looks up a contact id by querying phone rows whose number equals phonenum exactly, then taking
 * the first row whose display name equals contactname.
 */
package com.solvano.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactIdQueryer {

	public static String QueryContactId(Context context, String phonenum,
			String contactname) {
		String contactid = null;
		ContentResolver cr = context.getContentResolver();
		Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
				ContactsContract.CommonDataKinds.Phone.NUMBER+" = ?", new String[]{phonenum}, null);
		// Returns at the first name match, otherwise null; contactname must not be null because
		// equals is called on it.
		if(pCur.moveToFirst()){
			do{
				String contactName = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				if(contactname.equals(contactName)){
					contactid = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					pCur.close();
					return contactid;
				}
				
			}while(pCur.moveToNext());
		}
		pCur.close();
		return contactid;
	 }
}
