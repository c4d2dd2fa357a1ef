/*
 * Reads the display name of the cursor's current contact row, and throws if that column is absent.
 */
package com.solvano.contact;

import android.database.Cursor;
import android.provider.ContactsContract;

public class NameQueryer {

	public static String query(Cursor c) {
		String nameColumn = ContactsContract.Contacts.DISPLAY_NAME;
		String tempName = c.getString(c.getColumnIndexOrThrow(nameColumn));
		return tempName;
	}

	protected static final String EMPTY_NAME = "";
}
