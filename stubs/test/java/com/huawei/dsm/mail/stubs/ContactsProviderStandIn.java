/*
 * Stand-in: the phone's contacts provider (authority "com.android.contacts", ContactsContract), a
 * host part that Robolectric lacks. It keeps the phone's contacts in an SQLite database with the
 * provider's own tables and column names: raw_contacts (version rises on every change of a raw
 * contact or its data; a delete only marks it deleted unless the caller is a sync adapter), data
 * (mimetype, data1..data15, is_primary), contacts (one per raw contact, display name, starred,
 * photo_id) and groups, and answers what the app asks of it: queries of raw_contacts[/#], data,
 * data/phones, data/emails, contacts, contacts/#/photo and groups_summary; inserts of raw
 * contacts and data; updates of data; deletes of raw_contacts[/#] and data. Selections are SQL on
 * those column names, as on the phone.
 */
package com.huawei.dsm.mail.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public class ContactsProviderStandIn extends ContentProvider {

    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACT = 2;
    private static final int DATA = 3;
    private static final int PHONES = 4;
    private static final int EMAILS = 5;
    private static final int CONTACTS = 6;
    private static final int CONTACT_PHOTO = 7;
    private static final int GROUPS_SUMMARY = 8;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACT);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(a, "groups_summary", GROUPS_SUMMARY);
    }

    private SQLiteDatabase db;

    /** Installs an empty contacts provider in the running test's host. */
    public static ContactsProviderStandIn install() {
        return Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
    }

    /** Adds a phone contact with a name and e-mail addresses, as the phone's contacts app does; gives its raw contact id. */
    public long addContact(String name, String... emails) {
        long rawId = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        insert(ContactsContract.Data.CONTENT_URI, v);
        for (String email : emails) {
            v = new ContentValues();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            v.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            v.put(Email.ADDRESS, email);
            v.put(Email.TYPE, Email.TYPE_HOME);
            insert(ContactsContract.Data.CONTENT_URI, v);
        }
        return rawId;
    }

    @Override
    public boolean onCreate() {
        // The database lives only in memory and only as long as this provider object; the phone
        // keeps its contacts in a file across restarts.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " starred INTEGER NOT NULL DEFAULT 0, photo_id INTEGER, times_contacted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
                + " account_name TEXT, account_type TEXT, sourceid TEXT, starred INTEGER NOT NULL DEFAULT 0,"
                + " display_name TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
                + " is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0");
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(", data15 BLOB)").toString());
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
                + " account_name TEXT, account_type TEXT, sourceid TEXT, system_id TEXT,"
                + " group_visible INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0)");
        // The views carry only the columns listed in these tables, far fewer than the phone's
        // provider offers, so a projection or selection naming any other real column fails with an
        // SQL error here.
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
                + " raw_contacts.account_name AS account_name, raw_contacts.account_type AS account_type,"
                + " raw_contacts.version AS version, contacts.display_name AS display_name,"
                + " contacts.starred AS starred, contacts.photo_id AS photo_id"
                + " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
                + " JOIN contacts ON raw_contacts.contact_id = contacts._id WHERE raw_contacts.deleted = 0");
        db.execSQL("CREATE VIEW view_groups_summary AS SELECT groups.*, (SELECT COUNT(DISTINCT contact_id)"
                + " FROM view_data WHERE mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "'"
                + " AND data1 = groups._id) AS summ_count FROM groups WHERE deleted = 0");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = "view_data";
        String where = null;
        String value = null;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: table = "raw_contacts"; break;
            case RAW_CONTACT: table = "raw_contacts"; where = "_id = ?"; value = uri.getLastPathSegment(); break;
            case DATA: break;
            case PHONES: where = "mimetype = ?"; value = Phone.CONTENT_ITEM_TYPE; break;
            case EMAILS: where = "mimetype = ?"; value = Email.CONTENT_ITEM_TYPE; break;
            case CONTACTS: table = "contacts"; break;
            case CONTACT_PHOTO:
                where = "_id = (SELECT photo_id FROM contacts WHERE _id = ?)";
                value = uri.getPathSegments().get(1);
                break;
            case GROUPS_SUMMARY: table = "view_groups_summary"; break;
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.query(table, projection, and(where, selection), args(value, selectionArgs), null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        // Only raw contacts and data can be inserted here; the phone's provider also accepts other
        // tables, such as groups, and answers other URIs with its own errors.
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                ContentValues contact = new ContentValues();
                contact.put("starred", values.containsKey("starred") ? values.getAsInteger("starred") : 0);
                // Every inserted raw contact gets a contact of its own here, whereas the phone's
                // provider aggregates raw contacts that match, such as by name, into one shared
                // contact.
                values.put("contact_id", db.insertOrThrow("contacts", null, contact));
                return ContentUris.withAppendedId(uri, db.insertOrThrow("raw_contacts", null, values));
            }
            case DATA: {
                Long rawId = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                String mimetype = values.getAsString(ContactsContract.Data.MIMETYPE);
                if (rawId == null || mimetype == null) {
                    throw new IllegalArgumentException("raw_contact_id and mimetype are required");
                }
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype) && values.getAsString(StructuredName.DISPLAY_NAME) == null) {
                    values.put(StructuredName.DISPLAY_NAME, joinName(values));
                }
                long id = db.insertOrThrow("data", null, values);
                changed(List.of(rawId), !isSyncAdapter(uri));
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<Long> rawIds = rawIdsOfData(selection, selectionArgs);
        int count = db.update("data", values, dataRows(selection), selectionArgs);
        changed(rawIds, !isSyncAdapter(uri));
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
            case RAW_CONTACT: {
                String value = MATCHER.match(uri) == RAW_CONTACT ? uri.getLastPathSegment() : null;
                String[] args = args(value, selectionArgs);
                List<Long> ids = ids("raw_contacts", and(value == null ? null : "_id = ?", selection), args);
                deleteRawContacts(ids, isSyncAdapter(uri));
                return ids.size();
            }
            case DATA: {
                List<Long> rawIds = rawIdsOfData(selection, selectionArgs);
                int count = db.delete("data", dataRows(selection), selectionArgs);
                changed(rawIds, !isSyncAdapter(uri));
                return count;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** No call of the app asks for a type. */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A sync adapter's delete removes rows; anyone else's only marks them deleted, for the sync to see. */
    private void deleteRawContacts(List<Long> rawIds, boolean syncAdapter) {
        for (long rawId : rawIds) {
            long contactId = contactOf(rawId);
            if (syncAdapter) {
                db.delete("data", "raw_contact_id = ?", args(rawId));
                db.delete("raw_contacts", "_id = ?", args(rawId));
            } else {
                db.execSQL("UPDATE raw_contacts SET deleted = 1, dirty = 1, version = version + 1 WHERE _id = ?",
                        args(rawId));
            }
            if (ids("raw_contacts", "deleted = 0 AND contact_id = ?", args(contactId)).isEmpty()) {
                db.delete("contacts", "_id = ?", args(contactId));
            }
        }
    }

    /** After a change of raw contacts or their data: versions rise and each contact's name, star and photo follow. */
    private void changed(List<Long> rawIds, boolean dirty) {
        for (long rawId : rawIds) {
            db.execSQL("UPDATE raw_contacts SET version = version + 1" + (dirty ? ", dirty = 1" : "")
                    + " WHERE _id = ?", args(rawId));
            String name = null;
            String[] kinds = {StructuredName.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE,
                Organization.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE};
            for (int i = 0; i < kinds.length && TextUtils.isEmpty(name); i++) {
                name = first("SELECT data1 FROM data WHERE raw_contact_id = ? AND mimetype = ?"
                        + " ORDER BY is_primary DESC, _id", String.valueOf(rawId), kinds[i]);
            }
            ContentValues raw = new ContentValues();
            raw.put("display_name", name);
            db.update("raw_contacts", raw, "_id = ?", args(rawId));
            long contactId = contactOf(rawId);
            ContentValues contact = new ContentValues();
            contact.put("display_name", name);
            contact.put("starred", first("SELECT MAX(starred) FROM raw_contacts WHERE contact_id = ?",
                    String.valueOf(contactId)));
            contact.put("photo_id", first("SELECT _id FROM data WHERE raw_contact_id = ?"
                    + " AND mimetype = ? AND data15 IS NOT NULL", String.valueOf(rawId), Photo.CONTENT_ITEM_TYPE));
            db.update("contacts", contact, "_id = ?", args(contactId));
        }
    }

    private static String joinName(ContentValues v) {
        StringBuilder name = new StringBuilder();
        for (String part : new String[] {StructuredName.PREFIX, StructuredName.GIVEN_NAME,
            StructuredName.MIDDLE_NAME, StructuredName.FAMILY_NAME, StructuredName.SUFFIX}) {
            String s = v.getAsString(part);
            if (!TextUtils.isEmpty(s)) {
                name.append(name.length() > 0 ? " " : "").append(s);
            }
        }
        return name.length() > 0 ? name.toString() : null;
    }

    private long contactOf(long rawId) {
        String id = first("SELECT contact_id FROM raw_contacts WHERE _id = ?", String.valueOf(rawId));
        return id == null ? -1 : Long.parseLong(id);
    }

    private List<Long> rawIdsOfData(String where, String[] args) {
        List<Long> ids = new ArrayList<Long>();
        Cursor c = db.query(true, "view_data", new String[] {"raw_contact_id"}, where, args, null, null, null, null);
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
        }
        c.close();
        return ids;
    }

    private List<Long> ids(String table, String where, String[] args) {
        List<Long> ids = new ArrayList<Long>();
        Cursor c = db.query(table, new String[] {"_id"}, where, args, null, null, null);
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
        }
        c.close();
        return ids;
    }

    private String first(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The data rows a selection picks, as a condition on the data table. */
    private static String dataRows(String selection) {
        return "_id IN (SELECT _id FROM view_data" + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ")";
    }

    /** The arguments of a URI's own condition (its value first, if any) followed by the caller's. */
    private static String[] args(String value, String[] selectionArgs) {
        if (value == null) {
            return selectionArgs;
        }
        List<String> all = new ArrayList<String>();
        all.add(value);
        if (selectionArgs != null) {
            all.addAll(List.of(selectionArgs));
        }
        return all.toArray(new String[0]);
    }

    private static String[] args(long id) {
        return new String[] {String.valueOf(id)};
    }

    private static boolean isSyncAdapter(Uri uri) {
        return "true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return TextUtils.isEmpty(b) ? null : b;
        }
        return TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
    }
}
