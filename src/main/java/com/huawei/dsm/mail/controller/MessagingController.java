package com.huawei.dsm.mail.controller;

import android.app.Application;
import android.util.Log;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.AccountStats;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.mail.FetchProfile;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Folder;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.Part;
import com.huawei.dsm.mail.mail.Store;
import com.huawei.dsm.mail.mail.internet.MimeUtility;
import com.huawei.dsm.mail.mail.store.EasStore;
import com.huawei.dsm.mail.mail.store.ImapStore;
import com.huawei.dsm.mail.mail.store.LocalStore;
import com.huawei.dsm.mail.widget.AicoAppWidget;

import jakarta.mail.Transport;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Does the mail work between the accounts' servers and their local stores: synchronizing a
 * folder, searching and deleting local messages, downloading attachments, sending. The work runs
 * as commands, one at a time, on the controller's thread; foreground commands (what the user
 * waits for) go before background ones. Results go to MessagingListeners.
 */
public class MessagingController implements Runnable {

    private static final String TAG = "MessagingController";

    /**
     * There is one controller for each Application, replaced when a different Application asks.
     */
    private static MessagingController inst = null;

    private final Application mApplication;

    /**
     * The order comes from Command.compareTo: foreground commands first, then the order they were
     * queued in.
     */
    private final BlockingQueue<Command> mCommands = new PriorityBlockingQueue<Command>();

    /**
     * This gives queue order to commands of equal priority, which PriorityBlockingQueue does not
     * keep on its own.
     */
    private final AtomicLong mSequence = new AtomicLong();

    /**
     * Each call to scheduleMailChecks replaces this executor.
     */
    private ScheduledExecutorService mChecks;

    /**
     * A piece of work for the controller's thread.
     */
    public static class Command implements Comparable<Command> {

        private final String mDescription;

        private final Runnable mRunnable;

        private final boolean mForeground;

        private final long mSequence;

        Command(String description, Runnable runnable, boolean foreground, long sequence) {
            mDescription = description;
            mRunnable = runnable;
            mForeground = foreground;
            mSequence = sequence;
        }

        @Override
        public int compareTo(Command other) {
            // A foreground command always comes before a background one. For example, a foreground
            // command numbered 5 runs before a background one numbered 1.
            if (mForeground != other.mForeground) {
                return mForeground ? -1 : 1;
            }
            // The values are compared rather than subtracted, since a long difference cast to int
            // can overflow and flip the sign.
            return mSequence < other.mSequence ? -1 : mSequence == other.mSequence ? 0 : 1;
        }
    }

