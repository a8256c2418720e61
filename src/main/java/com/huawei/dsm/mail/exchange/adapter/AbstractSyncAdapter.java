package com.huawei.dsm.mail.exchange.adapter;

import com.huawei.dsm.mail.exchange.EasSyncService;
import com.huawei.dsm.mail.exchange.provider.EmailContent;
import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.store.LocalStore;

import org.kxml2.wap.WbxmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the Sync answers for one server collection into changes of a local folder, and records
 * what changed: the new messages, and the server ids of the changed and deleted ones.
 */
public abstract class AbstractSyncAdapter {

    protected final LocalStore.LocalFolder mFolder;

    protected List<EmailContent.Message> mMessageList = new ArrayList<EmailContent.Message>();

    /**
     * Server ids are recorded even when no local message had that id.
     */
    protected ArrayList<String> mDeletedEmails = new ArrayList<String>();

    protected ArrayList<String> mChangedEmails = new ArrayList<String>();

    /**
     * @param service the service the Sync runs in, as SyncManager pairs them; not kept
     */
    protected AbstractSyncAdapter(LocalStore.LocalFolder folder, EasSyncService service) {
        mFolder = folder;
    }

    /** Writes the request's Options for the collection. */
    public abstract void sendSyncOptions(WbxmlSerializer s) throws IOException;

    /**
     * Applies the Commands of one Collection of a Sync answer to the local folder.
     */
    public abstract void parseCommands(Tags.Node commands) throws IOException, MessagingException;

    /**
     * Returns the live list, not a copy, so callers see later additions and can alter it.
     */
    public List<EmailContent.Message> getMessageList() {
        return mMessageList;
    }

    public ArrayList<String> getDeletedEmails() {
        return mDeletedEmails;
    }

    public ArrayList<String> getChangedEmails() {
        return mChangedEmails;
    }

    /** The number of messages added, changed and deleted so far. */
    public int getChangeCount() {
        // Counts commands, not distinct messages: an id changed twice counts 2. Nothing is reset
        // between Syncs, so this is a running total for the adapter.
        return mMessageList.size() + mChangedEmails.size() + mDeletedEmails.size();
    }
}
