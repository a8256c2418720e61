/*
 * Takes a PimContact and creates a raw contact for it, or, given an existing raw contact id,
 * deletes that contact's data rows and writes new ones. Both paths go through writeData, which
 * adds one Data row for each non-empty detail through the shared helpers row, item and address.
 * Every raw contact id that is inserted or updated is added to one list, which getRawContactsId
 * returns.
 */
package com.huawei.dsm.mail.contacts.pim;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.dsm.mail.contacts.pim.syncml.FriendProfileItem;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Writes restored contacts (PimContact, from the JSON backup or from SyncML vCards) into the
 * phone's contacts database: one raw contact with its data rows (name, phones, e-mails,
 * organization, addresses, note, nickname, IM). It remembers the raw contacts it wrote, which the
 * restore keeps when it removes the rest.
 */
public class InsertContact {
    private static final String TAG = "InsertContact";

    private ContentResolver mResolver;

    /**
     * Ids in call order; updating the same id twice adds it twice.
     */
    private ArrayList<Long> mRawContactsId = new ArrayList<Long>();

    public InsertContact(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * Inserts a contact of the JSON backup.
     */
    public void insertDB(PimContact pc) {
        // The returned id is dropped, so a failed insert shows only in the log.
        insert(pc);
    }

    /**
     * Inserts a contact as a new raw contact.
     *
     * @return the new raw contact id, or null when it could not be written
     */
    public String insert(PimContact pc) {
        try {
            ContentValues values = new ContentValues();
            // With no account name or type, the raw contact is not tied to any sync account.
            values.putNull(RawContacts.ACCOUNT_NAME);
            values.putNull(RawContacts.ACCOUNT_TYPE);
            values.put(RawContacts.STARRED, pc.star);
            Uri uri = mResolver.insert(RawContacts.CONTENT_URI, values);
            // No raw contact was made, so no rows are written and nothing is recorded.
            if (uri == null) {
                return null;
            }
            long rawId = ContentUris.parseId(uri);
            writeData(rawId, pc);
            // The id is recorded only after every row is in; if writeData throws, the raw contact
            // stays with the rows written so far, is not recorded, and null is returned.
            mRawContactsId.add(rawId);
            return String.valueOf(rawId);
        } catch (Exception e) {
            // Logs under the tag "AicoMail", with TAG only as a prefix of the message.
            Log.e("AicoMail", TAG + ".insert() " + e.toString());
            return null;
        }
    }

    /**
     * Replaces the data rows of a raw contact with the contact's details.
     *
     * @param luid the raw contact id
     * @param pc the new details; null leaves the contact as it is
     */
    public void update(String luid, PimContact pc) throws IOException {
        long rawId;
        try {
            // A luid such as "abc" fails here, before anything is recorded or deleted.
            rawId = Long.parseLong(luid);
        } catch (NumberFormatException e) {
            throw new IOException("Invalid raw contact id: " + luid);
        }
        // Recorded before the null check, so a null pc still marks the contact to be kept
        // unchanged.
        mRawContactsId.add(rawId);
        if (pc == null) {
            return;
        }
        try {
            // All old rows go first; if writeData then throws, the contact is left with only part
            // of its details, and the RuntimeException is rethrown as an IOException.
            mResolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(rawId) });
            writeData(rawId, pc);
        } catch (RuntimeException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * @return the raw contacts inserted or updated by this object
     */
    public Collection<Long> getRawContactsId() {
        // Returns the live list, so later inserts and updates show in it.
        return mRawContactsId;
    }

    private void writeData(long rawId, PimContact pc) {
        // One name row, written if any of the five parts is non-empty; empty parts are stored as
        // given.
        if (!TextUtils.isEmpty(pc.fName) || !TextUtils.isEmpty(pc.lName) || !TextUtils.isEmpty(pc.mName)
                || !TextUtils.isEmpty(pc.nPrefix) || !TextUtils.isEmpty(pc.nSuffix)) {
            ContentValues v = row(rawId, StructuredName.CONTENT_ITEM_TYPE);
            v.put(StructuredName.GIVEN_NAME, pc.fName);
            v.put(StructuredName.FAMILY_NAME, pc.lName);
            v.put(StructuredName.MIDDLE_NAME, pc.mName);
            v.put(StructuredName.PREFIX, pc.nPrefix);
            v.put(StructuredName.SUFFIX, pc.nSuffix);
            mResolver.insert(Data.CONTENT_URI, v);
        }

        // phones
        phone(rawId, pc.phone, Phone.TYPE_MOBILE, null);
        // Each field is written on its own, so the same number in phone and mPhone gives two
        // mobile rows.
        phone(rawId, pc.mPhone, Phone.TYPE_MOBILE, null);
        phone(rawId, pc.hPhone, Phone.TYPE_HOME, null);
        phone(rawId, pc.wPhone, Phone.TYPE_WORK, null);
        phone(rawId, pc.oPhone, Phone.TYPE_OTHER, null);
        // sPhone is {number, label}; an array with fewer than two entries writes nothing.
        if (pc.sPhone != null && pc.sPhone.length > 1) {
            phone(rawId, pc.sPhone[0], Phone.TYPE_CUSTOM, pc.sPhone[1]);
        }
        phones(rawId, pc.phones, Phone.TYPE_MOBILE);
        phones(rawId, pc.hPhones, Phone.TYPE_HOME);
        phones(rawId, pc.wPhones, Phone.TYPE_WORK);
        phones(rawId, pc.oPhones, Phone.TYPE_OTHER);
        phones(rawId, pc.faxs, Phone.TYPE_PAGER);
        phones(rawId, pc.homeFaxs, Phone.TYPE_FAX_HOME);
        phones(rawId, pc.workFaxs, Phone.TYPE_FAX_WORK);

        // e-mails; email is {address, type code[, label]}, sEmail {address, label}
        if (pc.email != null && pc.email.length > 1) {
            int type;
            try {
                type = Integer.parseInt(pc.email[1]);
            } catch (NumberFormatException e) {
                type = Email.TYPE_OTHER;
            }
            email(rawId, pc.email[0], type, pc.email.length > 2 ? pc.email[2] : null);
        }
        email(rawId, pc.hEmail, Email.TYPE_HOME, null);
        email(rawId, pc.wEmail, Email.TYPE_WORK, null);
        email(rawId, pc.mEmail, Email.TYPE_MOBILE, null);
        email(rawId, pc.oEmail, Email.TYPE_OTHER, null);
        if (pc.sEmail != null && pc.sEmail.length > 1) {
            email(rawId, pc.sEmail[0], Email.TYPE_CUSTOM, pc.sEmail[1]);
        }

        // One work-type organization row if either the company or the title is non-empty.
        if (!TextUtils.isEmpty(pc.company) || !TextUtils.isEmpty(pc.title)) {
            ContentValues v = row(rawId, Organization.CONTENT_ITEM_TYPE);
            v.put(Organization.COMPANY, pc.company);
            v.put(Organization.TITLE, pc.title);
            v.put(Organization.TYPE, Organization.TYPE_WORK);
            mResolver.insert(Data.CONTENT_URI, v);
        }

        // Null addresses are skipped; for the others, every field is copied, including empty ones.
        address(rawId, pc.homeAddress, StructuredPostal.TYPE_HOME);
        address(rawId, pc.workAddress, StructuredPostal.TYPE_WORK);
        address(rawId, pc.otherAddress, StructuredPostal.TYPE_OTHER);

        if (!TextUtils.isEmpty(pc.note)) {
            ContentValues v = row(rawId, Note.CONTENT_ITEM_TYPE);
            v.put(Note.NOTE, pc.note);
            mResolver.insert(Data.CONTENT_URI, v);
        }
        if (!TextUtils.isEmpty(pc.nickname)) {
            ContentValues v = row(rawId, Nickname.CONTENT_ITEM_TYPE);
            v.put(Nickname.NAME, pc.nickname);
            mResolver.insert(Data.CONTENT_URI, v);
        }
        if (pc.imAccountList != null) {
            for (FriendProfileItem item : pc.imAccountList) {
                // Items with an empty value are skipped; the rest are stored with a custom
                // protocol named by the item's type.
                if (TextUtils.isEmpty(item.getItem())) {
                    continue;
                }
                ContentValues v = row(rawId, Im.CONTENT_ITEM_TYPE);
                v.put(Im.DATA, item.getItem());
                v.put(Im.TYPE, Im.TYPE_OTHER);
                v.put(Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
                v.put(Im.CUSTOM_PROTOCOL, item.getItemType());
                mResolver.insert(Data.CONTENT_URI, v);
            }
        }
    }

    /**
     * The two columns every Data row needs, which link it to the raw contact and give its kind.
     */
    private static ContentValues row(long rawId, String mimeType) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, rawId);
        v.put(Data.MIMETYPE, mimeType);
        return v;
    }

