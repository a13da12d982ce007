// Stand-in for the phone's contacts provider (authority com.android.contacts) inside the Robolectric host, which has
// none: raw contacts and their data rows (structured names, phone numbers) in SQLite, read through the Data and Phone
// URIs with the contact's display name joined in. The console and the tests fill it with add(), as a user would.
package com.velsanor.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.Robolectric;

public class ContactsProvider extends ContentProvider {
    /**
     * Every data row with contact_id equal to its raw contact id, one contact per raw contact, and
     * display_name taken from data1 of that raw contact's structured-name row.
     */
    private static final String VIEW = "(SELECT data._id AS _id, raw_contact_id, raw_contact_id AS contact_id, mimetype,"
            + " data1, data2, data3, data4, data5, data6, (SELECT n.data1 FROM data n WHERE n.raw_contact_id = data.raw_contact_id"
            + " AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM data)";
    /**
     * In memory, so contacts last only as long as this provider instance.
     */
    private SQLiteDatabase db;

    /** Registers the provider in the app's host (once) and grants the app READ_CONTACTS, as its user would. */
    public static void install(Application app) {
        // A client is there once a provider holds the authority, so setup runs only once and every
        // add() writes to the same database.
        ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
        if (client == null) Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        else client.close();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Adds a contact as the phone's contacts app does: a raw contact, its name (display name: family then given name
     * when the name is Chinese, else given then family) and its numbers, each "number" or "number/type" with type
     * home, mobile, work or other.
     */
    public static long add(Application app, String given, String family, String... numbers) {
        install(app);
        android.content.ContentResolver resolver = app.getContentResolver();
        ContentValues raw = new ContentValues();
        // Null account type and name make a raw contact that belongs to no account.
        raw.putNull(RawContacts.ACCOUNT_TYPE);
        raw.putNull(RawContacts.ACCOUNT_NAME);
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, raw));
        ContentValues name = new ContentValues();
        name.put(Data.RAW_CONTACT_ID, id);
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.GIVEN_NAME, given);
        name.put(StructuredName.FAMILY_NAME, family);
        // Any Han character in either part puts family before given with no space, so given 明 and
        // family 李 give 李明; otherwise given, a space, then family, trimmed when a part is empty.
        boolean chinese = (given + family).codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
        name.put(StructuredName.DISPLAY_NAME, chinese ? family + given : (given + " " + family).trim());
        resolver.insert(Data.CONTENT_URI, name);
        for (String number : numbers) {
            // The text after the first "/" picks the type; a missing or unknown type is stored as
            // mobile, and anything after a second "/" is ignored.
            String[] parts = number.split("/");
            ContentValues phone = new ContentValues();
            phone.put(Data.RAW_CONTACT_ID, id);
            phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            phone.put(Phone.NUMBER, parts[0]);
            String type = parts.length > 1 ? parts[1] : "mobile";
            phone.put(Phone.TYPE, type.equals("home") ? Phone.TYPE_HOME : type.equals("work") ? Phone.TYPE_WORK
                    : type.equals("other") ? Phone.TYPE_OTHER : Phone.TYPE_MOBILE);
            resolver.insert(Data.CONTENT_URI, phone);
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        // A null path opens an in-memory database.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(VIEW);
        // Phone paths see only phone rows, Data paths see all rows; both match by prefix, so
        // longer paths under them get the same answer.
        if (uri.getPath().startsWith(Phone.CONTENT_URI.getPath())) {
            query.appendWhere("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        } else if (!uri.getPath().startsWith(Data.CONTENT_URI.getPath())) {
            throw new IllegalArgumentException("unknown URI " + uri);
        }
        // The caller's selection and sort run against the view, so they may use contact_id and
        // display_name.
        return query.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the exact RawContacts and Data paths take inserts; the new row id is appended to
        // the URI, and add() parses it back.
        String table = uri.getPath().equals(RawContacts.CONTENT_URI.getPath()) ? "raw_contacts"
                : uri.getPath().equals(Data.CONTENT_URI.getPath()) ? "data" : null;
        if (table == null) throw new IllegalArgumentException("unknown URI " + uri);
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
