/*
 * Holds one email address with its id and a tag, plus the column positions and table and column
 * names used for email rows. equals compares only the address, ignoring case.
 */
package com.huawei.dsm.mail.contacts.bean;

public class Emails {
    /**
     * Zero-based column positions, from 0 to 5, in a row of email data.
     */
    public static final int EMAIL_ID_COLUMN_INDEX = 0;
    public static final int EMAIL_ADDRESS_COLUMN_INDEX = 1;
    public static final int EMAIL_DISPLAY_NAME_COLUMN_INDEX = 2;
    public static final int EMAIL_CONTACT_ID_COLUMN_INDEX = 3;
    public static final int EMAIL_CONTACT_PHOTO_COLUMN_INDEX = 4;
    public static final int EMAIL_SORT_KEY_COLUMN_INDEX = 5;

    public static final String EMAIL_VIEW = "email_contact";
    public static final String TABLE_EMAIL = "emails";
    public static final String _ID = "_id";
    public static final String CONTACT_ID = "contact_id";
    public static final String CONTACT_TAG = "contact_tag";
    public static final String ADDRESS = "email_address";
    public static final String GROUP_IDS = "group_ids";

    /**
     * Values for contactTag; a new Emails starts as TAG_CONTACT.
     */
    public static final int TAG_CONTACT = 1;
    public static final int TAG_BLACKLIST = 3;
    
    private int emailId;

    private String emailAddress;

    public int getEmailId() {
        return emailId;
    }

    public void setEmailId(int emailId) {
        this.emailId = emailId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    private int contactTag = TAG_CONTACT;

    public Emails() {
    }

    public Emails(int emailId, String emailAddress) {
        this.emailId = emailId;
        this.emailAddress = emailAddress;
    }

    public Emails(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public int getContactTag() {
        return contactTag;
    }

    public void setContactTag(int emailTag) {
        this.contactTag = emailTag;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            // The cast throws ClassCastException for a non-Emails argument, and a null address on
            // this object throws NullPointerException.
            Emails mEmail = (Emails) o;
            return this.emailAddress.equalsIgnoreCase(mEmail.getEmailAddress());
        }
    }
}
