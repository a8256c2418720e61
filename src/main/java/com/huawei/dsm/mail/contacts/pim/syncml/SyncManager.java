/*
 * Drives the client side of a SyncML contact sync. begin(mode) fingerprints the device's raw
 * contacts as id to VERSION and compares them with the tracker kept in SyncContacsDB. Mode 200
 * collects added, updated and deleted ids; the other handled modes reset the tracker and load
 * whole vCards. parseResponse then checks the server's statuses, records the alert's mode and any
 * response URI, queues Status XML in a shared buffer, and applies the Add, Replace and Delete
 * commands to local contacts while posting progress to a Handler. createStatus and createMap turn
 * the queued statuses and the server-id to raw-id pairs into XML for the next message, and end()
 * rebuilds the tracker from the contacts as they now stand.
 */
package com.huawei.dsm.mail.contacts.pim.syncml;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.contacts.pim.ContactsUtils;
import com.huawei.dsm.mail.contacts.pim.IContactWorker;
import com.huawei.dsm.mail.contacts.pim.InsertContact;
import com.huawei.dsm.mail.contacts.pim.PimContact;
import com.huawei.dsm.mail.contacts.pim.PimTask;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Add;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Address;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Alert;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Delete;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Replace;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Status;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Sync;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.SyncML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SyncManager {

    private static final String TAG = "SyncManager";
    
    /**
     * Prefix of instant-messaging lines; the text between it and the first ';' is taken as the
     * account type, so "X-CHAT-ALT-ABC;X:name" gives type "ABC".
     */
    private static final String VCARD_IM = "X-CHAT-ALT-";

    /**
     * Split limit for ADR values, so at most seven parts are produced and extra semicolons stay in
     * the country part; index 0 is never read.
     */
    private static final int VCARD_ADDRESS_SIZE = 7;

    private static final int VCARD_ADDRESS_INDEX_ADDRESSLINE1 = 1;

    private static final int VCARD_ADDRESS_INDEX_STREET = 2;

    private static final int VCARD_ADDRESS_INDEX_CITY = 3;

    private static final int VCARD_ADDRESS_INDEX_PROVINCE = 4;

    private static final int VCARD_ADDRESS_INDEX_POSTALCODE = 5;

    private static final int VCARD_ADDRESS_INDEX_COUNTRY = 6;

    /**
     * Split limit of two, so everything after the first ';' of an ORG value stays in the second
     * part, which is stored as the title.
     */
    private static final int VCARD_ORG_SIZE = 2;

    private static final int VCARD_ORG_INDEX_COMPANY = 0;

    private static final int VCARD_ORG_INDEX_DEPARTMENT = 1;

    /**
     * Split limit for N values; any semicolons past the fourth stay inside the suffix part.
     */
    private static final int VCARD_NAME_SIZE = 5;

    private static final int VCARD_NAME_INDEX_LAST_NAME = 0;

    private static final int VCARD_NAME_INDEX_FIRST_NAME = 1;

    private static final int VCARD_NAME_INDEX_MIDDLE_NAME = 2;

    private static final int VCARD_NAME_INDEX_PREFIX_NAME = 3;

    private static final int VCARD_NAME_INDEX_SUFFIX_AME = 4;

    private int serverItemsNumber;

    /**
     * Items the client reports: the sum of adds, replaces and deletes in mode 200, the local
     * contact count in the slow paths, or 0 in mode 205.
     */
    private int clientItemsNumber;

    private int clientAddItemsNumber;

    private int clientReplaceItemsNumber;

    private int clientDeleteItemsNumber;

    /**
     * Held only for callers through getContactIndex and setContactIndex; nothing in this class
     * reads it.
     */
    private int mContactIndex;

    /**
     * Number of SLOW_MODE_SIZE pages setSlowContacts has loaded; page n covers positions n*300 up
     * to n*300+299 of the contact id list.
     */
    private int mSlowCount;

    /**
     * Raw contact id to VERSION for every raw contact not flagged deleted, captured at the start
     * of begin.
     */
    private Hashtable<String, String> mLocalContacts;

    /**
     * Next SyncML command id; getNextCmdID hands out the current value and then increments it, and
     * setStatus also advances it.
     */
    private int cmdId;

    private int msgId;

    /**
     * Tracker of the fingerprints seen at the end of the last sync; prepareFastData diffs against
     * it and end() rewrites it.
     */
    private SyncContacsDB mSyncContactsDB;

    /**
     * Every local contact's vCard profile keyed by raw id, filled only by the slow path of begin
     * for modes other than 205.
     */
    private Vector<FriendProfile> mAllContactInfo;

    /**
     * Profiles of the current slow-mode page, appended to by setSlowContacts.
     */
    private Vector<FriendProfile> mSlowInfo;

    private InsertContact icContact = new InsertContact(DSMMail.app.getApplicationContext());

    /**
     * Raw ids of contacts absent from the tracker, mapped to their current fingerprint.
     */
    protected Hashtable<String, String> newItems;

    /**
     * Raw ids whose fingerprint differs from the tracker, mapped to the new fingerprint.
     */
    protected Hashtable<String, String> updatedItems;

    /**
     * Raw ids present in the tracker but no longer on the device, mapped to the tracker's old
     * fingerprint.
     */
    protected Hashtable<String, String> deletedItems;

    /**
     * Value written as the Anchor Next in the alert status; it is whatever setStrCurTime last
     * stored.
     */
    private String nexTime;

    /**
     * Status elements accumulated by parseAlert and setStatus until createStatus hands them out
     * and replaces the buffer.
     */
    private StringBuffer status = new StringBuffer();

    /**
     * Mode taken from the server's alert data; it selects the progress dialog texts and what end()
     * does.
     */
    private int syncMode;

    private String respURI;

    /**
     * Server item URI to the raw contact id created for it, cleared at the start of each parsed
     * Sync so createMap reports only that message's inserts.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    /**
     * Denominator of the progress text; only a positive count replaces it, so a Sync without a
     * count keeps the previous total.
     */
    private int mNumberOfChanges;

    /**
     * Page size for slow-mode loading.
     */
    private static final int SLOW_MODE_SIZE = 300;

    public SyncManager() {
        // DSMMail.app must already exist, since this and the icContact field initializer both read
        // its application context.
        mSyncContactsDB = new SyncContacsDB(DSMMail.app.getApplicationContext());
    }

    /*
     * read local contacts to hashtable and load the tracker status
     */
    @SuppressWarnings("static-access")
    public void begin(int mode) throws Exception {
        Log.d("AicoMail", "SyncManager.begin()");
        // Fingerprints are taken before the tracker loads, so the comparison uses the contacts as
        // they are now.
        mLocalContacts = getAllFilesFingerprint();
        newItems = new Hashtable<String, String>();
        updatedItems = new Hashtable<String, String>();
        deletedItems = new Hashtable<String, String>();
        try {
            // If loading fails, an empty tracker is saved in its place; if that save also fails,
            // the original load error is rethrown as a plain Exception carrying its text.
            mSyncContactsDB.load();
        } catch (Exception ex) {
            Log.d("AicoMail", "SyncManager.begin(): Cannot load tracker status, create an empty one");
            try {
                mSyncContactsDB.save();
            } catch (Exception ex2) {
                Log.e("AicoMail", "SyncManager.begin(): Cannot save tracker status");
                throw new Exception(ex.toString());
            }
        }
        // Mode 200 diffs against the tracker; modes 201, 203 and 205 reset it; any other mode
        // leaves the three change tables empty and the counts as they were.
        if (200 == mode) {
            prepareFastData();
        } else if (201 == mode || 203 == mode || 205 == mode) {
            prepareSlowData(mode);
        }

        // Save
        mSyncContactsDB.save();
    }

    private void prepareFastData() {
        // Example: local {5:"3", 7:"2"} against tracker {5:"2", 9:"1"} puts 7 in newItems, 5 in
        // updatedItems with "3", and, in the second loop, 9 in deletedItems with "1".
        Enumeration<String> strEnum = mLocalContacts.keys();
        while (strEnum.hasMoreElements()) {
            String newKey = strEnum.nextElement();
            if (mSyncContactsDB.get(newKey) == null) {
                Log.d("AicoMail", "SyncManager Found a new item with key: " + newKey);
                newItems.put(newKey, mLocalContacts.get(newKey));
            } else {
                String oldFP = mSyncContactsDB.get(newKey);
                String newFP = mLocalContacts.get(newKey);
                if (!oldFP.equals(newFP)) {
                    Log.d("AicoMail", "SyncManager Found an updated item with key: " + newKey);
                    updatedItems.put(newKey, newFP);
                }
            }
        }

        // Second pass over the tracker finds ids that disappeared from the device.
        Enumeration<String> trackerEnum = mSyncContactsDB.keys();
        while (trackerEnum.hasMoreElements()) {
            String oldKey = trackerEnum.nextElement();
            if (mLocalContacts.get(oldKey) == null) {
                Log.d("AicoMail", "SyncManager Found a deleted item with key: " + oldKey);
                deletedItems.put(oldKey, mSyncContactsDB.get(oldKey));
            }
        }
        clientAddItemsNumber = newItems.size();
        clientReplaceItemsNumber = updatedItems.size();
        clientDeleteItemsNumber = deletedItems.size();
        clientItemsNumber = clientAddItemsNumber + clientReplaceItemsNumber + clientDeleteItemsNumber;
    }

    private void prepareSlowData(int mode) throws Exception {
        // Reset the status
        try {
            // Unlike prepareSlowmodeData, a failed reset here aborts begin with an exception.
            mSyncContactsDB.reset();
        } catch (IOException ex) {
            Log.e("AicoMail", "SyncManager Cannot reset status", ex);
            throw new Exception("Cannot reset status");
        }

        mAllContactInfo = new Vector<FriendProfile>();
        // Mode 205 sends nothing from the client, so no vCards are loaded; the other modes store
        // the contact count under "currentBackupCount" in the "sync" preferences and load every
        // vCard.
        if (205 == mode) {
            clientItemsNumber = 0;
        } else {
            clientItemsNumber = mLocalContacts.size();
            SharedPreferences preference = DSMMail.app.getSharedPreferences("sync", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt("currentBackupCount", clientItemsNumber);
            editor.commit();
            setAllContacts();
        }
        clientAddItemsNumber = 0;
        clientReplaceItemsNumber = 0;
        clientDeleteItemsNumber = 0;

    }

    /**
     * Returns false, parsing nothing and queuing no status, when syncML is null or checkAccount
     * rejects its statuses.
     */
    public boolean parseResponse(SyncML syncML, Handler han) {
        boolean ret = false;
        if (syncML != null) {
            List<Status> statues = syncML.getStatus();
            Log.d("AicoMail", "SyncManager Statues size:" + statues.size());
            if (checkAccount(statues)) {
                Alert alert = syncML.getAlert();
                if (alert != null) {
                    parseAlert(alert);
                }
                // A message without a response URI keeps the one recorded from an earlier message.
                if (syncML.getRespURI() != null) {
                    respURI = syncML.getRespURI();
                }
                // parse ignores a null Sync, so an alert-only message still returns true.
                parse(syncML.getSync(), han);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Queues a Status acknowledging the server's Alert with Data 200, using one command id, MsgRef
     * 1 and the stored anchor.
     */
    private void parseAlert(Alert alert) {
        status.append("<Status>");
        status.append("<CmdID>").append(getNextCmdID()).append("</CmdID>");
        status.append("<MsgRef>").append(1).append("</MsgRef>");
        status.append("<CmdRef>").append(alert.getCmdId()).append("</CmdRef>");
        status.append("<Cmd>").append("Alert").append("</Cmd>");
        status.append("<TargetRef>").append("./contact").append("</TargetRef>");
        status.append("<SourceRef>").append("./contact").append("</SourceRef>");
        status.append("<Data>").append("200").append("</Data>");
        status.append("<Item>");
        status.append("<Data>");
        status.append("<Anchor>");
        status.append("<Next>").append(getStrCurTime()).append("</Next>");
        status.append("</Anchor>");
        status.append("</Data>");
        status.append("</Item>");
        status.append("</Status>");
        Log.d("AicoMail", "SyncManager syncMode: " + alert.getData());
        syncMode = alert.getData();
        // When the alert asks for mode 201, the first page of local contacts is loaded right away.
        if (201 == syncMode) {
            prepareSlowmodeData();
        }
    }

    /**
     * Only SyncHdr statuses of 200 or 212 and Replace statuses of 200 or 201 are accepted; any
     * other code for those two commands rejects the message, other commands are not checked, and
     * an empty list passes.
     */
    private boolean checkAccount(List<Status> statues) {
        boolean ret = false;
        for (Status status : statues) {
            if ("SyncHdr".equalsIgnoreCase(status.getCmd())) {
                switch (status.getData()) {
                case 200:
                case 212:
                    break;
                default:
                    return ret;
                }
            } else if ("Replace".equalsIgnoreCase(status.getCmd())) {
                switch (status.getData()) {
                case 200:
                case 201:
                    break;
                default:
                    return ret;
                }
            }
        }
        ret = true;
        return ret;
    }

    /**
     * Errors here are only logged, so parseAlert goes on even when the tracker cannot be loaded,
     * reset or saved.
     */
    private void prepareSlowmodeData() {
        try {
            mSyncContactsDB.load();
        } catch (Exception ex) {
            Log.d("AicoMail", "SyncManager.prepareSlowmodeData() Cannot load tracker status, create an empty one");
            try {
                mSyncContactsDB.save();
            } catch (Exception ex2) {
                Log.e("AicoMail", "SyncManager.prepareSlowmodeData() Cannot save tracker status");
            }
        }
        try {
            mSyncContactsDB.reset();
        } catch (IOException ex) {
            Log.e("AicoMail", "SyncManager.prepareSlowmodeData() Cannot reset status:" + ex.toString());
        }
        mSlowInfo = new Vector<FriendProfile>();
        clientItemsNumber = mLocalContacts.size();
        // mSlowCount is not set back here, so a later call continues with the next page.
        setSlowContacts();
        clientAddItemsNumber = 0;
        clientReplaceItemsNumber = 0;
        clientDeleteItemsNumber = 0;

        try {
            mSyncContactsDB.save();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the Sync status is queued before any item is applied, then adds, replaces and
     * deletes run in that order and share the progress counter.
     */
    private void parse(Sync sync, Handler han) {
        if (sync != null) {
            setStatus(sync);
            if(sync.getNumberOfChanges() > 0) {
                mNumberOfChanges = sync.getNumberOfChanges();
            }
            List<Add> adds = sync.getAdds();
            // Cleared before inserting so only this message's new ids go into the next Map.
            map.clear();
            long currentTime = System.currentTimeMillis();
            insertContacts(adds, han);
            Log.d("AicoMail", "SyncManager.parse(): insert " + mProgress + " contacts :" + (System.currentTimeMillis() - currentTime));
            List<Replace> replaces = sync.getReplaces();
            repleaseContacts(replaces, han);
            List<Delete> deletes = sync.getDeletes();
            deleteContacts(deletes, han);
        }
    }

    /**
     * Running count of applied server commands, shared by inserts, replaces and deletes across
     * every parse call on this instance.
     */
    int mProgress;
    /**
     * Items whose data is not a vCard are skipped without progress; an item is mapped only when
     * insert returned a non-empty raw id.
     */
    private void insertContacts(List<Add> adds, Handler han) {
        if (adds != null && adds.size() > 0) {
            for (Add add : adds) {
                PimContact pimContact = setVCard(add.getData());
                if (pimContact != null) {
                    String rawId = icContact.insert(pimContact);
                    if(!TextUtils.isEmpty(rawId)) {
                        map.put(add.getgURI(), rawId);
                    }
                    // Progress text reads like "3/10": commands applied so far over
                    // mNumberOfChanges.
                    sendMessage(PimTask.DIALOG_CHANGE, (++mProgress) + "/" + mNumberOfChanges, 0, han);
                }
            }
        }
    }

    /**
     * The parsed contact may be null when the data is not a vCard; it is passed to update as is,
     * and an IOException skips the progress step for that item.
     */
    private void repleaseContacts(List<Replace> replaces, Handler han) {
        if (replaces != null && replaces.size() > 0) {
            for (Replace replace : replaces) {
                PimContact pimContact = setVCard(replace.getData());
                String gurid = replace.getLocURI();
                try {
                    icContact.update(gurid, pimContact);
                    sendMessage(PimTask.DIALOG_CHANGE, (++mProgress) + "/" + mNumberOfChanges, 0, han);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each LocURI must parse as a long; one that does not is logged and skipped without counting
     * toward progress.
     */
    private void deleteContacts(List<Delete> deletes, Handler han) {
        if (deletes != null && deletes.size() > 0) {
            for (Delete delete : deletes) {
                long contactId;
                try {
                    contactId = Long.parseLong(delete.getLocUri());
                } catch (NumberFormatException e) {
                    Log.w("AicoMail", "SyncManager.deleteContacts(): invalid LocURI " + delete.getLocUri());
                    continue;
                }
                ContactsUtils.getWorker(DSMMail.app.getApplicationContext()).delContactById(contactId);
                sendMessage(PimTask.DIALOG_CHANGE, (++mProgress) + "/" + mNumberOfChanges, 0, han);
            }
        }

    }

    /**
     * Queues a Status acknowledging the server's Sync with Data 200, referring to the current
     * msgId and the Sync's own command id.
     */
    private void setStatus(Sync sync) {
        status.append("<Status>");
        status.append("<CmdID>").append(cmdId++).append("</CmdID>");
        cmdId += 1;
        status.append("<MsgRef>").append(msgId).append("</MsgRef>");
        status.append("<CmdRef>").append(sync.getCmdId()).append("</CmdRef>");
        status.append("<Cmd>").append("Sync").append("</Cmd>");
        status.append("<TargetRef>").append("./contact").append("</TargetRef>");
        status.append("<SourceRef>").append("./contact").append("</SourceRef>");
        status.append("<Data>").append(200).append("</Data>");
        status.append("</Status>");
    }

    /**
     * The provider raises VERSION when a raw contact changes, so a differing value marks an edit;
     * rows whose DELETED column is "1" are left out.
     */
    private Hashtable<String, String> getAllFilesFingerprint() {
        Hashtable<String, String> prints = new Hashtable<String, String>();
        Cursor cur = DSMMail.app.getApplicationContext().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts._ID, ContactsContract.RawContacts.VERSION,
                        ContactsContract.RawContacts.DELETED, ContactsContract.RawContacts.CONTACT_ID }, null, null,
                ContactsContract.RawContacts._ID);

        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    String uid = cur.getString(0);
                    String fp = cur.getString(1);
                    boolean deleted = "1".equals(cur.getString(2));
                    if (!deleted) {
                        prints.put(uid, fp);
                    }
                } while (cur.moveToNext());
            }
            cur.close();
            // A table with no rows yields an empty Hashtable; only a null cursor yields null.
            return prints;
        } else {
            return null;
        }
    }

    public int getClientItemsNumber() {
        return clientItemsNumber;
    }

    public int getServerItemsNumber() {
        return serverItemsNumber;
    }

    public int getClientAddItemsNumber() {
        return clientAddItemsNumber;
    }

    public int getClientReplaceItemsNumber() {
        return clientReplaceItemsNumber;
    }

    public int getClientDeleteItemsNumber() {
        return clientDeleteItemsNumber;
    }

    public int getContactIndex() {
        return mContactIndex;
    }

    public int getSlowCount() {
        return mSlowCount;
    }

    public void setContactIndex(int index) {
        mContactIndex = index;
    }

    /**
     * Each contact id from the worker becomes a vCard profile whose id is replaced by its raw
     * contact id, the same key the tracker uses; null profiles are dropped, so the vector can be
     * shorter than clientItemsNumber.
     */
    private void setAllContacts() {
        IContactWorker work = ContactsUtils.getWorker(DSMMail.app.getApplicationContext());
        ArrayList<ContactsUtils.IdStar> arr = work.getContactIdList();
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                FriendProfile info = work.setContactVcard(arr.get(i).id);
                if (info != null) {
                    long rawId = ContactsUtils.getWorker(DSMMail.app.getApplicationContext()).getRawContactIdByContactId(
                            arr.get(i).id);
                    info.setId(rawId + "");
                    mAllContactInfo.add(info);
                }
            }
            Log.d("AicoMail", "SyncManager vector size:" + mAllContactInfo.size() + "  clientItemsNumber:"
                    + clientItemsNumber);
        }
    }

    /**
     * Appends one page to mSlowInfo, which prepareSlowmodeData must have created. Example: with
     * 650 ids, mSlowCount 1 reads positions 300 to 599 and mSlowCount 2 reads 600 to 649, stopping
     * at the list size.
     */
    public void setSlowContacts() {
        IContactWorker work = ContactsUtils.getWorker(DSMMail.app.getApplicationContext());
        ArrayList<ContactsUtils.IdStar> arr = work.getContactIdList();
        if (arr != null) {
            for (int i = mSlowCount * SLOW_MODE_SIZE; i < (mSlowCount + 1) * SLOW_MODE_SIZE && i != arr.size(); i++) {
                FriendProfile info = work.setContactVcard(arr.get(i).id);
                if (info != null) {
                    long rawId = ContactsUtils.getWorker(DSMMail.app.getApplicationContext()).getRawContactIdByContactId(
                            arr.get(i).id);
                    info.setId(rawId + "");
                    mSlowInfo.add(info);
                }
            }
            mSlowCount++;
            Log.d("AicoMail", "SyncManager.setSlowContacts(): "+mSlowCount);
        }
    }

    public Vector<FriendProfile> getVContactsInfo() {
        return mAllContactInfo;
    }

    public Vector<FriendProfile> getSlowContactInfo() {
        return mSlowInfo;
    }

    public String getStrCurTime() {
        return nexTime;
    }

    public void setStrCurTime(String str) {
        nexTime = str;
    }

    public int getICmdID() {
        return cmdId + 1;
    }

    public void setICmdID(int id) {
        cmdId = id;
    }

    public int getSyncMode() {
        return syncMode;
    }

    /**
     * Builds a new vector on each call: all adds first, then replaces, then deletes.
     */
    public Vector<Contact> getVFastData() {
        Vector<Contact> vecGetData = new Vector<Contact>();
        getChangContacts(newItems, "Add", vecGetData);
        getChangContacts(updatedItems, "Replace", vecGetData);
        getChangContacts(deletedItems, "Delete", vecGetData);
        return vecGetData;
    }

    /**
     * Each raw id is resolved to its contact id and then to a vCard. A deleted raw contact no
     * longer resolves, so Delete entries carry an empty vCard with only the raw id, while Add or
     * Replace entries that fail to load are dropped. Order within a tag follows Hashtable
     * enumeration.
     */
    private void getChangContacts(Hashtable<String, String> info, String tag, Vector<Contact> vecGetData) {
        IContactWorker work = ContactsUtils.getWorker(DSMMail.app.getApplicationContext());
        if (info != null && info.size() > 0) {
            Enumeration<String> contacts = info.keys();
            while (contacts.hasMoreElements()) {
                String id = contacts.nextElement();
                Contact contact = new Contact();
                contact.setTag(tag);
                FriendProfile getFriend = work.setContactVcard(getContactIdByRwaId(id));
                if (null == getFriend) {
                    if ("Delete".equalsIgnoreCase(tag)) {
                        getFriend = new FriendProfile();
                        getFriend.setvCard(new StringBuffer().toString());
                        getFriend.setId(id);
                        contact.setContact(getFriend);
                        vecGetData.add(contact);
                    }
                    continue;
                } else {
                    getFriend.setId(id);
                    contact.setContact(getFriend);
                    vecGetData.add(contact);
                }

            }
        }
    }

    public String createStatus() {
        String ret = "";
        // Returns "" when nothing is pending. Otherwise it returns the pending statuses and
        // clears the buffer, so each is sent once.
        if (!TextUtils.isEmpty(status)) {
            ret = status.toString();
            status = new StringBuffer();
        }
        return ret;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    /** Parse the vCard to create a PimContact object */
    public PimContact setVCard(String simpleVCard) {
        PimContact pimContact = null;
        // Anything not starting with "BEGIN:VCARD", null included, yields null, which
        // insertContacts skips.
        if (simpleVCard != null && simpleVCard.startsWith("BEGIN:VCARD")) {
            pimContact = new PimContact();
            paresContact(pimContact, simpleVCard);
        }
        return pimContact;
    }

    private void paresContact(PimContact pimContact, String simpleVCard) {
        // Lines are split on "\n" and trimmed (the writer ends them with "\t\n"). Each line goes to
        // the first matching parser, so the order of the checks decides which one claims a line.
        String vCards[] = simpleVCard.split("\n");
        for (int i = 0; i < vCards.length; i++) {
            String vCard = vCards[i].trim();
            // N lines, plain (as the writer makes them) or with parameters, are taken as the name,
            // and every part is passed through the quoted-printable decoder.
            if (vCard.startsWith("N:") || vCard.startsWith("N;")) {
                parseName(pimContact, vCard);
            } else if (paresPhone(pimContact, vCard)) {
            } else if (parseEmail(pimContact, vCard)) {
            } else if (parseFax(pimContact, vCard)) {
            } else if (parseAddress(pimContact, vCard)) {
            } else if (vCard.startsWith("ORG") ) {
                parseORG(pimContact, vCard);
            } else if (vCard.startsWith("NOTE")) {
                // NOTE and X-NICKNAME values are taken after the first colon and are not passed
                // through the decoder.
                pimContact.note = vCard.substring(vCard.indexOf(":") + 1, vCard.length());
            } else if(vCard.toUpperCase().startsWith("X-NICKNAME")) {
                pimContact.nickname = vCard.substring(vCard.indexOf(":") + 1, vCard.length());
            } else if(vCard.startsWith(VCARD_IM)) {
                parseIM(pimContact, vCard);
            }
        }
    }

    private void parseName(PimContact pimContact, String vCard) {
        // Example: "N:Doe;Jan" gives lName "Doe", fName "Jan", and "" for the middle name, prefix
        // and suffix through field.
        String strName = vCard.substring(vCard.indexOf(":") + 1, vCard.length());
        String name[] = strName.split(";", VCARD_NAME_SIZE);
        pimContact.lName = parseEncode(field(name, VCARD_NAME_INDEX_LAST_NAME));
        pimContact.fName = parseEncode(field(name, VCARD_NAME_INDEX_FIRST_NAME));
        pimContact.mName = parseEncode(field(name, VCARD_NAME_INDEX_MIDDLE_NAME));
        pimContact.nPrefix = parseEncode(field(name, VCARD_NAME_INDEX_PREFIX_NAME));
        pimContact.nSuffix = parseEncode(field(name, VCARD_NAME_INDEX_SUFFIX_AME));
    }

    /**
     * Returns "" for an index past the end, so short values never raise an index error.
     */
    private static String field(String[] parts, int index) {
        return index < parts.length ? parts[index] : "";
    }

    private boolean paresPhone(PimContact pimContact, String vCard) {
        boolean ret = true;
        // The colon must follow HOME directly; a "TEL;HOME;" line with parameters is not taken as
        // a home phone.
        if (vCard.startsWith("TEL;HOME:")) {
            if (pimContact.hPhones == null) {
                pimContact.hPhones = new ArrayList<String>();
            }
            pimContact.hPhones.add(vCard.substring(vCard.indexOf(":") + 1, vCard.length()));
        } else if (vCard.startsWith("TEL;WORK")) {
            if (pimContact.wPhones == null) {
                pimContact.wPhones = new ArrayList<String>();
            }
            pimContact.wPhones.add(vCard.substring(vCard.indexOf(":") + 1, vCard.length()));
        } else if (vCard.startsWith("TEL;CELL;X-ALT") || vCard.startsWith("X-IphonePhone") || vCard.startsWith("X-MainPhone")) {
            if (pimContact.oPhones == null) {
                pimContact.oPhones = new ArrayList<String>();
            }
            pimContact.oPhones.add(vCard.substring(vCard.indexOf(":") + 1, vCard.length()));
        } else if (vCard.startsWith("TEL;CELL:")){
            parseMobile(pimContact, vCard);
        } else {
            ret = false;
        }
        return ret;
    }

    private void parseMobile(PimContact pimContact, String vCard) {
        if (pimContact.phones == null) {
            pimContact.phones = new ArrayList<String>();
        }
        String strMobiles = vCard.substring(vCard.indexOf(":") + 1, vCard.length());

        // A cell value holding several numbers separated by ';' adds each as its own entry, so
        // "TEL;CELL:111;222" adds two.
        String[] mobiles = strMobiles.split(";");
        if (null != mobiles) {
            for (String mobile : mobiles) {
                pimContact.phones.add(mobile);
            }
        }
    }

    /**
     * Each email kind holds one address, so a later line of the same kind replaces the earlier
     * one; values are decoded.
     */
    private boolean parseEmail(PimContact pimContact, String vCard) {
        boolean ret = true;
        if (vCard.startsWith("EMAIL;HOME")) {
            pimContact.hEmail = parseEncode(vCard.substring(vCard.indexOf(":") + 1, vCard.length()));
        } else if (vCard.startsWith("EMAIL;WORK")) {
            pimContact.wEmail = parseEncode(vCard.substring(vCard.indexOf(":") + 1, vCard.length()));
        } else if (vCard.startsWith("EMAIL;X-ALT")) {
            pimContact.oEmail = parseEncode(vCard.substring(vCard.indexOf(":") + 1, vCard.length()));
        } else {
            ret = false;
        }
        return ret;
    }

    private boolean parseFax(PimContact pimContact, String vCard) {
        boolean ret = true;
        // Work and home faxes are checked before the bare "TEL;FAX" prefix, which would otherwise
        // match them too.
        if (vCard.startsWith("TEL;FAX;WORK")) {
            if (pimContact.workFaxs == null) {
                pimContact.workFaxs = new ArrayList<String>();
            }
            pimContact.workFaxs.add(vCard.substring(vCard.indexOf(":") + 1, vCard.length()));
        } else if (vCard.startsWith("TEL;FAX;HOME")) {
            if (pimContact.homeFaxs == null) {
                pimContact.homeFaxs = new ArrayList<String>();
            }
            pimContact.homeFaxs.add(vCard.substring(vCard.indexOf(":") + 1, vCard.length()));
        } else if (vCard.startsWith("TEL;FAX")) {
            if (pimContact.faxs == null) {
                pimContact.faxs = new ArrayList<String>();
            }
            pimContact.faxs.add(vCard.substring(vCard.indexOf(":") + 1, vCard.length()));
        } else {
            ret = false;
        }
        return ret;
    }

    private boolean parseAddress(PimContact pimContact, String vCard) {
        boolean ret = true;
        // A home address that begins with an empty first part is stored as the home address.
        if (vCard.startsWith("ADR;HOME:;")) {
            pimContact.homeAddress = parseAddressValue(vCard);
        } else if (vCard.startsWith("ADR;WORK")) {
            pimContact.workAddress = parseAddressValue(vCard);
        } else if (vCard.startsWith("ADR")) {
            pimContact.otherAddress = parseAddressValue(vCard);
        } else {
            ret = false;
        }
        return ret;
    }

    private static Address parseAddressValue(String vCard) {
        // Example: ":;Suite 4;1 Main St;Town;ST;12345;Land" splits into seven parts, giving
        // addressLine1 "Suite 4" through country "Land"; parts are not decoded, unlike name parts.
        String strAddress = vCard.substring(vCard.indexOf(":") + 1, vCard.length());
        String address[] = strAddress.split(";", VCARD_ADDRESS_SIZE);
        Address parsed = new Address();
        parsed.addressLine1 = field(address, VCARD_ADDRESS_INDEX_ADDRESSLINE1);
        parsed.street = field(address, VCARD_ADDRESS_INDEX_STREET);
        parsed.city = field(address, VCARD_ADDRESS_INDEX_CITY);
        parsed.province = field(address, VCARD_ADDRESS_INDEX_PROVINCE);
        parsed.postalCode = field(address, VCARD_ADDRESS_INDEX_POSTALCODE);
        parsed.country = field(address, VCARD_ADDRESS_INDEX_COUNTRY);
        return parsed;
    }

    private void parseORG(PimContact pimContact, String vCard) {
        // Example: "ORG:Example Co;Sales" sets company "Example Co" and title "Sales"; a company
        // written as the text "null" is ignored.
        String strOrg = vCard.substring(vCard.indexOf(":") + 1);
        String org[] = strOrg.split(";", VCARD_ORG_SIZE);
        if(org[VCARD_ORG_INDEX_COMPANY] != null) {
           if(!"null".equals(org[VCARD_ORG_INDEX_COMPANY])) {
                pimContact.company = parseEncode(org[VCARD_ORG_INDEX_COMPANY]);
           }
        }
        if(org.length == VCARD_ORG_SIZE) {
            if(org[VCARD_ORG_INDEX_DEPARTMENT] != null) {
                pimContact.title = parseEncode(org[VCARD_ORG_INDEX_DEPARTMENT]);
            }
        }
    }

    private void parseIM(PimContact pimContact, String vCard) {
        int typeEnd = vCard.indexOf(";");
        // A line with no ';' gives -1 and is skipped; a ';' right after the prefix gives an empty
        // type.
        if (typeEnd < VCARD_IM.length()) {
            return;
        }
        if(pimContact.imAccountList == null) {
            pimContact.imAccountList = new ArrayList<FriendProfileItem>();
        }
        FriendProfileItem item = new FriendProfileItem();
        item.setItemType(vCard.substring(VCARD_IM.length(), typeEnd));
        item.setItem(vCard.substring(vCard.indexOf(":") + 1, vCard.length()));
        pimContact.imAccountList.add(item);
    }

    /**
     * Emits the server-item to raw-id pairs from the last parsed Sync. CmdID is fixed at 3 rather
     * than taken from cmdId, and an empty map still produces a Map element with no MapItem.
     */
    public String createMap() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<Map>");
        buffer.append("<CmdID>").append(3).append("</CmdID>");
        buffer.append("<Target>").append("<LocURI>").append("./contact").append("</LocURI>").append("</Target>");
        buffer.append("<Source>").append("<LocURI>").append("./contact").append("</LocURI>").append("</Source>");
        if (map.size() > 0) {
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                buffer.append("<MapItem>");
                // Target holds the server's URI and Source the local raw contact id created for
                // it.
                buffer.append("<Target>").append("<LocURI>").append(entry.getKey()).append("</LocURI>").append("</Target>");
                buffer.append("<Source>").append("<LocURI>").append(entry.getValue()).append("</LocURI>").append("</Source>");
                buffer.append("</MapItem>");
            }
        }
        buffer.append("</Map>");
        return buffer.toString();
    }

    public String getNextCmdID() {
        return String.valueOf(cmdId++);
    }

    /**
     * In mode 205 with changes, local raw contacts this session did not insert are removed; with
     * no changes, "last" is set to "0". In mode 203 the backup time is stored.
     */
    public void end() {
        if (205 == syncMode) {
            if( mNumberOfChanges > 0) {
                deleteOldContacts();
            } else {
                SharedPreferences preference = DSMMail.app.getSharedPreferences("sync", Context.MODE_PRIVATE);
                preference.edit().putString("last", String.valueOf(0)).commit();
            }
        } else if(203 == syncMode) {
            SharedPreferences preference = DSMMail.app.getSharedPreferences("sync", Context.MODE_PRIVATE);
            preference.edit().putLong("lastbackup", System.currentTimeMillis()).commit();
        }
        // The tracker is then rebuilt inside a transaction from the current fingerprints, so the
        // next mode-200 begin diffs against the state after this sync; an IOException is only
        // logged.
        try {
            mSyncContactsDB.load();
            mSyncContactsDB.reset();
            mSyncContactsDB.beginTransaction();
            Hashtable<String, String> lastStatus = getAllFilesFingerprint();
            if (lastStatus != null && lastStatus.size() > 0) {
                Log.d("AicoMail", "SyncManager.end() will add contacts number = " + lastStatus.size());
                Iterator<Map.Entry<String, String>> it = lastStatus.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    mSyncContactsDB.add(entry.getKey(), entry.getValue());
                }
            }
            mSyncContactsDB.endTransaction();
            mSyncContactsDB.save();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getRespURI() {
        return respURI;
    }

    private long getContactIdByRwaId(String raw_contacts_id) {
        long contact_id = 0;
        // Returns 0 when no row has this raw id, as for a contact already deleted.
        Cursor cur = DSMMail.app.getApplicationContext().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts.CONTACT_ID },
                ContactsContract.RawContacts._ID + "=" + raw_contacts_id, null, ContactsContract.RawContacts._ID);
        if (cur != null) {
            if (cur.moveToFirst()) {
                int columnIndex = cur.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
                contact_id = cur.getLong(columnIndex);
            }
            cur.close();
        }
        return contact_id;
    }

    /** Decodes a quoted-printable value; returns an empty string if decoding fails. */
    public String parseEncode(String string) {
        // Empty input decodes to "". A value that is not quoted-printable comes back as it is.
        QuotedPrintableCodec codec = new QuotedPrintableCodec();
        String result = "";
        try {
            result = codec.decode(string);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * A batch is flushed once it holds more than this many operations, so each batch carries at
     * most 401.
     */
    private static final int MAX_OPERATIONS_PER_YIELD_POINT = 400;

    /**
     * Deletes every raw contact except those icContact reports. CALLER_IS_SYNCADAPTER removes the
     * rows outright instead of flagging them. Example: 1000 ids are sent as batches of 401, 401
     * and 198; any exception stops the remaining deletes.
     */
    private void deleteOldContacts() {
        ArrayList<Long> rawId = ContactsUtils.getRawContactId(DSMMail.app.getApplicationContext());
        if (null != rawId) {
            try {
                rawId.removeAll(icContact.getRawContactsId());
                Log.d("AicoMail", "SyncManager.deleteOldContacts() rawId size:" + rawId.size());
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                for (int i = 0; i < rawId.size(); i++) {
                    if (ops.size() > MAX_OPERATIONS_PER_YIELD_POINT) {
                        DSMMail.app.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        ops.clear();
                    }
                    final String where = ContactsContract.RawContacts._ID + " = ? ";
                    final String[] params = new String[] { String.valueOf(rawId.get(i)) };
                    ops.add(ContentProviderOperation.newDelete(
                            ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
                            .withSelection(where, params).build());
                }
                DSMMail.app.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Log.d("AicoMail", "SyncManager ALERT_CODE_REFRESH_FROM_SERVER  remove old contacts");
    }

    private void sendMessage(int what, String process, int minTime, Handler han) {
        // Post the progress to the handler
        if (han != null) {
            Message mes = new Message();
            mes.what = what;
            Bundle bundle = new Bundle();
            String title = null;
            String message = null;
            // Modes 200 and 201 use the sync texts and 205 the restore texts; any other mode sends
            // null title and message.
            if (200 == syncMode || 201 == syncMode) {
                title = DSMMail.app.getApplicationContext().getString(R.string.friend_syncml);
                message = DSMMail.app.getApplicationContext().getString(R.string.friend_syncml_ing);
            } else if (205 == syncMode) {
                title = DSMMail.app.getApplicationContext().getString(R.string.pim_restore);
                message = DSMMail.app.getApplicationContext().getString(R.string.pim_restore_progress);
            }
            bundle.putString("title", title);
            bundle.putString("message", message);
            bundle.putString("process", process);
            mes.setData(bundle);
            // A minTime of 0 posts at once; otherwise the message is delayed by minTime
            // milliseconds.
            if (minTime == 0) {
                han.sendMessage(mes);
            } else {
                han.sendMessageDelayed(mes, minTime);
            }
        }
    }
}
