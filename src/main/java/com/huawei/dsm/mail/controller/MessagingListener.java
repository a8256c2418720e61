package com.huawei.dsm.mail.controller;

import android.content.Context;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.AccountStats;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.Part;

import java.util.List;

/**
 * Told of the results of the messaging controller's work, which runs in the background: a
 * listener overrides the calls it wants; the others do nothing.
 */
public class MessagingListener {

    /**
     * A batch of messages a search found in a folder.
     */
    public void listLocalMessagesAddMessages(Account account, String folder, List<Message> messages) {
    }

    /**
     * A search is done: the number of messages found, and of those unread.
     */
    public void searchStats(AccountStats stats) {
    }

    /**
     * The attachment in part has finished loading; a failed load goes to loadAttachmentFailed
     * instead.
     */
    public void loadAttachmentFinished(Account account, Message message, Part part) {
    }

    /**
     * @param tag what the caller gave to the load
     */
    public void loadAttachmentFailed(Account account, Message message, Part part, Object tag,
            Throwable t) {
    }

    /**
     * The headers of the message with this uid in folder are loaded and can be shown.
     */
    public void loadMessageForViewHeadersAvailable(Account account, String folder, String uid,
            Message message) {
    }

    /**
     * The body of the message with this uid in folder is loaded.
     */
    public void loadMessageForViewBodyAvailable(Account account, String folder, String uid,
            Message message) {
    }

    /**
     * Loading the message with this uid for viewing is done.
     */
    public void loadMessageForViewFinished(Account account, String folder, String uid,
            Message message) {
    }

    /**
     * The message with this uid could not be loaded for viewing; t says why.
     */
    public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {
    }

    /**
     * The Exchange server refused an attachment download.
     */
    public void easDownAttachementFailed(Context context) {
    }

    /**
     * A message could not be sent (server down, login refused).
     */
    public void sendMessageFailed(Account account, Message message, Throwable t) {
    }

    /**
     * A mail check could not be done (server down, login refused).
     */
    public void synchronizeMailboxFailed(Account account, String folder, Throwable t) {
    }
}
