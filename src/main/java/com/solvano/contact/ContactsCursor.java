/*
 * Returns the device contact cursor through one shared ContactsCursorNew, which queries
 * ContactContentUri.
 */
package com.solvano.contact;

import android.content.Context;
import android.database.Cursor;

public class ContactsCursor {
	static private ContactsCursorNew contactcursor = new ContactsCursorNew();

	static public Cursor getContacts(Context context) {
		return contactcursor.onGetContacts(context);
	}
}
