/*
 * Keeps an account's mail on the device: a folder is a row of the folders table, a message is a
 * row of messages holding its non-Content headers, flags, plain and HTML text and a preview, and
 * each attachment is a row of attachments plus, once its content is present, a file named by the
 * row id in a directory beside the database. appendMessages splits a message into viewable text
 * and attachments with MimeUtility.collectParts and writes them in one transaction, replacing a
 * stored message of the same uid. Reading goes the other way: loadMessages builds LocalMessage
 * objects from rows with headers only, and loadBody, run by fetch with BODY, rebuilds a mixed
 * multipart of the text and LocalAttachmentBodyPart parts. An attachment left on the server has a
 * row whose store_data holds its section and no file until updateMessage saves the downloaded body
 * and, once every file exists, sets X_DOWNLOADED_FULL. Folder operations first call open, which
 * finds or adds the folder's row.
 */
package com.huawei.dsm.mail.mail.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.controller.MessageRetrievalListener;
import com.huawei.dsm.mail.mail.Address;
import com.huawei.dsm.mail.mail.Body;
import com.huawei.dsm.mail.mail.FetchProfile;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Folder;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.Part;
import com.huawei.dsm.mail.mail.Store;
import com.huawei.dsm.mail.mail.internet.BinaryTempFileBody;
import com.huawei.dsm.mail.mail.internet.MimeBodyPart;
import com.huawei.dsm.mail.mail.internet.MimeMessage;
import com.huawei.dsm.mail.mail.internet.MimeMultipart;
import com.huawei.dsm.mail.mail.internet.MimeUtility;
import com.huawei.dsm.mail.mail.internet.TextBody;

import jakarta.mail.internet.ParameterList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * The mail of an account kept on the device: its folders and messages in an SQLite database
 * (&lt;uuid&gt;.db), the content of downloaded attachments in files beside it (&lt;uuid&gt;.db_att).
 * A message is stored as its headers, its text and HTML content and its attachments; an
 * attachment left on the server has no file until it is downloaded.
 */
public class LocalStore extends Store {

    /**
     * Maximum characters kept in the preview column after white space is collapsed; longer text is
     * cut at exactly this count, not at a word boundary.
     */
    private static final int PREVIEW_LENGTH = 100;

    /** The columns a search may look in. */
    private static final List<String> SEARCH_COLUMNS = Arrays.asList("subject", "sender_list",
            "text_content");

    /**
     * Opened in the constructor and shared by every LocalFolder and LocalMessage of this store
     * through the outer instance.
     */
    private final SQLiteDatabase mDb;

    /**
     * Directory named after the database file plus _att; each attachment's content file inside it
     * is named by the attachment row id.
     */
    private final File mAttachmentDir;

