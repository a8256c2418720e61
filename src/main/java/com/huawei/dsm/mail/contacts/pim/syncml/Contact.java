package com.huawei.dsm.mail.contacts.pim.syncml;

/**
 * A change of a fast sync: the command it is sent as ("Add", "Replace" or "Delete") and the
 * contact with its vCard and raw contact id.
 */
public class Contact {
    private String tag;
    /**
     * This is the changed contact, whose vCard and raw contact id go into the command.
     */
    private FriendProfile contact;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public FriendProfile getContact() {
        return contact;
    }

    public void setContact(FriendProfile contact) {
        this.contact = contact;
    }
}