    private void phones(long rawId, List<String> numbers, int type) {
        // A null list writes nothing; item skips the empty entries.
        if (numbers != null) {
            for (String number : numbers) {
                phone(rawId, number, type, null);
            }
        }
    }

    private void phone(long rawId, String number, int type, String label) {
        item(rawId, Phone.CONTENT_ITEM_TYPE, number, type, label);
    }

    private void email(long rawId, String address, int type, String label) {
        item(rawId, Email.CONTENT_ITEM_TYPE, address, type, label);
    }

    /** A phone or e-mail row: its value, type and (custom type) label, in the columns both kinds share. */
    private void item(long rawId, String mimeType, String value, int type, String label) {
        // A null or empty value writes no row, which lets callers pass any field without checking
        // it first.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ContentValues v = row(rawId, mimeType);
        // For both phone and e-mail, DATA1 holds the number or address, DATA2 the type and DATA3
        // the label.
        v.put(Data.DATA1, value);
        v.put(Data.DATA2, type);
        // The label column is left out unless a label is given, which happens only for the
        // custom-type and coded e-mail cases.
        if (label != null) {
            v.put(Data.DATA3, label);
        }
        mResolver.insert(Data.CONTENT_URI, v);
    }

    private void address(long rawId, Address address, int type) {
        if (address == null) {
            return;
        }
        ContentValues v = row(rawId, StructuredPostal.CONTENT_ITEM_TYPE);
        // The first address line is stored as the PO box.
        v.put(StructuredPostal.POBOX, address.addressLine1);
        v.put(StructuredPostal.STREET, address.street);
        v.put(StructuredPostal.CITY, address.city);
        v.put(StructuredPostal.REGION, address.province);
        v.put(StructuredPostal.POSTCODE, address.postalCode);
        v.put(StructuredPostal.COUNTRY, address.country);
        v.put(StructuredPostal.TYPE, type);
        mResolver.insert(Data.CONTENT_URI, v);
    }
}
