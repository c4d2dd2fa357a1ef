/*
 * Returns the system contacts provider's content URI for contact queries.
 */
package com.solvano.contact;

import android.net.Uri;
import android.provider.ContactsContract;

public class ContactContentUri {
    public static Uri getUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }
}
