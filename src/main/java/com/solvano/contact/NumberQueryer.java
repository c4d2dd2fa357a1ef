/*
 * Returns the first phone number of the cursor's current contact; every call reuses one shared
 * model.
 */
package com.solvano.contact;

import android.content.Context;
import android.database.Cursor;

public class NumberQueryer {
	static private NumberQueryermodel numberquerymodel = new NumberQueryermodel();

	public static String query(Cursor c, Context context) {
		numberquerymodel.onQuery(c, context);
		return numberquerymodel.toArray();
	}
}
