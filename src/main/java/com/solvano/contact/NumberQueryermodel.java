/*
 * Gathers the phone numbers of one contact row: onQuery stores the cursor and context, reads the
 * contact id, and queries phone rows for that id; toArray then returns the first number found.
 */
package com.solvano.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;

class NumberQueryermodel {

	public NumberQueryermodel() {
		numberAry = new ArrayList<String>();
	}

	/**
	 * The list is cleared first so numbers from the previous contact do not carry over.
	 */
	protected void onQuery(Cursor c, Context tcontext) {
		cursor = c;
		context = tcontext;
		numberAry.clear();
		contactId = onQueryContactId();
		queryAll();
	}

	public String toArray() {
		String[] to = null;
		if (!numberAry.isEmpty()) {
			to = new String[numberAry.size()];
			numberAry.toArray(to);
		}
		// Null when nothing was gathered or the first entry is null, otherwise the first phone
		// row's number.
		return (to==null||to[0]==null)?null:to[0].toString();
	}

	protected long onQueryContactId() {
		return cursor.getLong(cursor.getColumnIndexOrThrow(Contacts._ID));
	}

	private void queryAll() {
		boolean hasPhone = cursor.getInt(cursor
				.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0;
		// Contacts without HAS_PHONE_NUMBER set skip the phone query, which leaves the list empty.
		if (hasPhone) {
			Cursor phones = context.getContentResolver().query(
					Phone.CONTENT_URI, null,
					Phone.CONTACT_ID + " = " + contactId, null, null);
			if (null != phones && phones.moveToFirst()) {
				do {
					String number = phones.getString(phones
							.getColumnIndex(Phone.NUMBER));
					add(number);
				} while (phones.moveToNext());
			}

			if (null != phones) {
				phones.close();
			}
		}
	}

	protected void add(String number) {
		// Any non-null number is kept, including an empty string.
		if (null != number || "".equals(number)) {
			numberAry.add(number);
		}
	}

	protected final String BLANK_NUMBER = "";

	protected ArrayList<String> numberAry = null;

	protected Cursor cursor;

	protected long contactId = 0;
	protected Context context;
}
