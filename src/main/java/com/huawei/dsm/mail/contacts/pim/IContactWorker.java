package com.huawei.dsm.mail.contacts.pim;

import android.graphics.drawable.Drawable;

import com.huawei.dsm.mail.contacts.pim.syncml.FriendProfile;

import java.util.ArrayList;

/**
 * Operate Contacts
 */
public interface IContactWorker {

    /**
     * Get all contacts
     * 
     * @param removeSysPrefix remove the system prefix or not
     * @return all contacts
     */
    ArrayList<ContactsUtils.SimpleContact> getContacts(boolean removeSysPrefix);

    /**
     * Get Indexed Contact id from Contact table
     * 
     * @return
     */
    ArrayList<ContactsUtils.IdStar> getContactIdList();

    /**
     * Get Contact id from Contact table by phone
     * 
     * @param aPhone aPhone
     * @return
     */
    long getContactIdByPhone(String aPhone);

    /**
     * get raw contact id from RawContact table by Contact id
     * 
     * @param aContactId
     * @return
     */
    long getRawContactIdByContactId(long aContactId);

    /**
     * Delete Contact against the rawcontact id
     */
    int delContactById(long aRawId);

    /**
     * mark the star or not based on the contact id
     * 
     * @param aRawId
     */
    void markStar(long aRawId, boolean aStar);

    /**
     * get phone numbers with the contact id
     * 
     * @param aRawId
     * @return
     */
    String[] getPhones(long aRawId);

    /**
     * get emails with the contact id
     * 
     * @param aRawId
     * @return
     */
    String[] getEmails(long aRawId);

    /**
     * get IDetailContact details with the contact id
     * 
     * @param aRawId contact id
     * @return
     */
    ContactsUtils.DetailContact getDetailContact(long aRawId);

    /**
     * Get new contact with type info:contactId, displayName, phone(work, home),
     * email(work, home)
     */
    ContactsUtils.DetailContact getDetailsWithTypes(long aRawId);

    /**
     * Setting the data of FriendProfile from Address book.
     * 
     * @param aRawId
     * @return FriendProfile
     */
    FriendProfile setContactVcard(long aRawId);

    /**
     * Get data from FriendProfile.
     * 
     * @param aRawId
     * @return FriendProfile
     */
    FriendProfile getContactDetails(long aRawId);

    /**
     * Get the groups by uid
     * 
     * @param aUid
     * @return
     */
    ContactsUtils.GroupInfo[] getGroupsByUid(long aUid);

    /**
     * Get SimpleContact with phone
     * 
     * @param aPhone phone number
     * @return
     */
    ContactsUtils.SimpleContact getContactByPhone(String aPhone);

    /**
     * Get contact id with contact display name
     * 
     * @param aDisplayName contact display name
     * @return
     */
    long getContactByDisplayName(String aDisplayName);

    /**
     * Get Drawable
     * 
     * @return
     */
    Drawable getPhoto(long aRawId);

    /**
     * Get Contacts with primary info Params:starId: id to fetch Returns:
     * rstContact: primary contact info
     **/
    ArrayList<ContactsUtils.SimpleContact> getSimpleContacts(boolean removeSysPrefix);

    /**
     * Get Contact with primary info Params:starId: id to fetch Returns:
     * rstContact: primary contact info
     **/
    ContactsUtils.SimpleContact getASimpleContact(long aRawId);
}
