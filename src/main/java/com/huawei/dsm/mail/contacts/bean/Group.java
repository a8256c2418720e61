/*
 * Holds a local contacts group for lists and carries it between Android components as a
 * Parcelable. Its id, name, description, sort key and member addresses go through writeToParcel
 * and come back through CREATOR in the same order, and equality and hashing rest on the id alone.
 */
package com.huawei.dsm.mail.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A local contacts group: its id, name, description and sort key, and the addresses of its
 * members. Groups are told apart by id, so a reloaded or restored group equals the one selected.
 */
public class Group extends ListItems {

    private long groupId;

    private String groupName;

    private String groupDesc;

    private String groupSortKey;

    /**
     * Starts as an empty list so CREATOR can fill it with readStringList; the list constructor
     * replaces it.
     */
    private List<String> emailAddressList = new ArrayList<String>();

    public Group() {
    }

    public Group(long groupId) {
        this.groupId = groupId;
    }

    public Group(long groupId, String groupName, String groupDesc, String groupSortKey) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupDesc = groupDesc;
        this.groupSortKey = groupSortKey;
        // Only this constructor passes the sort key to ListItems; the other constructors leave the
        // item's sort key unset.
        setItemSortKey(groupSortKey);
    }

    public Group(long groupId, String groupName, String groupDesc, List<String> emailAddressList) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupDesc = groupDesc;
        // Stores the caller's list itself, so changes the caller makes to it later show in this
        // group.
        this.emailAddressList = emailAddressList;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public String getGroupSortKey() {
        return groupSortKey;
    }

    public List<String> getEmailAddressList() {
        return emailAddressList;
    }

    public void setEmailAddressList(List<String> emailAddressList) {
        this.emailAddressList = emailAddressList;
    }

    @Override
    public boolean equals(Object o) {
        // Name, description and addresses play no part, so two groups with the same id are equal
        // even if their details differ.
        return o instanceof Group && ((Group) o).groupId == groupId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the id into the low ones: id 5 gives 5, id 4294967296 gives 1.
        return (int) (groupId ^ (groupId >>> 32));
    }

    public static final Parcelable.Creator<ListItems> CREATOR = new Parcelable.Creator<ListItems>() {
        public ListItems createFromParcel(Parcel in) {
            // Reads in writeToParcel's order (long, three strings, list); this constructor also
            // sets the item sort key from the read sort key.
            Group group = new Group(in.readLong(), in.readString(), in.readString(), in.readString());
            in.readStringList(group.emailAddressList);
            return group;
        }

        public ListItems[] newArray(int size) {
            return new ListItems[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel, or the fields come back shifted.
        dest.writeLong(groupId);
        dest.writeString(groupName);
        dest.writeString(groupDesc);
        dest.writeString(groupSortKey);
        dest.writeStringList(emailAddressList);
    }
}
