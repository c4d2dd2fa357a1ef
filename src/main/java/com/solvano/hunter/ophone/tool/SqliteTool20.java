/*
 * Maps a phone number to a contact's id and display name in the Android contacts provider. Three
 * methods use the PhoneLookup filter URI, which matches the number the way the platform compares
 * phone numbers. One method uses a LIKE suffix match on stored Phone numbers instead. Each method
 * reads only the first matching row, closes the cursor, and falls back to empty strings when the
 * cursor is null or has no rows.
 */
package com.solvano.hunter.ophone.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class SqliteTool20 {
	public String[] queryIdContactsName20(Context ctx, String number) {

		// Index 0 holds the contact id and index 1 the display name; both stay "" if nothing
		// matches.
		String[] buffer = new String[] { "", "" };
		// Uri.encode escapes characters such as + or # so that the whole number forms a single
		// path segment.
		Uri personUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));

		Cursor cur = ctx.getContentResolver().query(personUri,
				new String[] { ContactsContract.PhoneLookup._ID,
						ContactsContract.PhoneLookup.DISPLAY_NAME },
				null, null, null);
		if (cur != null) {
			int iCount = cur.getCount();
			if (iCount > 0) {
				cur.moveToFirst();

				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.PhoneLookup._ID));
				buffer[0] = id;
				String name = cur
						.getString(cur
								.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				buffer[1] = name;
			}
			cur.close();
		}

		return buffer;
	}

	/**
	 * The leading "%" makes LIKE match any stored phone NUMBER ending in the given number. For
	 * example, "123" matches "45123". Only the first row is kept, and both fields stay ""
	 * otherwise.
	 */
	public String[] queryLikeIdContactsName20(Context ctx, String number) {
		String[] buffer = new String[] { "", "" };
		ContentResolver cr = ctx.getContentResolver();

		// PhoneLookup.DISPLAY_NAME names the same display_name column that Phone rows expose, so
		// it resolves against this URI.
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.PhoneLookup.DISPLAY_NAME, };
		String selection = ContactsContract.CommonDataKinds.Phone.NUMBER
				+ " like ?";
		// The number is bound as a parameter rather than spliced into the SQL, yet any % or _ it
		// contains still acts as a LIKE wildcard.
		String[] selectionArgs = { "%" + number };

		Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection, selection, selectionArgs, null);
		if (cur != null) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();

				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				buffer[0] = id;
				String name = cur
						.getString(cur
								.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				buffer[1] = name;
			}
			cur.close();
		}

		return buffer;
	}

	/**
	 * Same lookup as queryIdContactsName20, but it projects and returns only the id, or "" when no
	 * contact matches.
	 */
	public String queryIdforContacts20(Context ctx, String number) {
		String value = "";
		Uri personUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));

		Cursor cur = ctx.getContentResolver().query(personUri,
				new String[] { ContactsContract.PhoneLookup._ID }, null, null,
				null);

		if (cur != null) {
			int iCount = cur.getCount();
			if (iCount > 0) {
				cur.moveToFirst();

				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.PhoneLookup._ID));
				value = id;
			}
			cur.close();
		}

		return value;
	}
		
	/**
	 * Name-only counterpart of queryIdforContacts20; it returns "" when no contact matches.
	 */
	public String queryNameforConanst20(Context ctx, String number){
		String value = "";
		Uri personUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));

		Cursor cur = ctx.getContentResolver().query(personUri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null,
				null);

		if (cur != null) {
			int iCount = cur.getCount();
			if (iCount > 0) {
				cur.moveToFirst();

				String nameId = cur.getString(cur
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				value = nameId;
			}
			cur.close();
		}

		return value;
	}


}
