/*
 * Links the app to the Android contacts provider: it reads a contact picked by URI, and it adds
 * and removes instant-messaging rows that carry this app's scheme, label and icon. Contact lookup
 * goes through the ContentResolver given at construction. The IM methods each build a
 * one-operation batch and apply it through the ContentResolver passed to them. Every IM row
 * written by addContactImField carries imScheme as its custom protocol. That lets
 * removeAllContactImEntries find and delete all of them at once, while removeContactImField
 * targets one raw contact and address. Provider failures in the IM methods are logged and
 * swallowed, so callers never see an exception from the batch itself.
 */
package ch.abacus.android.abaclik2.manager.base.contact;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;

import ch.abacus.android.abaclik2.R;

import java.util.ArrayList;

/**
 * Abstraction of ContactManager holding AndroidContacts specific code
 */
public class BasicContactManager {
    private static final String TAG = BasicContactManager.class.getName();

    private final String applicationPackage;
    private final ContentResolver contentResolver;
    /**
     * imScheme and imLabel are copied into every IM row this class inserts, and imScheme is also
     * the key by which all of those rows are deleted again.
     */
    private final String imScheme;
    private final String imLabel;

    public BasicContactManager(final String applicationPackage, final ContentResolver contentResolver, final String imScheme, final String imLabel) {
        this.applicationPackage = applicationPackage;
        this.contentResolver = contentResolver;
        this.imScheme = imScheme;
        this.imLabel = imLabel;
    }

    public BasicContactManager(final Application application, final String imScheme, final String imLabel) {
        this(application.getPackageName(), application.getContentResolver(), imScheme, imLabel);
    }

    /**
     * Extracts lookup key and name of the contact from the user-selectable URI
     *
     * @param contactUri URI to extract the contact's name from
     * @return Contact object with set name or null, if nothing was found
     */
    public Contact loadContactFromUri(Uri contactUri) {
        // get Lookup-Key and name of contact
        final String[] projection = new String[]{
                ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME};

        // Only the lookup key and display name columns are requested; a null cursor from the
        // provider makes the method return null.
        final Cursor c = contentResolver.query(
                contactUri,
                projection, null, null, null);

        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    // only the first row is used
                    int idColumnIndex = c.getColumnIndexOrThrow(projection[0]);
                    int nameColumnIndex = c.getColumnIndexOrThrow(projection[1]);

                    // A fresh cursor sits before the first row, so this single moveToNext reads
                    // row 0.
                    if (c.moveToNext()) {
                        Contact retVal = new Contact();

                        // The authority is always the Contacts content URI, whatever URI was
                        // passed in, and id holds the lookup key rather than a numeric row id.
                        retVal.authority = ContactsContract.Contacts.CONTENT_URI.toString();
                        retVal.id = c.getString(idColumnIndex);
                        retVal.name = c.getString(nameColumnIndex);

                        return retVal;
                    }
                }
            } finally {
                // The finally block closes the cursor on every path, including the early return of
                // the found contact.
                c.close();
            }
        }

        return null;
    }

    /**
     * Adds contact information (IM)
     *
     * @param cr        contentResolver to user for database-operation
     * @param contactId raw contact id to add entry to
     * @param entry     IM address to add
     */
    public void addContactImField(ContentResolver cr, String contactId, String entry) {
        final ContentValues values = new ContentValues();

        // contactId must be numeric: parseInt throws NumberFormatException before the try block,
        // so that error reaches the caller instead of being logged.
        values.put(ContactsContract.Data.RAW_CONTACT_ID, Integer.parseInt(contactId));
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
        // type 0 (custom), shown with LABEL
        values.put(ContactsContract.CommonDataKinds.Im.TYPE, 0);
        values.put(ContactsContract.CommonDataKinds.Im.LABEL, imLabel);
        // protocol -1 (custom), named by CUSTOM_PROTOCOL
        values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, -1);
        values.put(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, imScheme);

        // application icon for the IM entry
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            values.put(ContactsContract.CommonDataKinds.Im.RES_PACKAGE, applicationPackage);
            values.put(ContactsContract.CommonDataKinds.Im.STATUS_ICON, R.drawable.ic_launcher);
        }

        // DATA1 holds the IM address itself, and removeContactImField matches on this same column
        // to delete it.
        values.put(ContactsContract.Data.DATA1, entry);

        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValues(values)
                .build());

        // A failed insert is logged at error level and swallowed, so the caller gets no signal
        // that nothing was written.
        try {
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Log.e(TAG, "Contact update failed", e);
        }
    }


    /**
     * Deletes the IM rows of one raw contact whose address equals entry, whatever their protocol;
     * failures are only logged at debug level.
     */
    public void removeContactImField(ContentResolver cr, String contactId, String entry) {
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        ops.add(ContentProviderOperation
                .newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(
                        ContactsContract.Data.RAW_CONTACT_ID + " =? AND "
                                + ContactsContract.Data.MIMETYPE + "=? AND "
                                + ContactsContract.CommonDataKinds.Im.DATA1 + " = ?",
                        new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, entry}).build());
        try {
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Log.d(TAG, "Failed to remove IM entry", e);
        }
    }

    /**
     * Deletes IM rows across all contacts whose custom protocol equals imScheme. Failures are only
     * logged at debug level.
     */
    public void removeAllContactImEntries(ContentResolver cr) {
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Rows are matched by MIME type and custom protocol only, so this removes every row
        // addContactImField created, for all contacts.
        ops.add(ContentProviderOperation
                .newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(
                        ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL + "= ?",
                        new String[]{ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, imScheme})
                .build());
        try {
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Log.d(TAG, "Failed to remove IM entries", e);
        }
    }
}
