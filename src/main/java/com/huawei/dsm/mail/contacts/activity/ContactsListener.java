package com.huawei.dsm.mail.contacts.activity;

/**
 * 
 * Class <code>ContactsListener.java</code> description: listener for contacts
 * activity
 *
 */
public class ContactsListener {

    /**
     * No contacts.
     */
    public void noContacts() {
    }

    /**
     * Add suggested contact to.
     */
    public void addSuggestedContactTo() {
    }

    /**
     * Delete from black list.
     */
    public void deleteFromBlacklist() {
    }
}
