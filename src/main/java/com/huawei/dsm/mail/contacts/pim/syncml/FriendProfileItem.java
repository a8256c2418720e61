package com.huawei.dsm.mail.contacts.pim.syncml;

import java.io.Serializable;

/**
 * One detail of a contact (a phone, an e-mail, an address, an IM handle ...): its label, its
 * value and its ContactsContract type.
 */
public class FriendProfileItem implements Serializable {
    /**
     * A fixed id keeps serialized items readable after fields are added.
     */
    private static final long serialVersionUID = 1L;

    private String itemType; // the label, e.g. "Mobile" or an IM protocol
    private String item; // the value
    private int vCardType; // the ContactsContract TYPE, 0 (custom) when none was read

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getVCardType() {
        return vCardType;
    }

    /**
     * 0 is what an item holds when no type was set. In that case itemType carries the label.
     */
    public void setVCardType(int vCardType) {
        this.vCardType = vCardType;
    }
}
