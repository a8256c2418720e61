/*
 * Holds one contact: ids, name, photo bytes and bitmap, sort key and an Emails object, plus the
 * contacts table and column names. It is a ListItems, so it can be sorted and parcelled with
 * groups. Order comes from contactSortKey, equality from the email address ignoring case, and
 * toString gives a mail-address form. A parcel carries only the id, name, email address and sort
 * key.
 */
package com.huawei.dsm.mail.contacts.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.dsm.mail.helper.Utility;

public class Contact extends ListItems {
    
	/**
	 * CONTACT_TYPE is a string key; the int constants are the values kept in contactType.
	 */
	public static final String CONTACT_TYPE = "contact_type";
    public static final int CONTACT_PHONE = 0;
    public static final int CONTACT_GMAIL = 1;
    public static final int CONTACT_SINA = 2;
    public static final int CONTACT_163 = 3;
    public static final int CONTACT_YAHOO = 4;
    public static final int CONTACT_HOTMAIL = 5;
    public static final int CONTACT_139 = 6;
    public static final int CONTACT_SOHU = 7;
    public static final int CONTACT_YEAH = 8;
    public static final int CONTACT_126 = 9;
    public static final int CONTACT_189 = 10;
    public static final int CONTACT_TOM = 11;
    public static final int CONTACT_MSN = 12;
    public static final int CONTACT_SUGGEST = 13;
    public static final int CONTACT_SEND = 14;
    
    /**
     * Table and column names of the contacts table.
     */
    public static final String TABLE_CONTACT = "contacts";
    public static final String _ID = "_contact_id";
    public static final String RAW_CONTACT_ID = "raw_contact_id";
    public static final String NAME = "contact_name";
    public static final String PHOTO = "contact_photo";
    public static final String SORT_KEY = "sort_key";

    /**
     * Replaces the Emails made by the field initializer with another empty one, so getEmails is
     * never null after this constructor.
     */
    public Contact() {
        this.emails = new Emails();
    }

    /**
     * The emails argument replaces the default instance, so passing null leaves emails null and
     * makes equals and toString throw.
     */
    public Contact(long contactId, long rawContactId, String contactName, byte[] contactPhotoIn,
            String contactSortKey, int contactType, Emails emails) {
        this.contactId = contactId;
        this.rawContactId = rawContactId;
        this.contactName = contactName;
        this.contactPhotoIn = contactPhotoIn;
        this.contactSortKey = contactSortKey;
        this.contactType = contactType;
        this.emails = emails;
    }

    /**
     * contactId stays 0 and contactSortKey stays null, so compareTo throws NullPointerException
     * until a sort key is set.
     */
    public Contact(long rawContactId, String contactName, int contactType, byte[] contactPhotoIn,
            Emails emails) {
        this.rawContactId = rawContactId;
        this.contactName = contactName;
        this.contactType = contactType;
        this.contactPhotoIn = contactPhotoIn;
        this.emails = emails;
    }

    public Contact(String contactName, Emails emails) {
        this.contactName = contactName;
        this.emails = emails;
    }

    //type(class) of the contact object
    private int contactType;
    //the contact primary key identification
    private long contactId;
    //refer to the raw contact id
    private long rawContactId;
    //refer to the contact name
    private String contactName;
    //refer to the contact photo byte[] made by the bitmap 
    private byte[] contactPhotoIn;
    //refer to the contact photo bitmap file
    private Bitmap contactPhoto;
    //refer to the contact sort key (eg: "William" , the contact sort key is WILLIAM )
    private String contactSortKey;
    //refer to the email of the contact
    private Emails emails = new Emails();

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public long getRawContactId() {
        return rawContactId;
    }

    public void setRawContactId(long rawContactId) {
        this.rawContactId = rawContactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public Bitmap getContactPhoto() {
        return contactPhoto;
    }

    public void setContactPhoto(Bitmap contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    public String getContactSortKey() {
        return contactSortKey;
    }

    public void setContactSortKey(String contactSortKey) {
        this.contactSortKey = contactSortKey;
    }

    public Emails getEmails() {
        return emails;
    }

    public void setEmails(Emails emails) {
        this.emails = emails;
    }

    public byte[] getContactPhotoIn() {
        return contactPhotoIn;
    }

    public void setContactPhotoIn(byte[] contactPhotoIn) {
        this.contactPhotoIn = contactPhotoIn;
    }

    @Override
    public int compareTo(ListItems another) {
        // Uses contactSortKey rather than the base itemSortKey, and casts the argument, so
        // comparing with a ListItems that is not a Contact throws ClassCastException. Example:
        // "WILLIAM" against "ANNA" returns a positive value, so William sorts after Anna.
        return this.contactSortKey.compareTo(((Contact) another).getContactSortKey());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Contact) {
            Contact mContact = (Contact) o;
            return this.emails.getEmailAddress().equalsIgnoreCase(
                    mContact.getEmails().getEmailAddress());
        }
        return false;
    }

    @Override
    public String toString() {
        // A non-empty name gives quoteAtoms(name) followed by " <address>"; a null or empty name
        // gives only the address.
        if (contactName != null && !contactName.equals("")) {
            return Utility.quoteAtoms(contactName) + " <" + emails.getEmailAddress() + ">";
        } else {
            return emails.getEmailAddress();
        }
    }

    /**
     * Typed as a ListItems creator, but it always builds a Contact from the parcel.
     */
    public static final Parcelable.Creator<ListItems> CREATOR = new Parcelable.Creator<ListItems>() {
        public ListItems createFromParcel(Parcel in) {
            return new Contact(in);
        }

        public ListItems[] newArray(int size) {
            return new ListItems[size];
        }
    };

    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the private constructor below; photo, raw
        // id and type are not written.
        dest.writeLong(contactId);
        dest.writeString(contactName);
        dest.writeString(emails.getEmailAddress());
        dest.writeString(contactSortKey);
    }

    /**
     * emails is already set by its field initializer before this body runs, so setEmailAddress is
     * safe to call here.
     */
    private Contact(Parcel in) {
        contactId = in.readLong();
        contactName = in.readString();
        emails.setEmailAddress(in.readString());
        contactSortKey = in.readString();
    }

}
