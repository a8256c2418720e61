/*
 * Connects a mail account to an Exchange ActiveSync server through the shared SyncManager
 * singleton, with the local store holding the synced messages. The constructor reads host,
 * credentials and SSL options from the account's store URI. Validation, folder listing, message
 * sync, sending, flag changes and attachment loading are all handed to SyncManager with those
 * values. EasFolder objects are light wrappers: getMessageCount runs a sync and fills the list
 * that the ranged getMessages returns, and fetch reads message content from the local folder of
 * the same name. Nested helpers add gzip handling for HTTP responses, a SAX handler that groups
 * XML text into per-uid records, an envelope holder and a request type whose HTTP method can be
 * set.
 */
package com.huawei.dsm.mail.mail.store;

import android.util.Log;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.controller.MessageRetrievalListener;
import com.huawei.dsm.mail.download.DownloadTask;
import com.huawei.dsm.mail.exchange.Eas;
import com.huawei.dsm.mail.exchange.PingThread;
import com.huawei.dsm.mail.exchange.SyncManager;
import com.huawei.dsm.mail.exchange.provider.EmailContent;
import com.huawei.dsm.mail.mail.Address;
import com.huawei.dsm.mail.mail.FetchProfile;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Folder;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.Multipart;
import com.huawei.dsm.mail.mail.Part;
import com.huawei.dsm.mail.mail.Store;
import com.huawei.dsm.mail.mail.internet.MimeMessage;
import com.huawei.dsm.mail.util.FileLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EasStore extends Store {
    /**
     * Returned by getPermanentFlags; setFlags only forwards SEEN and DELETED to the server queue,
     * and only when they are being set.
     */
    static private final Flag[] PERMANENT_FLAGS = { Flag.DELETED, Flag.SEEN, Flag.ANSWERED };
    /**
     * Marker used as a folder name for the send spool; getSendSpoolFolder passes it to getFolder
     * like any other name.
     */
    private static final String DAV_MAIL_SEND_FOLDER = "##DavMailSubmissionURI##";

    /**
     * Shared zero-length arrays passed to toArray so the right array type is produced without
     * allocating a sized one first.
     */
    static private final String[] EMPTY_STRING_ARRAY = new String[0];
    static private final Message[] EMPTY_MESSAGE_ARRAY = new Message[0];
    private static final String TAG = "EasStore ";
    private String mUsername;
    private String mPassword;
    private String mHost;
    private boolean mSsl;
    private boolean mTrustSsl;

    private Folder mSendFolder = null;
    /**
     * Looked up by getFolder before it builds a folder; a miss produces a new EasFolder for that
     * name.
     */
    private HashMap<String, EasFolder> mFolderList = new HashMap<String, EasFolder>();
    private URI mUri;

    /**
     * A URI that cannot be parsed becomes a MessagingException. Example: userInfo "bob:pa%3Ass"
     * splits on the raw colon into "bob" and "pa%3Ass", then decodes to user "bob" and password
     * "pa:ss". With no colon the password stays null.
     */
    public EasStore(Account account) throws MessagingException {
        super(account);
        try {
            mUri = new URI(mAccount.getStoreUri());
        } catch (URISyntaxException use) {
            throw new MessagingException("Invalid WebDavStore URI", use);
        }
        mHost = mUri.getHost();
        final String userInfo = mUri.getUserInfo();
        if (userInfo != null) {
            try {
                // Splitting happens before decoding, so an encoded colon inside the password stays
                // part of the password.
                final String[] userInfoParts = userInfo.split(":");
                mUsername = URLDecoder.decode(userInfoParts[0], "UTF-8");
                if (userInfoParts.length > 1) {
                    mPassword = URLDecoder.decode(userInfoParts[1], "UTF-8");
                }
            } catch (UnsupportedEncodingException enc) {
                // This shouldn't happen since the encoding is hardcoded to UTF-8
                Log.e("AicoMail", "EasStore Couldn't urldecode username or password.", enc);
            }
        }
        // Options are matched as substrings of the scheme: "eas+ssl" gives SSL on and trust-all
        // off, and "eas+ssl+trustallcerts" turns both on.
        mSsl = mUri.getScheme().contains("+ssl");
        mTrustSsl = mUri.getScheme().contains("+trustallcerts");
    }

    @Override
    public void checkSettings() throws MessagingException {
        // Uses the host, credentials and SSL flags parsed by the constructor, so checking works
        // without any folder being opened.
        final SyncManager syncManager = SyncManager.getInstance();
        syncManager.validate(mHost, mUsername, mPassword, mSsl, mTrustSsl);
    }

    @Override
    public List<? extends Folder> getPersonalNamespaces(boolean forceListAll) throws MessagingException, IOException {
        // On first use the local store has no folders, so a default "__eas" folder is created and
        // recorded on the account. Later calls reuse the first local folder as the mailbox to
        // sync.
        final LocalStore localStore = mAccount.getLocalStore();
        List<? extends Folder> localFolders = localStore.getPersonalNamespaces(false);
        LocalStore.LocalFolder localFolder;
        if (localFolders.size() == 0) {
            mAccount.setDefaultEasFolderName("__eas");
            localFolder = localStore.getFolder("__eas");
            // The nanoTime suffix gives each newly created default folder a distinct server id.
            localFolder.setServerId("__eas" + System.nanoTime());
            localFolder.setType(68);
            localFolder.setSyncInterval(-2);
            localStore.createDefaultEasFolder(localFolder);
        } else {
            localFolder = (LocalStore.LocalFolder) localFolders.get(0);
        }

        // The mailbox sync runs before the folder list is read, and the list returned at the end
        // comes from SyncManager, not from the local store.
        final SyncManager syncManager = SyncManager.getInstance();
        syncManager.setContext(DSMMail.app);
        syncManager.syncMailBox(localFolder);
        // The security hold is set before saving, so the saved account keeps it.
        mAccount.setSecurityHold(true);
        final Preferences preferences = Preferences.getPreferences(mContext);
        mAccount.save(preferences);

        // start the ping thread for push accounts
        if (mAccount.getSyncInterval() == -2) {
            // One key per account, for example "abc:PingThread" for uuid "abc". A thread is
            // started and registered only when SyncManager has none under that key, so repeated
            // calls do not start a second thread.
            String key = mAccount.getUuid() + ":" + "PingThread";
            PingThread pingThread = syncManager.getPingThread(key);
            if (pingThread == null) {
                pingThread = new PingThread(mAccount);
                pingThread.start();
                syncManager.addPingThread(key, pingThread);
            }
        }

        return syncManager.getFolderList();
    }

    @Override
    public Folder getFolder(String name) {
        EasFolder ew = mFolderList.get(name);
        if (ew == null) {
            ew = new EasFolder(this, name);
        }

        return ew;
    }

    /**
     * Utility function to get the correct spool folder location
     *
     * @return The spool folder always.
     */
    public Folder getSendSpoolFolder() throws MessagingException {
        // Created on first call and cached, so later calls return the same folder object.
        if (mSendFolder == null) {
            mSendFolder = getFolder(DAV_MAIL_SEND_FOLDER);
        }
        return mSendFolder;
    }

    @Override
    public boolean isMoveCapable() {
        return true;
    }

    @Override
    public boolean isCopyCapable() {
        return true;
    }

    private String processException(final Throwable t) {
        // Renders the full stack trace into a string so it can be appended to a log line, as
        // HttpGeneric does.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final PrintStream ps = new PrintStream(baos);
        t.printStackTrace(ps);
        ps.close();
        return baos.toString();
    }

    @Override
    public boolean isSendCapable() {
        return true;
    }

    @Override
    public void sendMessages(final Message[] messages) throws MessagingException {
        // Outgoing mail goes through the drafts folder. An IOException is rethrown as a
        // MessagingException, and the folder is closed either way.
        final EasFolder tmpFolder = (EasFolder) getFolder(mAccount.getDraftsFolderName());
        try {
            tmpFolder.open(Folder.OpenMode.READ_WRITE);
            tmpFolder.appendEasMessages(messages);
        } catch (IOException e) {
            throw new MessagingException("Unable to send", e);
        } finally {
            if (tmpFolder != null) {
                tmpFolder.close();
            }
        }
    }

    /**
     * Message stub that carries only a uid and its folder; headers and body are not loaded here.
     */
    class EasMessage extends MimeMessage {
        EasMessage(final String uid, final Folder folder) {
            this.mUid = uid;
            this.mFolder = folder;
        }

        @Override
        public void parse(final InputStream in) throws IOException, MessagingException {
            super.parse(in);
        }

        @Override
        public void delete(final String trashFolderName) throws MessagingException {
            // Deleting is a move to the named trash folder, resolved through the folder's own
            // store.
            final EasFolder wdFolder = (EasFolder) getFolder();

            Log.i("AicoMail", "EasStore Deleting message by moving to " + trashFolderName);
            wdFolder.moveMessages(new Message[] { this }, wdFolder.getStore().getFolder(trashFolderName));
        }

        @Override
        public void setFlag(final Flag flag, final boolean set) throws MessagingException {
            // The flag is changed on this object first and then passed to the folder, whose
            // setFlags queues only a SEEN or DELETED that is being set.
            super.setFlag(flag, set);
            mFolder.setFlags(new Message[] { this }, new Flag[] { flag }, set);
        }
    }

    /**
     * Folder view keyed by name. It holds an open flag, the counts from the last sync and a
     * message list that getMessageCount appends to and the ranged getMessages returns.
     */
    public class EasFolder extends Folder {
        private String mName;
        private EasStore store;
        private boolean mIsOpen = false;
        private int mMessageCount = 0;
        private int mUnreadMessageCount = 0;
        private List<Message> mMessageList = new ArrayList<Message>();

        public EasFolder(final EasStore nStore, final String name) {
            super(nStore.getAccount());
            this.store = nStore;
            this.mName = name;
        }

        protected EasStore getStore() {
            return store;
        }

        @Override
        public void open(final OpenMode mode) throws MessagingException {
            // Opening only checks for connectivity and throws when there is none. The requested
            // mode is not stored, and getMode reports READ_WRITE in every case.
            final SyncManager syncManager = SyncManager.getInstance();
            syncManager.setContext(DSMMail.app);
            if (!syncManager.hasConnectivity()) {
                throw new MessagingException(1);
            }

            mIsOpen = true;
        }

        @Override
        public void delete(final Message[] msgs, final String trashFolderName) throws MessagingException {
            // Marks the messages DELETED through setFlags so the deletes are queued for the
            // server; the trash folder name is not used.
            setFlags(msgs, new Flag[] { Flag.DELETED }, true);

        }

        @Override
        public int getMessageCount() throws MessagingException, IOException {
            // Connectivity is checked first through open. The local folder named by the account's
            // folder name is then synced, and each returned email becomes an EasMessage stub with
            // its uid and sender.
            open(OpenMode.READ_WRITE);
            LocalStore localStore = mAccount.getLocalStore();
            LocalStore.LocalFolder localFolder = localStore.getFolder(mAccount.getFolderName());
            localFolder.open(Folder.OpenMode.READ_WRITE);
            SyncManager syncManager = SyncManager.getInstance();
            List<EmailContent.Message> emails = syncManager.syncMessage(localFolder);
            // The count returned is SyncManager's change count from this sync, not the number of
            // emails in the returned list.
            mMessageCount = syncManager.getChangeCount();
            for (EmailContent.Message email : emails) {
                EasMessage message = new EasMessage(email.mUid, this);
                message.setFrom(new Address(email.mFrom));
                // Entries are appended to the existing list; close() resets the counts but leaves
                // this list as it is.
                mMessageList.add(message);
            }

            return mMessageCount;
        }

        @Override
        public int getUnreadMessageCount() throws MessagingException {
            open(OpenMode.READ_WRITE);
            SyncManager syncManager = SyncManager.getInstance();
            // Uses the same change count as getMessageCount, so the value reflects whatever sync
            // SyncManager ran last.
            mUnreadMessageCount = syncManager.getChangeCount();
            return mUnreadMessageCount;
        }

        @Override
        public int getFlaggedMessageCount() throws MessagingException {
            return -1;
        }

        @Override
        public boolean isOpen() {
            return mIsOpen;
        }

        @Override
        public OpenMode getMode() {
            return OpenMode.READ_WRITE;
        }

        @Override
        public String getName() {
            return mName;
        }

        // TODO dummy (needs work)
        @Override
        public boolean exists() {
            return true;
        }

        @Override
        public void close() {
            // Resets the counts and the open flag only; the message list survives until
            // setMessageList replaces it.
            mMessageCount = 0;
            mUnreadMessageCount = 0;
            mIsOpen = false;
        }

        // Folder creation is not supported; always reports success.
        @Override
        public boolean create(final FolderType type) throws MessagingException {
            return true;
        }

        @Override
        public void delete(final boolean recurse) throws MessagingException {
            throw new Error("EasFolder.delete() not implemeneted");
        }

        @Override
        public Message getMessage(final String uid) throws MessagingException {
            // Builds a stub from the uid alone without contacting the server or the local store.
            return new EasMessage(uid, this);
        }

        @Override
        public Message[] getMessages(final int start, final int end, final Date earliestDate, final MessageRetrievalListener listener)
                throws MessagingException, IOException {
            // The range, date and listener are ignored; the result is an array of whatever
            // getMessageCount has collected.
            return mMessageList.toArray(new Message[mMessageList.size()]);
        }

        @Override
        public Message[] getMessages(final MessageRetrievalListener listener) throws MessagingException {
            // Passes a null uid array, so this always returns an empty array.
            return getMessages(null, listener);
        }

        @Override
        public Message[] getMessages(final String[] uids, final MessageRetrievalListener listener) throws MessagingException {
            // A null or empty uid array returns an empty array. Otherwise each uid becomes a stub,
            // and the listener sees start and finish with index and total, for example
            // messageStarted(u, 0, 3) then messageFinished(m, 0, 3) for the first of three uids.
            final ArrayList<Message> messages = new ArrayList<Message>();
            if (uids == null || uids.length == 0) {
                return messages.toArray(EMPTY_MESSAGE_ARRAY);
            }

            final int count = uids.length;

            for (int i = 0; i < count; i++) {
                if (listener != null) {
                    listener.messageStarted(uids[i], i, count);
                }
                EasMessage message = new EasMessage(uids[i], this);
                messages.add(message);
                if (listener != null) {
                    listener.messageFinished(message, i, count);
                }
            }

            return messages.toArray(EMPTY_MESSAGE_ARRAY);
        }

        @Override
        public void fetch(final Message[] messages, final FetchProfile fp, final MessageRetrievalListener listener)
                throws MessagingException {
            // Reads from the local folder with this folder's name. A null array reports the latest
            // sync's changes, a non-empty array loads those messages, and an empty array does
            // nothing. The local folder is closed in the finally block even when a step throws.
            LocalStore.LocalFolder localFolder = null;
            try {
                LocalStore localStore = mAccount.getLocalStore();
                localFolder = localStore.getFolder(getName());
                localFolder.open(OpenMode.READ_ONLY);
                if (messages == null) {
                    fetchUnsyncedMessages(localFolder, listener);
                } else if (messages != null && messages.length > 0) {
                    loadMessageForView(messages, fp, localFolder);
                }
            } finally {
                closeFolder(localFolder);
            }
        }

        private void fetchUnsyncedMessages(final LocalStore.LocalFolder localFolder, final MessageRetrievalListener listener)
                throws MessagingException {
            // Reads SyncManager's lists of new emails, changed uids and deleted uids. Only the
            // email list is checked for null, so the two uid lists must be non-null. The method
            // returns early when all three are empty.
            SyncManager syncManager = SyncManager.getInstance();
            List<EmailContent.Message> emails = syncManager.getMessageList();
            List<String> deleteList = syncManager.getDeletedEmails();
            List<String> changeList = syncManager.getChangedEmails();
            if ((emails == null || emails.size() == 0) && deleteList.size() == 0 && changeList.size() == 0) {
                return;
            }
            int count = 0;
            int i = 0;
            // New messages are reported with their real total count, while changed and deleted
            // messages below are reported with a total of 0.
            count = emails == null ? 0 : emails.size();
            for (i = 0; i < count; i++) {
                Message msg = localFolder.getMessage(emails.get(i).mUid);
                if (listener != null) {
                    listener.messageFinished(msg, i, count);
                }
            }

            count = changeList.size();
            for (i = 0; i < count; i++) {
                Message msg = localFolder.getMessage(changeList.get(i));
                if (listener != null) {
                    listener.messageFinished(msg, i, 0);
                }
            }

            count = deleteList.size();
            for (i = 0; i < count; i++) {
                // Deleted uids get a fresh local message marked DELETED before the listener sees
                // it, so the listener receives it already flagged.
                Message msg = localFolder.createMessage(deleteList.get(i));
                msg.setFlags(new Flag[] { Flag.DELETED }, true);
                if (listener != null) {
                    listener.messageFinished(msg, i, 0);
                }
            }
        }

        private void loadMessageForView(final Message[] messages, final FetchProfile fp, final LocalStore.LocalFolder localFolder)
                throws MessagingException {
            // ENVELOPE is added to the caller's profile itself. Each array slot is replaced by its
            // local copy, and that copy's attachments are then fetched and written back to the
            // local folder.
            fp.add(FetchProfile.Item.ENVELOPE);
            final int count = messages.length;
            for (int i = 0; i < count; i++) {
                messages[i] = localFolder.getMessage(messages[i].getUid());
                localFolder.fetch(messages, fp, null);
                try {
                    List<LocalStore.LocalAttachmentBodyPart> attachments = new ArrayList<LocalStore.LocalAttachmentBodyPart>();
                    // Starts the part walk at depth 0 with this folder's name, so attachments are
                    // loaded through the remote folder of the same name.
                    getLocalAttachmentBodyPart(messages[i], 0, getName(), attachments);
                    localFolder.updateEASAttachment((LocalStore.LocalMessage) messages[i], attachments);
                } catch (IOException e) {
                    // An IOException for one message is printed and the loop goes on with the next
                    // message.
                    e.printStackTrace();
                }
            }
        }

        public int fetchAttachment(final LocalStore.LocalAttachmentBodyPart attachment, final DownloadTask downloadTask)
                throws MessagingException, IOException {
            // Loads one attachment through SyncManager with the download task and passes back the
            // integer that loadAttachment returns.
            final SyncManager syncManager = SyncManager.getInstance();
            syncManager.setContext(DSMMail.app);
            return syncManager.loadAttachment(attachment, mAccount, downloadTask);
        }

        public void fetchAttachment(final LocalStore.LocalAttachmentBodyPart attachment) throws MessagingException, IOException {
            // Same load without a download task and without a return value; the part walk below
            // uses this form.
            final SyncManager syncManager = SyncManager.getInstance();
            syncManager.setContext(DSMMail.app);
            syncManager.loadAttachment(attachment, mAccount);
        }

        @Override
        public Flag[] getPermanentFlags() {
            return PERMANENT_FLAGS;
        }

        @Override
        public void setFlags(final Message[] messages, final Flag[] flags, final boolean value) throws MessagingException {
            // The account's server gets a read or a delete with its next Sync of the inbox.
            final SyncManager syncManager = SyncManager.getInstance();
            // Only value true with SEEN or DELETED creates an entry, keyed
            // "accountUuid:messageUid". Example: flags {SEEN, FLAGGED} set on two messages queue
            // two SEEN entries, while value false queues nothing.
            for (final Message message : messages) {
                for (final Flag flag : flags) {
                    if (value && (flag == Flag.SEEN || flag == Flag.DELETED)) {
                        syncManager.setUpdateMap(mAccount.getUuid() + ":" + message.getUid(), flag);
                    }
                }
            }
        }

        @Override
        public void appendMessages(final Message[] messages) throws MessagingException {
            // Does nothing; outgoing mail goes through appendEasMessages, which sendMessages
            // calls.
            return;
        }

        public void appendEasMessages(final Message[] messages) throws MessagingException, IOException {
            final SyncManager syncManager = SyncManager.getInstance();
            for (final Message message : messages) {
                // One temporary file per message in the app cache directory, deleted in the
                // finally block whether the send succeeds or fails.
                final File tmpFile = File.createTempFile("eas_", "tmp", mContext.getCacheDir());
                try {
                    final String subject = message.getSubject();
                    // When the subject equals the localized recommendation subject, the message is
                    // sent once per TO address with TO replaced by that single address. Three TO
                    // addresses give three sends through one temp file, and the message is left
                    // holding only the last address.
                    if (DSMMail.app.getString(R.string.recommend_to_friends_subject).equals(subject)) {
                        // Recommendation mails are sent separately to each recipient
                        Address[] addresses = message.getRecipients(Message.RecipientType.TO);
                        for (Address address : addresses) {
                            message.setRecipient(Message.RecipientType.TO, address);
                            syncManager.sendMessage(this, tmpFile, message);
                        }
                        continue;
                    } else {
                        syncManager.sendMessage(this, tmpFile, message);
                    }
                } catch (Exception e) {
                    // Any failure is wrapped and stops the remaining messages from being sent; the
                    // temp file is still deleted.
                    throw new MessagingException("Unable to append", e);
                } finally {
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                }
            }
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public String getUidFromMessageId(final Message message) throws MessagingException {
            Log.e("AicoMail", "EasStore Unimplemented method getUidFromMessageId in WebDavStore.EasFolder could lead to duplicate messages "
                    + " being uploaded to the Sent folder");
            // Always returns null, so callers get no server uid for a message id.
            return null;
        }

        @Override
        public void setFlags(final Flag[] flags, final boolean value) throws MessagingException {
            // Only logs; no flags change and nothing is queued.
            Log.e("AicoMail", "EasStore Unimplemented method setFlags(Flag[], boolean) breaks markAllMessagesAsRead and EmptyTrash");
        }

        public List<Message> getMessageList() {
            return mMessageList;
        }

        public void setMessageList(final List<Message> messageList) {
            this.mMessageList = messageList;
        }

    }

    /**
     * Does nothing unless Eas.USER_LOG is set. One argument is logged as it is, and several are
     * joined with no separator, so ("sync ", "done") logs "EasStore sync done". The line also goes
     * to the file log when Eas.FILE_LOG is set.
     */
    public void userLog(final String... strings) {
        if (Eas.USER_LOG) {
            String str = null;
            if (strings.length == 1) {
                str = strings[0];
            } else {
                final StringBuilder sb = new StringBuilder(64);
                for (String string : strings) {
                    sb.append(string);
                }
                str = sb.toString();

            }
            Log.e("AicoMail", TAG + str);
            if (Eas.FILE_LOG) {
                FileLogger.log(TAG, str);
            }
        }
    }

    /**
     * Appends the code to the text, so ("status ", 200) logs "status 200".
     */
    public void userLog(final String string, final int code) {
        if (Eas.USER_LOG) {
            userLog(string + code);
        }
    }

    /**
     * Unlike userLog, this logs regardless of Eas.USER_LOG, and writes to the file log too when
     * Eas.FILE_LOG is set.
     */
    public void errorLog(final String str) {
        Log.e("AicoMail", TAG + str);

        if (Eas.FILE_LOG) {
            FileLogger.log(TAG, str);
        }
    }

    /**
     * HTTP client that can ask for gzip responses and unwrap them on read.
     */
    public static class WebDavHttpClient extends DefaultHttpClient {

        /**
         * Executes the request after adding a header that accepts gzipped response data.
         */
        public HttpResponse executeOverride(final HttpUriRequest request, final HttpContext context) throws IOException {
            // The Accept-Encoding header must be added before execute, or the server has no reason
            // to compress the response.
            modifyRequestToAcceptGzipResponse(request);
            return super.execute(request, context);
        }

        /**
         * Adds an Accept-Encoding header asking the server for gzipped data.
         */
        public static void modifyRequestToAcceptGzipResponse(final HttpRequest request) {
            Log.i("AicoMail", "EasStore Requesting gzipped data");
            request.addHeader("Accept-Encoding", "gzip");
        }

        /**
         * Returns the raw stream when there is no content, no Content-Encoding header or no header
         * value; a null content stream comes back as null. Any encoding value containing "gzip"
         * wraps the stream in a GZIPInputStream.
         */
        public static InputStream getUngzippedContent(final HttpEntity entity) throws IOException {
            InputStream responseStream = entity.getContent();
            if (responseStream == null)
                return responseStream;
            final Header header = entity.getContentEncoding();
            if (header == null)
                return responseStream;
            final String contentEncoding = header.getValue();
            if (contentEncoding == null)
                return responseStream;
            if (contentEncoding.contains("gzip")) {
                Log.i("AicoMail", "EasStore Response is gzipped");
                responseStream = new GZIPInputStream(responseStream);
            }
            return responseStream;
        }

    }

    /**
     * SAX handler that keeps a stack of open element local names. Text goes into the DataSet under
     * the innermost open tag, and each closing "response" element turns the collected values into
     * one record.
     */
    public class WebDavHandler extends DefaultHandler {
        private DataSet mDataSet = new DataSet();
        private Stack<String> mOpenTags = new Stack<String>();

        public DataSet getDataSet() {
            return mDataSet;
        }

        public WebDavHandler() {
        }

        @Override
        public void startDocument() throws SAXException {
            // A new DataSet at each document start keeps records from an earlier parse out of this
            // one.
            mDataSet = new DataSet();
        }

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void startElement(final String namespaceURI, final String localName, final String qName,
                final Attributes atts) throws SAXException {
            // Pushed here and popped in endElement, so the top of the stack is always the element
            // whose text is being read.
            mOpenTags.push(localName);
        }

        @Override
        public void endElement(final String namespaceURI, final String localName, final String qName) {
            mOpenTags.pop();
            if (localName.equals("response")) {
                mDataSet.finish();
            }
        }

        @Override
        public void characters(final char chars[], final int start, final int length) {
            final String value = new String(chars, start, length);
            // Text can arrive in several chunks for one element; DataSet concatenates them. peek
            // needs an open element, because peek on an empty Stack throws.
            mDataSet.addValue(value, mOpenTags.peek());
        }
    }

    /**
     * Records from a parsed response, keyed by the uid text. Each record maps tag names to their
     * text, for example {"href": "...", "read": "1"}.
     */
    public class DataSet {
        private HashMap<String, HashMap<String, String>> mData = new HashMap<String, HashMap<String, String>>();
        private StringBuilder mUid = new StringBuilder();
        private HashMap<String, String> mTempData = new HashMap<String, String>();

        public void addValue(final String value, final String tagname) {
            // uid text is gathered separately so finish can use it as the record key; it is also
            // kept in the record under "uid".
            if (tagname.equals("uid")) {
                mUid.append(value);
            }
            // Chunks for the same tag are joined, so "ab" followed by "cd" for "href" stores
            // "abcd".
            if (mTempData.containsKey(tagname)) {
                mTempData.put(tagname, mTempData.get(tagname) + value);
            } else {
                mTempData.put(tagname, value);
            }
        }

        public void finish() {
            final String uid = mUid.toString();
            // A record is kept only when it has a non-empty uid; a later record with the same uid
            // replaces the earlier one. Both buffers are then reset for the next response.
            if (!uid.equals("") && mTempData != null) {
                mData.put(uid, mTempData);
            }
            mUid = new StringBuilder();
            mTempData = new HashMap<String, String>();
        }

        public HashMap<String, String> getSpecialFolderToUrl() {
            // Returns the value map of the first record in HashMap iteration order, or an empty
            // map when there are no records.
            for (final HashMap<String, String> value : mData.values()) {
                return value;
            }
            return new HashMap<String, String>();
        }

        public HashMap<String, String> getUidToUrl() {
            final HashMap<String, String> uidToUrl = new HashMap<String, String>();
            for (final String Uid : mData.keySet()) {
                // Records whose href is missing or empty are left out of the result.
                final String url = mData.get(Uid).get("href");
                if (url != null && !url.equals("")) {
                    uidToUrl.put(Uid, url);
                }
            }
            return uidToUrl;
        }

        public HashMap<String, Boolean> getUidToRead() {
            final HashMap<String, Boolean> uidToRead = new HashMap<String, Boolean>();
            for (final String Uid : mData.keySet()) {
                final String readstatus = mData.get(Uid).get("read");
                if (readstatus != null && !readstatus.equals("")) {
                    // "0" means unread and any other non-empty value means read; a missing or
                    // empty "read" tag also counts as unread. Example: "1" gives true.
                    final Boolean read = !readstatus.equals("0");
                    uidToRead.put(Uid, read);
                } else {
                    uidToRead.put(Uid, false);
                }
            }
            return uidToRead;
        }

        public String[] getHrefs() {
            final ArrayList<String> hrefs = new ArrayList<String>();
            for (final String Uid : mData.keySet()) {
                // Unlike getUidToUrl, records without an href add null to the array.
                final String href = mData.get(Uid).get("href");
                hrefs.add(href);
            }
            return hrefs.toArray(EMPTY_STRING_ARRAY);
        }

        public String[] getUids() {
            final ArrayList<String> uids = new ArrayList<String>();
            for (final String Uid : mData.keySet()) {
                uids.add(Uid);
            }
            return uids.toArray(EMPTY_STRING_ARRAY);
        }

        /**
         * When several records have a visiblecount, the last one in HashMap iteration order wins.
         * A non-numeric value throws NumberFormatException.
         */
        public int getMessageCount() {
            int messageCount = 0;
            for (final String Uid : mData.keySet()) {
                final String messageCountString = mData.get(Uid).get("visiblecount");
                if (messageCountString != null && !messageCountString.equals("")) {
                    messageCount = Integer.parseInt(messageCountString);
                }
            }
            return messageCount;
        }

    }

    /**
     * Holder for one message's read state, uid and headers. The uid starts as "" and setUid
     * ignores null, so getUid never returns null.
     */
    public static class ParsedMessageEnvelope {
        private boolean mReadStatus = false;
        private String mUid = "";
        private HashMap<String, String> mMessageHeaders = new HashMap<String, String>();
        private ArrayList<String> mHeaders = new ArrayList<String>();

        public HashMap<String, String> getMessageHeaders() {
            return mMessageHeaders;
        }

        public String[] getHeaderList() {
            return mHeaders.toArray(EMPTY_STRING_ARRAY);
        }

        public void setReadStatus(final boolean status) {
            mReadStatus = status;
        }

        public boolean getReadStatus() {
            return mReadStatus;
        }

        public void setUid(final String uid) {
            if (uid != null) {
                mUid = uid;
            }
        }

        public String getUid() {
            return mUid;
        }
    }

    /**
     * Request with a body whose HTTP method name defaults to POST and can be changed by setMethod;
     * a null name is ignored.
     */
    public class HttpGeneric extends HttpEntityEnclosingRequestBase {
        public String methodName = "POST";

        public HttpGeneric() {
        }

        public HttpGeneric(final String uri) {

            if (DSMMail.DEBUG) {
                Log.v("AicoMail", "EasStore Starting uri = '" + uri + "'");
            }
            final String[] urlParts = uri.split("/");
            final int length = urlParts.length;
            String end = urlParts[length - 1];
            String url = "";
            if (length > 3) {
                // Re-encode the last path segment, using %20 for spaces
                try {
                    // Decoding first means a segment that is already encoded is not encoded twice:
                    // "a%20b" decodes to "a b" and comes back as "a%20b". A failure is logged and
                    // the segment is kept as far as it got.
                    end = URLDecoder.decode(end, "UTF-8");
                    end = URLEncoder.encode(end, "UTF-8");
                    end = end.replaceAll("\\+", "%20");
                } catch (final UnsupportedEncodingException uee) {
                    Log.e("AicoMail", "EasStore UnsupportedEncodingException caught in HttpGeneric(String uri): " + uee + "\nTrace: "
                            + processException(uee));
                } catch (final IllegalArgumentException iae) {
                    Log.e("AicoMail", "EasStore IllegalArgumentException caught in HttpGeneric(String uri): " + iae + "\nTrace: "
                            + processException(iae));
                }
            }
            // Part 0 starts the string and each later part adds "/" plus the part, so the empty
            // part after "http:" restores the "//".
            for (int i = 0; i < length - 1; i++) {
                if (i != 0) {
                    url += "/" + urlParts[i];
                } else {
                    url = urlParts[i];
                }
            }
            if (DSMMail.DEBUG) {
                Log.v("AicoMail", "EasStore url = '" + url + "' length = " + url.length() + ", end = '" + end + "' length = " + end.length());
            }
            url += "/" + end;
            Log.i("AicoMail", "EasStore url = " + url);
            // URI.create throws IllegalArgumentException if the rebuilt string is still not a
            // valid URI.
            this.setURI(URI.create(url));

        }

        public HttpGeneric(final URI uri) {
            // Uses the URI as given, with no re-encoding.
            this.setURI(uri);
        }

        @Override
        public String getMethod() {
            return methodName;
        }

        public void setMethod(final String method) {
            if (method != null) {
                methodName = method;
            }
        }
    }

    /**
     * Walks the part tree, loads every local attachment from the remote folder and collects it
     * into the given list.
     */
    private void getLocalAttachmentBodyPart(final Part part, final int depth, final String name,
            final List<LocalStore.LocalAttachmentBodyPart> attachments) throws MessagingException, IOException {
        // Multipart bodies are walked one level deeper for each child. Leaves that are local
        // attachment parts are loaded through the remote store's folder of the given name, which
        // must be an EasFolder for the cast to succeed.
        if (part.getBody() instanceof Multipart) {
            final Multipart mp = (Multipart) part.getBody();
            for (int i = 0; i < mp.getCount(); i++) {
                getLocalAttachmentBodyPart(mp.getBodyPart(i), depth + 1, name, attachments);
            }
        } else {
            if (part instanceof LocalStore.LocalAttachmentBodyPart) {
                LocalStore.LocalAttachmentBodyPart lAttachmentPart = (LocalStore.LocalAttachmentBodyPart) part;
                Store store = mAccount.getRemoteStore();
                Folder folder = store.getFolder(name);
                ((EasFolder) folder).fetchAttachment((LocalStore.LocalAttachmentBodyPart) part);
                attachments.add(lAttachmentPart);
            }
        }
    }

    /**
     * The null check lets fetch's finally block run even when getting the local folder threw
     * before it was assigned.
     */
    private void closeFolder(final Folder f) {
        if (f != null) {
            f.close();
        }
    }

}
