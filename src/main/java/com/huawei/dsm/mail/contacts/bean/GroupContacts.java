/*
 * Links one Group to a list of email addresses and names the table and columns for group
 * membership rows. The constructor sets only the group and the list; the id and emails stay at
 * their defaults until their setters are called.
 */
package com.huawei.dsm.mail.contacts.bean;

import java.util.List;

public class GroupContacts {
	/**
	 * Table and column names of the group contacts database table.
	 */

	// Unique identifier
	public static final String GROUP_CONTACTS_ID = "_id";
	public static final String GROUP_ID = "group_id";
	public static final String EMAIL_ADDRESS = "group_emial_address";
	public static final String TABLE_GROUP_CONTACTS = "group_contacts";
	private int groupContactsId;
	private Emails emails;
	private Group group;
	/**
	 * The constructor keeps the caller's list, so changes made to it later are seen here.
	 */
	private List<String> emailAddresslist;

	public GroupContacts(Group group, List<String> emailAddresslist) {
		this.group = group;
		this.emailAddresslist = emailAddresslist;
	}

	public int getGroupContactsId() {
		return groupContactsId;
	}

	public void setGroupContactsId(int groupContactsId) {
		this.groupContactsId = groupContactsId;
	}

	public Emails getEmails() {
		return emails;
	}

	public void setEmails(Emails emails) {
		this.emails = emails;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public List<String> getEmailAddresslist() {
		return emailAddresslist;
	}

	public void setEmailAddresslist(List<String> emailAddresslist) {
		this.emailAddresslist = emailAddresslist;
	}
}
