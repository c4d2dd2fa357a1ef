package com.solvano.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

class ContactsCursorNew {

	/**
	 * Function to get contact data
	 * 
	 * @param context
	 *            the Application context
	 * @return The cursor has contains the data
	 */
	protected Cursor onGetContacts(Context context) {
		// Unfiltered query over every column. The result may be null, and the caller owns and
		// closes it.
		Cursor tCursor = context.getContentResolver()
				.query(getContactContentUri(), null, null, null, null);
		return tCursor;
	}

	/*
	 * Funtion to get the URI of content
	 */
	protected Uri getContactContentUri() {
			return ContactContentUri.getUri();
	}
}