    private MessagingController(Application application) {
        mApplication = application;
        Thread thread = new Thread(this, TAG);
        // As a daemon, the thread never keeps the process from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /** The listeners told of all the work, such as a screen that shows failures. */
    private final Set<MessagingListener> mListeners = new java.util.concurrent.CopyOnWriteArraySet<MessagingListener>();

    public void addListener(MessagingListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(MessagingListener listener) {
        mListeners.remove(listener);
    }

    public static synchronized MessagingController getInstance(Application application) {
        // A different Application gets a new controller with its own thread and queue.
        if (inst == null || inst.mApplication != application) {
            inst = new MessagingController(application);
        }
        return inst;
    }

    @Override
    public void run() {
        while (true) {
            Command command;
            try {
                // This blocks while the queue is empty. An interrupt ends the thread.
                command = mCommands.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                command.mRunnable.run();
            } catch (RuntimeException e) {
                Log.e(TAG, "Command failed: " + command.mDescription, e);
            }
        }
    }

    /**
     * Through this, callers can queue their own commands with putCommand.
     */
    public BlockingQueue<Command> getCommands() {
        return mCommands;
    }

    /**
     * Queues work for the controller's thread.
     *
     * @param listener the listener the work reports to (it calls it itself)
     * @param isForeground whether it goes before the background work already queued
     */
    public void putCommand(BlockingQueue<Command> queue, String description,
            MessagingListener listener, Runnable runnable, boolean isForeground) {
        // The sequence is taken atomically, so commands queued from several threads get distinct
        // numbers.
        queue.add(new Command(description, runnable, isForeground, mSequence.incrementAndGet()));
    }

    private void putBackground(String description, MessagingListener listener, Runnable runnable) {
        putCommand(mCommands, description, listener, runnable, false);
    }

    /**
     * The listeners to tell of a piece of work: the registered ones and the given one, if not
     * null.
     */
    public Set<MessagingListener> getListeners(MessagingListener listener) {
        // The copy gives each caller its own set. A given listener that is also registered appears
        // only once.
        Set<MessagingListener> listeners = new HashSet<MessagingListener>(mListeners);
        if (listener != null) {
            listeners.add(listener);
        }
        return listeners;
    }

    /**
     * Makes the account's local folders, and with refreshRemote first adds to them the folders
     * on the server. Failures are logged.
     */
    public void listFoldersSynchronous(Account account, boolean refreshRemote,
            MessagingListener listener) {
        try {
            LocalStore localStore = account.getLocalStore();
            if (refreshRemote) {
                for (Folder folder : account.getRemoteStore().getPersonalNamespaces(false)) {
                    localStore.getFolder(folder.getName()).open(Folder.OpenMode.READ_WRITE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to list folders of " + account.getDescription(), e);
        }
    }

    /**
     * Brings a local folder in line with the server, in the background: new messages are
     * stored (headers, text, and attachments where the server gives them whole), messages gone
     * from the server are removed, the flags the server keeps are copied, and messages deleted
     * here are deleted there; a message read here stays read and is marked read there. Failures
     * are told to the listeners.
     *
     * @param providedRemoteFolder an open remote folder to use, or null to open one
     */
    public void synchronizeMailbox(final Account account, final String folder,
            final MessagingListener listener, final Folder providedRemoteFolder) {
        putBackground("synchronizeMailbox", listener, new Runnable() {
            @Override
            public void run() {
                try {
                    synchronizeMailboxSynchronous(account, folder, providedRemoteFolder);
                    // The widget is refreshed only after a successful synchronization.
                    AicoAppWidget.researchMessage();
                } catch (Exception e) {
                    Log.e(TAG, "Unable to synchronize " + folder + " of "
                            + account.getDescription(), e);
                    for (MessagingListener l : getListeners(listener)) {
                        l.synchronizeMailboxFailed(account, folder, e);
                    }
                }
            }
        });
    }

    private void synchronizeMailboxSynchronous(Account account, String folder,
            Folder providedRemoteFolder) throws Exception {
        Store remoteStore = account.getRemoteStore();
        // For Exchange, the folder argument and providedRemoteFolder are not used.
        if (remoteStore instanceof EasStore) {
            // Exchange: the folder list is synced (and push started), then the account's one
            // mailbox, whose Sync stores the new, changed and deleted mail
            remoteStore.getPersonalNamespaces(false);
            remoteStore.getFolder(account.getFolderName()).getMessageCount();
            return;
        }
        LocalStore.LocalFolder localFolder = account.getLocalStore().getFolder(folder);
        localFolder.open(Folder.OpenMode.READ_WRITE);
        Folder remoteFolder = providedRemoteFolder;
        if (remoteFolder == null) {
            remoteFolder = account.getRemoteStore().getFolder(folder);
            // A folder opened here is closed in the finally block. A provided folder is left open
            // for the caller.
            remoteFolder.open(Folder.OpenMode.READ_WRITE);
        }
        try {
            // The map is keyed by UID. If two messages share a UID, the later one is kept.
            HashMap<String, Message> remoteMessages = new HashMap<String, Message>();
            for (Message message : remoteFolder.getMessages(null)) {
                remoteMessages.put(message.getUid(), message);
            }
            for (Message message : localFolder.getMessages(null)) {
                // A local message whose UID the server no longer lists is removed here.
                if (!remoteMessages.containsKey(message.getUid())) {
                    message.delete(null);
                }
            }
            ArrayList<Message> newMessages = new ArrayList<Message>();
            ArrayList<Message> knownMessages = new ArrayList<Message>();
            // Whether a message is new or known depends only on whether the local folder has that
            // UID.
            for (Message message : remoteMessages.values()) {
                (localFolder.getMessage(message.getUid()) == null ? newMessages : knownMessages)
                        .add(message);
            }
            Message[] fetched = newMessages.toArray(new Message[newMessages.size()]);
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.ENVELOPE);
            fp.add(FetchProfile.Item.BODY);
            // New messages get envelope and body before they are appended, so the stored copies
            // hold their text.
            remoteFolder.fetch(fetched, fp, null);
            localFolder.appendMessages(fetched);

            remoteFolder.fetch(knownMessages.toArray(new Message[knownMessages.size()]),
                    new FetchProfile(), null);
            for (Message remoteMessage : knownMessages) {
                Message localMessage = localFolder.getMessage(remoteMessage.getUid());
                // A message deleted here is deleted on the server, then removed locally, and its
                // flags are not compared.
                if (localMessage.isSet(Flag.DELETED)) {
                    remoteMessage.delete(null);
                    localMessage.delete(null);
                    continue;
                }
                // SEEN goes to the server before the flags are copied down. Otherwise the copy
                // below would clear the local read mark.
                if (localMessage.isSet(Flag.SEEN) && !remoteMessage.isSet(Flag.SEEN)) {
                    remoteMessage.setFlag(Flag.SEEN, true);
                }
                for (Flag flag : remoteFolder.getPermanentFlags()) {
                    // For every other permanent flag the server's value wins. DELETED is left
                    // alone so the server never deletes locally through a flag.
                    if (flag != Flag.DELETED && localMessage.isSet(flag) != remoteMessage.isSet(flag)) {
                        localMessage.setFlag(flag, remoteMessage.isSet(flag));
                    }
                }
            }
        } finally {
            if (providedRemoteFolder == null) {
                remoteFolder.close();
            }
        }
    }

    /**
     * Searches the local stores in the background: the messages whose subject or sender holds
     * the query, not deleted, with all the required flags and none of the forbidden ones. Each
     * folder's finds go to listLocalMessagesAddMessages, the counts to searchStats at the end.
     *
     * @param accountUuids the accounts to search, null for all
     * @param folderNames the folders to search, null for all
     * @param messages when not null, only these messages are listed
     * @param maxResults at most this many messages are listed, null for no limit
     * @param integrate true to search the accounts' inboxes alone
     */
    public void searchLocalMessages(final String[] accountUuids, final String[] folderNames,
            final Message[] messages, final String query, final Integer maxResults,
            final boolean integrate, final Flag[] requiredFlags, final Flag[] forbiddenFlags,
            final MessagingListener listener) {
        searchLocalMessages(accountUuids, folderNames, messages, query, null, maxResults,
                integrate, requiredFlags, forbiddenFlags, listener);
    }

    /**
     * As above, looking for the query in the given fields of the messages (subject and sender
     * for null).
     */
    public void searchLocalMessages(final String[] accountUuids, final String[] folderNames,
            final Message[] messages, final String query, final String[] searchFields,
            final Integer maxResults, final boolean integrate, final Flag[] requiredFlags,
            final Flag[] forbiddenFlags, final MessagingListener listener) {
        putBackground("searchLocalMessages", listener, new Runnable() {
            @Override
            public void run() {
                AccountStats stats = new AccountStats();
                Preferences preferences = Preferences.getPreferences(mApplication);
                for (Account account : preferences.getAccounts()) {
                    if (accountUuids != null
                            && !Arrays.asList(accountUuids).contains(account.getUuid())) {
                        continue;
                    }
                    try {
                        for (LocalStore.LocalFolder folder : account.getLocalStore()
                                .getPersonalNamespaces(false)) {
                            String name = folder.getName();
                            // Both filters apply. With integrate, only the inbox is searched, and
                            // only if folderNames also lists it.
                            if ((folderNames != null && !Arrays.asList(folderNames).contains(name))
                                    || (integrate && !name.equals(account.getInboxFolderName()))) {
                                continue;
                            }
                            List<Message> found = new ArrayList<Message>();
                            for (Message message : folder.searchMessages(query, searchFields)) {
                                // The limit counts across all accounts and folders. For example,
                                // with maxResults 10 and 8 matches in the first folder, the next
                                // folder lists at most 2.
                                if (matches(message, messages, requiredFlags, forbiddenFlags)
                                        && (maxResults == null
                                                || stats.totleMessageCount < maxResults)) {
                                    found.add(message);
                                    stats.totleMessageCount++;
                                    // Unread messages are counted only among the listed ones.
                                    stats.unreadMessageCount += message.isSet(Flag.SEEN) ? 0 : 1;
                                }
                            }
                            // Every searched folder is reported, even with an empty list.
                            for (MessagingListener l : getListeners(listener)) {
                                l.listLocalMessagesAddMessages(account, name, found);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to search " + account.getDescription(), e);
                    }
                }
                // searchStats is called once, after all accounts.
                for (MessagingListener l : getListeners(listener)) {
                    l.searchStats(stats);
                }
            }
        });
    }

    private static boolean matches(Message message, Message[] messages, Flag[] requiredFlags,
            Flag[] forbiddenFlags) {
        // Membership in messages is tested with Message.equals.
        if (message.isSet(Flag.DELETED)
                || (messages != null && !Arrays.asList(messages).contains(message))) {
            return false;
        }
        // Null flag arrays count as empty.
        for (Flag flag : requiredFlags != null ? requiredFlags : new Flag[0]) {
            if (!message.isSet(flag)) {
                return false;
            }
        }
        for (Flag flag : forbiddenFlags != null ? forbiddenFlags : new Flag[0]) {
            if (message.isSet(flag)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes stored messages: they are flagged DELETED at once, so searches leave them out,
     * then deleted on the server and removed from the store in the background. A message the
     * server could not be told of is deleted there by the next synchronization.
     */
    public void deleteMessages(final Message[] messages, MessagingListener listener) {
        // The flag is set before the command is queued, so a search queued after this call already
        // skips these messages.
        flagLocally(messages, Flag.DELETED, true);
        putBackground("deleteMessages", listener, new Runnable() {
            @Override
            public void run() {
                for (Message message : messages) {
                    // The local copy is removed only once the server was told. Otherwise it stays
                    // flagged DELETED, and synchronizeMailbox deletes it on the server later.
                    if (setFlagOnServer(message, Flag.DELETED, true)) {
                        try {
                            message.delete(null);
                        } catch (Exception e) {
                            Log.e(TAG, "Unable to delete " + message.getUid(), e);
                        }
                    }
                }
                // The widget is refreshed even when some deletes failed.
                AicoAppWidget.researchMessage();
            }
        });
    }

    /**
     * Sets a flag (such as SEEN) on stored messages at once, then on the server in the
     * background, as deleteMessages sends its delete; a message the server could not be told
     * of gets the SEEN flag there on the next synchronization.
     */
    public void setFlag(final Message[] messages, final Flag flag, final boolean value) {
        flagLocally(messages, flag, value);
        // With no listener, a failure is only logged.
        putBackground("setFlag", null, new Runnable() {
            @Override
            public void run() {
                for (Message message : messages) {
                    setFlagOnServer(message, flag, value);
                }
            }
        });
    }

    private static void flagLocally(Message[] messages, Flag flag, boolean value) {
        for (Message message : messages) {
            // Each message is flagged on its own, so one failure does not stop the rest.
            try {
                message.setFlag(flag, value);
            } catch (Exception e) {
                Log.e(TAG, "Unable to flag " + message.getUid(), e);
            }
        }
    }

    /**
     * Sets the flag on the server's copy of a stored message (DELETED deletes it there), if the
     * server still has it.
     *
     * @return false if the server could not be told
     */
    private static boolean setFlagOnServer(Message message, Flag flag, boolean value) {
        Folder remoteFolder = null;
        try {
            remoteFolder = message.getFolder().getAccount().getRemoteStore()
                    .getFolder(message.getFolder().getName());
            remoteFolder.open(Folder.OpenMode.READ_WRITE);
            Message remoteMessage = remoteFolder.getMessage(message.getUid());
            // A message the server no longer has counts as told, and true is returned.
            if (remoteMessage != null && flag == Flag.DELETED) {
                remoteMessage.delete(null);
            } else if (remoteMessage != null) {
                remoteMessage.setFlag(flag, value);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Unable to flag " + message.getUid() + " on the server", e);
            return false;
        } finally {
            // This is null when getting the folder failed. Otherwise the folder is closed even
            // after a failure.
            if (remoteFolder != null) {
                remoteFolder.close();
            }
        }
    }

    /**
     * Downloads in the background an attachment of a stored IMAP message that was left on the
     * server, into the local store, where AttachmentProvider then serves it.
     *
     * @param part the message's LocalAttachmentBodyPart
     * @param tag handed back to loadAttachmentFailed
     */
    public void loadAttachment(final Account account, final Message message, final Part part,
            final Object tag, final MessagingListener listener) {
        putBackground("loadAttachment", listener, new Runnable() {
            @Override
            public void run() {
                Folder remoteFolder = null;
                try {
                    // The message must belong to a local folder and the part must be a
                    // LocalAttachmentBodyPart. Otherwise the cast fails and loadAttachmentFailed
                    // is called.
                    LocalStore.LocalFolder localFolder = (LocalStore.LocalFolder) message.getFolder();
                    remoteFolder = account.getRemoteStore().getFolder(localFolder.getName());
                    remoteFolder.open(Folder.OpenMode.READ_WRITE);
                    Message remoteMessage = remoteFolder.getMessage(message.getUid());
                    if (remoteFolder instanceof ImapStore.ImapFolder) {
                        ((ImapStore.ImapFolder) remoteFolder).fetchAttachment(remoteMessage,
                                (LocalStore.LocalAttachmentBodyPart) part);
                    } else {
                        // POP3 gives whole messages: the part's content is taken from the
                        // attachment at the same place in the downloaded message
                        FetchProfile fp = new FetchProfile();
                        fp.add(FetchProfile.Item.BODY);
                        remoteFolder.fetch(new Message[] { remoteMessage }, fp, null);
                        ArrayList<Part> local = new ArrayList<Part>();
                        ArrayList<Part> remote = new ArrayList<Part>();
                        // Parts are matched by their position in each message's collected parts.
                        // For example, the third local part takes the third remote part.
                        MimeUtility.collectParts(message, new ArrayList<Part>(), local);
                        MimeUtility.collectParts(remoteMessage, new ArrayList<Part>(), remote);
                        // A part missing from the local list gives index -1. get then throws,
                        // which ends in loadAttachmentFailed.
                        part.setBody(remote.get(local.indexOf(part)).getBody());
                    }
                    localFolder.updateMessage((LocalStore.LocalMessage) message,
                            ((LocalStore.LocalAttachmentBodyPart) part).getAttachmentId(), false);
                    for (MessagingListener l : getListeners(listener)) {
                        l.loadAttachmentFinished(account, message, part);
                    }
                } catch (Exception e) {
                    for (MessagingListener l : getListeners(listener)) {
                        l.loadAttachmentFailed(account, message, part, tag, e);
                    }
                } finally {
                    if (remoteFolder != null) {
                        remoteFolder.close();
                    }
                }
            }
        });
    }

    /**
     * Sends a message in the background through the account's outgoing (SMTP) server, to all
     * its recipients. Failures are told to the listeners.
     */
    public void sendMessage(final Account account, final Message message,
            final MessagingListener listener) {
        putBackground("sendMessage", listener, new Runnable() {
            @Override
            public void run() {
                try {
                    String storeUri = account.getStoreUri();
                    // A store URI starting with "eas" marks an Exchange account.
                    if (storeUri != null && storeUri.startsWith("eas")) {
                        // an Exchange server sends the mail itself (SendMail)
                        account.getRemoteStore().sendMessages(new Message[] { message });
                        return;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The message is written out and parsed again as a Jakarta Mail MimeMessage,
                    // which Transport sends. The session is null.
                    message.writeTo(out);
                    MimeMessage mimeMessage = new MimeMessage(null,
                            new ByteArrayInputStream(out.toByteArray()));
                    // The transport URI must connect to a Jakarta Mail Transport. Otherwise the
                    // cast fails and sendMessageFailed is called.
                    Transport transport = (Transport) Store.connect(account.getTransportUri());
                    try {
                        // getAllRecipients covers To, Cc and Bcc.
                        transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
                    } finally {
                        // The transport is closed whether or not the send succeeded.
                        transport.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unable to send " + message.getSubject(), e);
                    for (MessagingListener l : getListeners(listener)) {
                        l.sendMessageFailed(account, message, e);
                    }
                }
            }
        });
    }

    /**
     * Synchronizes the inbox of each account that has a check interval every that many minutes,
     * in place of the checks scheduled before.
     */
    public synchronized void scheduleMailChecks(Account[] accounts) {
        if (mChecks != null) {
            // The old checks stop. Synchronizations they already queued on the controller still
            // run.
            mChecks.shutdownNow();
        }
        mChecks = Executors.newSingleThreadScheduledExecutor();
        for (final Account account : accounts) {
            int minutes = account.getSyncInterval();
            // An interval of 0 or less means the account's inbox is never checked.
            if (minutes > 0) {
                // The first check comes after one interval, not at once. For example, 15 gives
                // checks at 15, 30, 45 minutes and so on.
                mChecks.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        // This only queues the synchronization. It runs on the controller thread
                        // after the foreground work.
                        synchronizeMailbox(account, account.getInboxFolderName(), null, null);
                    }
                }, minutes, minutes, TimeUnit.MINUTES);
            }
        }
    }
}
