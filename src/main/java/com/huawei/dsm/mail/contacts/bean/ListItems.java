/*
 * Base item ordered by itemSortKey and parcelled as empty; Contact overrides compareTo and the
 * parcel methods with its own fields.
 */
package com.huawei.dsm.mail.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * Base class for sortable list items such as Contact and Group.
 */
public class ListItems implements Comparable<ListItems>, Parcelable {

    /**
     * Sorted keys
     */
    private String itemSortKey;

    
    public String getItemSortKey() {
        return itemSortKey;
    }

    
    public void setItemSortKey(String itemSortKey) {
        this.itemSortKey = itemSortKey;
    }

    public int compareTo(ListItems another) {
        // Case-sensitive String order; a null itemSortKey on either side throws
        // NullPointerException.
        return this.itemSortKey.compareTo(another.getItemSortKey());
    }

    
    public int describeContents() {
        return 0;
    }

    
    /**
     * Writes nothing, so a plain ListItems carries no data in a parcel.
     */
    public void writeToParcel(Parcel dest, int flags) {

    }

}