    public LocalStore(Account account) {
        super(account);
        // For an account with uuid u the database is u.db in the app's database directory, and the
        // attachments go to u.db_att beside it.
        File file = mContext.getDatabasePath(account.getUuid() + ".db");
        // Creates the database directory first so that opening the file can succeed on a first
        // run.
        file.getParentFile().mkdirs();
        mDb = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A fresh SQLite file has user version 0: the tables are created only then, and version 1
        // marks them as present, so an existing database is opened as it is.
        if (mDb.getVersion() == 0) {
            mDb.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
            // uid is the server's id within a folder, flags a comma-joined list of Flag names,
            // headers the header lines other than Content-*, and date epoch milliseconds.
            mDb.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, folder_id INTEGER, uid TEXT,"
                    + " subject TEXT, sender_list TEXT, date INTEGER, flags TEXT, headers TEXT,"
                    + " text_content TEXT, html_content TEXT, preview TEXT, attachment_count INTEGER)");
            // store_data holds the section of an attachment left on the server, null when its
            // content came with the message; size is the decoded byte count, 0 when unknown.
            mDb.execSQL("CREATE TABLE attachments (id INTEGER PRIMARY KEY, message_id INTEGER,"
                    + " name TEXT, mime_type TEXT, store_data TEXT, size INTEGER)");
            mDb.setVersion(1);
        }
        mAttachmentDir = new File(file.getPath() + "_att");
        mAttachmentDir.mkdirs();
    }

    @Override
    public LocalFolder getFolder(String name) {
        // Only creates the object; the folder's row is looked up or added on its first open.
        return new LocalFolder(name);
    }

    @Override
    public List<LocalFolder> getPersonalNamespaces(boolean forceListAll) {
        ArrayList<LocalFolder> folders = new ArrayList<LocalFolder>();
        // Lists the folders that have a row, that is, those opened at least once, sorted by name.
        Cursor cursor = mDb.rawQuery("SELECT name FROM folders ORDER BY name", null);
        try {
            while (cursor.moveToNext()) {
                folders.add(new LocalFolder(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return folders;
    }

    /**
     * Adds an Exchange account's own local folder, where its mail is kept.
     */
    public void createDefaultEasFolder(LocalFolder folder) {
        // Opening adds the folder's row when the name is new; the row holds only the name.
        folder.open(Folder.OpenMode.READ_WRITE);
    }

    /**
     * The file that holds the content of an attachment once it is downloaded.
     */
    public File getAttachmentFile(long attachmentId) {
        // The path is the same whether or not the file exists; callers test exists() to tell a
        // downloaded attachment from one still on the server.
        return new File(mAttachmentDir, Long.toString(attachmentId));
    }

    /**
     * The id of a folder, which is added when it is new.
     */
    private synchronized long getFolderId(String name) {
        // Synchronized on the store so the lookup and the insert below act as one step for
        // concurrent opens; otherwise two callers could both miss the row and the second insert
        // would clash with the UNIQUE name.
        Cursor cursor = mDb.rawQuery("SELECT id FROM folders WHERE name = ?", new String[] { name });
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        // insert returns the new row id, which becomes the folder id.
        return mDb.insert("folders", null, values);
    }

    /**
     * Writes the body of an attachment part to the attachment's file; the part then reads it from
     * there.
     */
    private void saveAttachment(long attachmentId, Part part) throws MessagingException {
        // Both callers pass only parts whose body is not null; the body is read to its end and
        // copied.
        Body body = part.getBody();
        File file = getAttachmentFile(attachmentId);
        try {
            InputStream in = body.getInputStream();
            // Overwrites any earlier file for the same attachment id.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1, so at most one chunk is held in
                // memory.
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // A partial file is removed so that a failed copy does not leave a file that
            // getAttachmentFile(...).exists() would count as downloaded.
            file.delete();
            throw new MessagingException("Unable to store attachment", e);
        }
        // A temporary body's file is no longer needed once its bytes are in the attachment file.
        if (body instanceof BinaryTempFileBody) {
            ((BinaryTempFileBody) body).getFile().delete();
        }
        // The part now reads from the stored file, which is also how updateMessage recognises an
        // attachment already saved.
        part.setBody(new LocalAttachmentBody(file));
    }

    /**
     * Joins several text parts of one kind with CRLF; the first is taken as it is, e.g. null then
     * "a" gives "a", then "b" gives "a\r\nb".
     */
    private static String append(String text, String more) {
        return text == null ? more : text + "\r\n" + more;
    }

    /**
     * The start of the text, for lists: tags and runs of white space taken out.
     */
    private static String preview(String text, String html) {
        // Plain text is used when present; otherwise HTML with each tag replaced by a space; with
        // neither the preview is empty.
        String preview = text != null ? text : html != null ? html.replaceAll("<[^>]*>", " ") : "";
        // E.g. "  Hello\n\n world " becomes "Hello world"; then at most the first 100 characters
        // are kept.
        preview = preview.replaceAll("\\s+", " ").trim();
        return preview.length() > PREVIEW_LENGTH ? preview.substring(0, PREVIEW_LENGTH) : preview;
    }

    /**
     * A folder by name; its row id is looked up on the first open and cached for later queries.
     */
    public class LocalFolder extends Folder {

        private final String mName;

        /**
         * -1 until open has run; after that the folders row id, used as folder_id by loadMessages
         * and appendMessages.
         */
        private long mFolderId = -1;

        /** Exchange: the folder's id on the server, its kind and its check interval (-2 push). */
        private String mServerId;

        private int mType;

        private int mSyncInterval;

        public LocalFolder(String name) {
            super(LocalStore.this.mAccount);
            mName = name;
        }

        public void setServerId(String serverId) {
            mServerId = serverId;
        }

        public void setType(int type) {
            mType = type;
        }

        public void setSyncInterval(int syncInterval) {
            mSyncInterval = syncInterval;
        }

        @Override
        public long getId() {
            // Opens first so a caller gets the real row id rather than -1 even if nothing else has
            // opened the folder.
            open(OpenMode.READ_WRITE);
            return mFolderId;
        }

        /**
         * A message of this folder by uid that is not stored: a deleted one is reported by it.
         */
        public LocalMessage createMessage(String uid) {
            // The message has id -1 and no row, so setFlag on it updates no row and delete finds
            // no attachments and removes nothing; only its folder and uid carry meaning.
            return new LocalMessage(this, uid);
        }

        /**
         * Stores the downloaded bodies of an Exchange message's attachments.
         */
        public void updateEASAttachment(LocalMessage message, List<LocalAttachmentBodyPart> parts)
                throws MessagingException {
            // Each call saves one attachment and then rechecks the whole message, so
            // X_DOWNLOADED_FULL is set once the last missing file has arrived.
            for (LocalAttachmentBodyPart part : parts) {
                updateMessage(message, part.getAttachmentId(), true);
            }
        }

        /**
         * Finds the folder in the database, adding it when it is new. Every other call opens the
         * folder too.
         */
        @Override
        public void open(OpenMode mode) {
            // Runs the lookup only on the first call; later calls do nothing, whatever the mode.
            if (mFolderId == -1) {
                mFolderId = getFolderId(mName);
            }
        }

        /**
         * Nothing to release: the database stays open with the store.
         */
        @Override
        public void close() {
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public LocalMessage getMessage(String uid) throws MessagingException {
            // The schema does not make uid unique, but appendMessages replaces a message of the
            // same uid; if several rows match, the newest is taken.
            LocalMessage[] messages = loadMessages("uid = ?", uid);
            return messages.length == 0 ? null : messages[0];
        }

        @Override
        public LocalMessage[] getMessages(MessageRetrievalListener listener)
                throws MessagingException {
            // All messages of the folder, newest first; the listener is not called.
            return loadMessages(null);
        }

        /**
         * The messages whose subject or sender contains the text, newest first; all of them for
         * no text.
         */
        public LocalMessage[] searchMessages(String text) throws MessagingException {
            return searchMessages(text, null);
        }

        /**
         * The messages whose fields (of subject, sender_list, text_content; subject and
         * sender_list for null) contain the text, newest first; all of them for no text.
         */
        public LocalMessage[] searchMessages(String text, String[] fields)
                throws MessagingException {
            // Empty or null text matches everything, the same as getMessages.
            if (TextUtils.isEmpty(text)) {
                return getMessages(null);
            }
            List<String> columns = new ArrayList<String>();
            // Fields outside SEARCH_COLUMNS are dropped, so only those three names reach the SQL
            // text; the search text itself goes in as a bound argument.
            for (String field : fields != null ? fields : new String[] { "subject", "sender_list" }) {
                if (SEARCH_COLUMNS.contains(field)) {
                    columns.add(field + " LIKE ?");
                }
            }
            // If no field was allowed there is nothing to search, so the result is empty rather
            // than all messages.
            if (columns.isEmpty()) {
                return new LocalMessage[0];
            }
            String[] likes = new String[columns.size()];
            // Each column gets the same pattern, e.g. "bob" over subject and sender_list gives
            // "subject LIKE ? OR sender_list LIKE ?" with "%bob%" twice; % or _ in the text act as
            // LIKE wildcards.
            Arrays.fill(likes, "%" + text + "%");
            return loadMessages("(" + TextUtils.join(" OR ", columns) + ")", likes);
        }

        /**
         * where is a SQL fragment joined with AND after the folder filter, its ? placeholders
         * filled from args in order.
         */
        private LocalMessage[] loadMessages(String where, String... args)
                throws MessagingException {
            open(OpenMode.READ_WRITE);
            // The folder id takes the first placeholder, so args shift by one: for getMessage the
            // array is [folderId, uid].
            String[] selectionArgs = new String[args.length + 1];
            selectionArgs[0] = Long.toString(mFolderId);
            System.arraycopy(args, 0, selectionArgs, 1, args.length);
            Cursor cursor = mDb.rawQuery("SELECT id, uid, flags, headers, date, preview,"
                    + " attachment_count FROM messages WHERE folder_id = ?"
                    + (where == null ? "" : " AND " + where) + " ORDER BY date DESC", selectionArgs);
            try {
                // The array is sized from the cursor's row count and filled in row order, newest
                // first.
                LocalMessage[] messages = new LocalMessage[cursor.getCount()];
                for (int i = 0; cursor.moveToNext(); i++) {
                    messages[i] = new LocalMessage(this, cursor);
                }
                return messages;
            } finally {
                cursor.close();
            }
        }

        /**
         * The headers are there from getMessage; BODY loads the text and the attachments.
         */
        @Override
        public void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
                throws MessagingException {
            // Only BODY does any work, since the other fields come with the row; each message must
            // be a LocalMessage, as the cast requires.
            if (fp.contains(FetchProfile.Item.BODY)) {
                for (Message message : messages) {
                    ((LocalMessage) message).loadBody();
                }
            }
        }

        @Override
        public void setFlags(Message[] messages, Flag[] flags, boolean value)
                throws MessagingException {
            for (Message message : messages) {
                message.setFlags(flags, value);
            }
        }

        @Override
        public Flag[] getPermanentFlags() {
            // Every flag can be stored, since flags are kept as a list of names.
            return Flag.values();
        }

        /**
         * Stores messages with their flags, text and attachments, each in place of a stored
         * message of the same uid, whose flags it keeps.
         */
        public void appendMessages(Message[] messages) throws MessagingException {
            // Opened once so mFolderId is valid for every row written below.
            open(OpenMode.READ_WRITE);
            for (Message message : messages) {
                ArrayList<Part> viewables = new ArrayList<Part>();
                ArrayList<Part> attachments = new ArrayList<Part>();
                // Text parts go to viewables and all other leaves to attachments; nested
                // multiparts are flattened in order.
                MimeUtility.collectParts(message, viewables, attachments);
                String text = null;
                String html = null;
                for (Part part : viewables) {
                    // A viewable whose body is not a TextBody is neither stored as text nor
                    // counted as an attachment.
                    if (part.getBody() instanceof TextBody) {
                        String content = ((TextBody) part.getBody()).getText();
                        // Several HTML or plain parts are joined with append, so e.g. two
                        // text/plain parts become one text_content.
                        if (part.getContentType().toLowerCase().startsWith("text/html")) {
                            html = append(html, content);
                        } else {
                            text = append(text, content);
                        }
                    }
                }
                StringBuilder headers = new StringBuilder();
                // The message must be a MimeMessage; Content-* lines are dropped because loadBody
                // rebuilds the body as multipart/mixed and sets its own Content-Type.
                for (Enumeration<String> e = ((MimeMessage) message).getAllHeaderLines(); e
                        .hasMoreElements();) {
                    String line = e.nextElement();
                    if (!line.toLowerCase().startsWith("content-")) {
                        headers.append(line).append("\r\n");
                    }
                }
                // Looked up before the transaction; its flags are merged in and its row is
                // replaced below.
                LocalMessage old = getMessage(message.getUid());
                ArrayList<String> flags = new ArrayList<String>();
                for (Flag flag : Flag.values()) {
                    // Flags are the union of both messages, so e.g. SEEN set locally survives a
                    // refetch where the server lacks it.
                    if (message.isSet(flag) || (old != null && old.isSet(flag))) {
                        flags.add(flag.name());
                    }
                }
                Date date = message.getSentDate();
                ContentValues values = new ContentValues();
                values.put("folder_id", mFolderId);
                values.put("uid", message.getUid());
                values.put("subject", message.getSubject());
                values.put("sender_list", Address.toString(message.getFrom()));
                // With no sent date the time of storing is used, which LocalMessage.getSentDate
                // then returns.
                values.put("date", date != null ? date.getTime() : System.currentTimeMillis());
                values.put("flags", TextUtils.join(",", flags));
                values.put("headers", headers.toString());
                values.put("text_content", text);
                values.put("html_content", html);
                values.put("preview", preview(text, html));
                // Counts every non-viewable leaf, whether or not its content came with the
                // message.
                values.put("attachment_count", attachments.size());
                // The old row's removal, the new row and its attachment rows commit together; an
                // exception before setTransactionSuccessful rolls back all of these database
                // changes.
                mDb.beginTransaction();
                try {
                    if (old != null) {
                        // Deleting the old message also removes its attachment files, so earlier
                        // downloads are not carried over to the new rows.
                        old.delete(null);
                    }
                    long id = mDb.insert("messages", null, values);
                    for (Part part : attachments) {
                        String[] section = part.getHeader(MimeUtility.HEADER_SECTION);
                        ContentValues attachment = new ContentValues();
                        attachment.put("message_id", id);
                        attachment.put("name", MimeUtility.getFileName(part));
                        // The MIME type is stored without parameters and in lower case, e.g.
                        // "Application/PDF; name=a.pdf" becomes "application/pdf".
                        attachment.put("mime_type", part.getContentType().split(";")[0].trim()
                                .toLowerCase());
                        // The section header is set by MimeUtility.copyFrom only when content was
                        // left on the server.
                        attachment.put("store_data", section == null ? null : section[0]);
                        String[] size = part.getHeader(MimeUtility.HEADER_SIZE);
                        // A missing size header gives 0.
                        attachment.put("size", size == null ? 0 : Long.parseLong(size[0]));
                        // The row is inserted first because its id names the file that
                        // saveAttachment writes.
                        long attachmentId = mDb.insert("attachments", null, attachment);
                        if (part.getBody() != null) {
                            saveAttachment(attachmentId, part);
                        }
                    }
                    mDb.setTransactionSuccessful();
                } finally {
                    mDb.endTransaction();
                }
            }
        }

        /**
         * Stores the body of one attachment of a message, downloaded into the attachment's part,
         * so that the attachment is present from now on.
         *
         * @param isEas whether an Exchange server gave the body; it is stored the same way
         */
        public void updateMessage(LocalMessage message, long attachmentId, boolean isEas)
                throws MessagingException {
            // The parts come from the message's current body, so the downloaded content must
            // already be set on the matching LocalAttachmentBodyPart of that body.
            ArrayList<Part> viewables = new ArrayList<Part>();
            ArrayList<Part> attachments = new ArrayList<Part>();
            MimeUtility.collectParts(message, viewables, attachments);
            for (Part part : attachments) {
                // Only the matching part is saved, and only if it holds new content: a null body
                // is still on the server and a LocalAttachmentBody is already the stored file.
                if (part instanceof LocalAttachmentBodyPart
                        && ((LocalAttachmentBodyPart) part).getAttachmentId() == attachmentId
                        && part.getBody() != null && !(part.getBody() instanceof LocalAttachmentBody)) {
                    saveAttachment(attachmentId, part);
                }
            }
            boolean complete = true;
            // Complete when every attachment row of the message has its file; a message with no
            // attachments counts as complete.
            for (String id : getAttachmentIds(Long.toString(message.getId()))) {
                complete &= getAttachmentFile(Long.parseLong(id)).exists();
            }
            if (complete) {
                // An incomplete message keeps whatever flag it had; this method only sets it.
                message.setFlag(Flag.X_DOWNLOADED_FULL, true);
            }
        }

        /**
         * The ids of a message's attachments, in the order of its parts.
         */
        public ArrayList<String> getAttachmentIds(String localMessageId) {
            ArrayList<String> ids = new ArrayList<String>();
            // Ids are returned as strings; callers parse them back with Long.parseLong.
            Cursor cursor = mDb.rawQuery("SELECT id FROM attachments WHERE message_id = ? ORDER BY id",
                    new String[] { localMessageId });
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            return ids;
        }
    }

    /**
     * A stored message. Its headers, flags and preview come with it; its text and attachments
     * with a fetch of the BODY.
     */
    public class LocalMessage extends MimeMessage {

        /**
         * The messages row id; -1 for a message made by createMessage, which has no row.
         */
        private final long mId;

        /**
         * Epoch milliseconds from the date column; 0 for a message without a row.
         */
        private final long mDate;

        private final String mPreview;

        /**
         * Taken from the row, so hasAttachments answers without loading the body.
         */
        private final int mAttachmentCount;

        LocalMessage(LocalFolder folder, String uid) {
            mFolder = folder;
            mUid = uid;
            mId = -1;
            mDate = 0;
            mPreview = null;
            mAttachmentCount = 0;
        }

        LocalMessage(LocalFolder folder, Cursor cursor) throws MessagingException {
            mFolder = folder;
            mId = cursor.getLong(0);
            mUid = cursor.getString(1);
            // An empty column splits into a single empty item, which the length test skips.
            for (String flag : cursor.getString(2).split(",")) {
                if (flag.length() > 0) {
                    mFlags.add(Flag.valueOf(flag));
                }
            }
            try {
                // The stored header lines are parsed back into the header list, so headers can be
                // read without the body.
                mHeaders.load(new ByteArrayInputStream(cursor.getString(3).getBytes(
                        StandardCharsets.UTF_8)));
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException("Unable to read headers", e);
            }
            mDate = cursor.getLong(4);
            mPreview = cursor.getString(5);
            mAttachmentCount = cursor.getInt(6);
        }

        public long getId() {
            return mId;
        }

        public String getPreview() {
            return mPreview;
        }

        public boolean hasAttachments() {
            return mAttachmentCount > 0;
        }

        /**
         * The Date header, or when the message was stored if it has none.
         */
        @Override
        public Date getSentDate() {
            // A message from createMessage has 0 here, which gives the epoch.
            return new Date(mDate);
        }

        @Override
        public void setFlag(Flag flag, boolean set) throws MessagingException {
            // The in-memory set is updated first, then the whole set is written back as a comma
            // list to this message's row; a message with id -1 updates no row.
            super.setFlag(flag, set);
            ArrayList<String> flags = new ArrayList<String>();
            for (Flag f : mFlags) {
                flags.add(f.name());
            }
            ContentValues values = new ContentValues();
            values.put("flags", TextUtils.join(",", flags));
            mDb.update("messages", values, "id = ?", new String[] { Long.toString(mId) });
        }

        /**
         * Removes the message and its attachment files from the store.
         */
        @Override
        public void delete(String trashFolderName) {
            // Files go first, while the attachment rows that name them still exist; the rows are
            // deleted after.
            for (String id : ((LocalFolder) mFolder).getAttachmentIds(Long.toString(mId))) {
                getAttachmentFile(Long.parseLong(id)).delete();
            }
            String[] args = new String[] { Long.toString(mId) };
            mDb.delete("attachments", "message_id = ?", args);
            mDb.delete("messages", "id = ?", args);
        }

        /**
         * Builds the body: a mixed multipart of the text (plain and HTML as alternatives) and the
         * attachments.
         */
        void loadBody() {
            // Reads the text columns and the attachment rows on each call, replacing any body
            // built before.
            String[] args = new String[] { Long.toString(mId) };
            MimeMultipart mixed = new MimeMultipart("mixed");
            Cursor cursor = mDb.rawQuery("SELECT text_content, html_content FROM messages WHERE id = ?",
                    args);
            try {
                if (cursor.moveToFirst()) {
                    String text = cursor.getString(0);
                    String html = cursor.getString(1);
                    MimeBodyPart textPart = text == null ? null : new MimeBodyPart(new TextBody(
                            text), "text/plain; charset=utf-8");
                    MimeBodyPart htmlPart = html == null ? null : new MimeBodyPart(new TextBody(
                            html), "text/html; charset=utf-8");
                    // With both kinds, text comes before HTML inside multipart/alternative; one
                    // kind is added alone; with none, no text part is added.
                    if (textPart != null && htmlPart != null) {
                        MimeMultipart alternative = new MimeMultipart("alternative");
                        alternative.addBodyPart(textPart);
                        alternative.addBodyPart(htmlPart);
                        mixed.addBodyPart(new MimeBodyPart(alternative, "multipart/alternative"));
                    } else if (textPart != null || htmlPart != null) {
                        mixed.addBodyPart(textPart != null ? textPart : htmlPart);
                    }
                }
            } finally {
                cursor.close();
            }
            cursor = mDb.rawQuery("SELECT id, name, mime_type, store_data, size FROM attachments"
                    + " WHERE message_id = ? ORDER BY id", args);
            try {
                while (cursor.moveToNext()) {
                    // A missing file means the content is still on the server: the part gets a
                    // null body and keeps store_data as its section to be fetched by.
                    File file = getAttachmentFile(cursor.getLong(0));
                    mixed.addBodyPart(new LocalAttachmentBodyPart(file.exists() ? new LocalAttachmentBody(
                            file) : null, cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getLong(4)));
                }
            } finally {
                cursor.close();
            }
            setBody(mixed);
            // Set to match the rebuilt body, since the stored headers have no Content-* lines.
            setHeader("Content-Type", "multipart/mixed");
        }
    }

    /**
     * An attachment of a stored message; its body is null while the content is on the server.
     */
    public static class LocalAttachmentBodyPart extends MimeBodyPart {

        /**
         * Row id in the attachments table; it also names the content file.
         */
        private final long mAttachmentId;

        private final long mSize;

        LocalAttachmentBodyPart(Body body, long attachmentId, String name, String mimeType,
                String storeData, long size) {
            // The name becomes a name parameter of the type and a filename parameter of the
            // disposition, e.g. "application/pdf; name=a.pdf" and "attachment; filename=a.pdf"; a
            // null name adds no parameter.
            super(body, mimeType + parameter("name", name));
            setHeader("Content-Disposition", "attachment" + parameter("filename", name));
            // The section is set only for content left on the server, where
            // ImapFolder.fetchAttachment reads it to find the part.
            if (storeData != null) {
                setHeader(MimeUtility.HEADER_SECTION, storeData);
            }
            // Kept as a header too, so appending this message again stores the same size.
            setHeader(MimeUtility.HEADER_SIZE, Long.toString(size));
            mAttachmentId = attachmentId;
            mSize = size;
        }

        /**
         * The size of the attachment's content in bytes.
         */
        public long getSize() {
            return mSize;
        }

        private static String parameter(String key, String value) {
            ParameterList list = new ParameterList();
            // A null value leaves the list empty, so nothing is appended.
            if (value != null) {
                list.set(key, value, "UTF-8");
            }
            return list.toString();
        }

        /**
         * The key of the attachment in the store and in AttachmentProvider's URIs.
         */
        public long getAttachmentId() {
            return mAttachmentId;
        }
    }

    /**
     * The content of a downloaded attachment, in its file.
     */
    static class LocalAttachmentBody implements Body {

        private final File mFile;

        LocalAttachmentBody(File file) {
            mFile = file;
        }

        @Override
        public InputStream getInputStream() throws MessagingException {
            try {
                // Each call opens a new stream on the file; the caller closes it.
                return new FileInputStream(mFile);
            } catch (FileNotFoundException e) {
                // The file can be gone if the message was deleted or replaced after this body was
                // built.
                throw new MessagingException("Attachment file missing", e);
            }
        }
    }
}
