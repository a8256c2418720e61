/*
 * Runs each ActiveSync command as an HTTP request, using server settings that the constructors
 * take from the account's store URI or that validateAccount is given directly. runAccountMailbox
 * saves the inbox's server id and the folder sync key as per-account state; sync and runPingLoop
 * read that id and throw when it is missing. sync builds a WBXML Sync request, posts it through
 * post, sendHttpClientPost and execute, and hands the Commands of the parsed answer to an adapter.
 * runPingLoop blocks on Ping and asks SyncManager to sync the local folder when the server reports
 * changes. The request in flight is kept in mPendingRequest so that stop and reset, called from
 * another thread, can abort it.
 */
package com.huawei.dsm.mail.exchange;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.download.DownloadTask;
import com.huawei.dsm.mail.download.util.TaskInputStream;
import com.huawei.dsm.mail.exchange.adapter.AbstractSyncAdapter;
import com.huawei.dsm.mail.exchange.adapter.Tags;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Folder;
import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.internet.BinaryTempFileBody;
import com.huawei.dsm.mail.mail.internet.MimeUtility;
import com.huawei.dsm.mail.mail.store.LocalStore;
import com.huawei.dsm.mail.util.FusionCode;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.kxml2.wap.WbxmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks ActiveSync (protocol 12.0) with an account's Exchange server: each command is a POST to
 * http[s]://host/Microsoft-Server-ActiveSync?Cmd=..&User=..&DeviceId=..&DeviceType=.. with Basic
 * authentication and a WBXML body. It checks the settings (OPTIONS), lists the folders
 * (FolderSync), brings the inbox in line (Sync), fetches attachments (GetAttachment) and waits
 * for new mail (Ping). Requests go through the app's HTTP proxy when one is set.
 */
public class EasSyncService extends AbstractSyncService {

    private static final String TAG = "EasSyncService";

    /**
     * Socket read timeout in milliseconds for ordinary commands; Ping passes a longer one of its
     * own.
     */
    private static final int COMMAND_TIMEOUT = 30 * 1000;

    /**
     * Milliseconds allowed to open a connection, the same for every request.
     */
    private static final int CONNECTION_TIMEOUT = 20 * 1000;

    /** Seconds the server may hold a Ping before answering that nothing changed. */
    private static final int PING_HEARTBEAT = 480;

    /** The name of the Exchange account's own folder when it was created (EasStore). */
    private static final String ACCOUNT_MAILBOX = "__eas";

    /**
     * Changes counted by the adapter when a sync call ends: messages added, changed and deleted.
     * It is left as it was when sync throws.
     */
    public int mChangeCount;

    /**
     * Server settings, filled by the store URI constructor or by validateAccount; they stay null
     * when the URI cannot be parsed.
     */
    private String mHost;

    private String mUserName;

    private String mPassword;

    private boolean mSsl;

    /**
     * Matters only with mSsl set, where it makes baseUri use the httpts scheme instead of https.
     */
    private boolean mTrustSsl;

    /**
     * The request that execute is running, or null; volatile because stop and reset read it from
     * another thread to abort a blocked call.
     */
    private volatile HttpRequestBase mPendingRequest;

    /** Only for validateAccount, which is given the settings. */
    public EasSyncService() {
        // With no context the base class falls back to DSMMail.app, and the account stays null, so
        // nothing that reads state or the account can run on this instance.
        super(null, null);
    }

    public EasSyncService(Context context, Folder folder) {
        this(context, folder.getAccount());
    }

    /**
     * The settings come from the account's store URI, eas[+ssl][+trustallcerts]://user:pass@host.
     */
    public EasSyncService(Context context, Account account) {
        super(context, account);
        try {
            URI uri = new URI(account.getStoreUri());
            mHost = uri.getHost();
            // Raw user info keeps the percent escapes, so an encoded colon inside the password
            // does not split it. Example: 'u%40d:p%3Ax' gives user 'u@d' and password 'p:x'.
            String[] userInfo = uri.getRawUserInfo().split(":");
            mUserName = URLDecoder.decode(userInfo[0], "UTF-8");
            // With no colon in the user info the password is empty.
            mPassword = userInfo.length > 1 ? URLDecoder.decode(userInfo[1], "UTF-8") : "";
            // The flags are substrings of the scheme, so 'eas+ssl+trustallcerts' sets both and a
            // plain 'eas' sets neither.
            mSsl = uri.getScheme().contains("+ssl");
            mTrustSsl = uri.getScheme().contains("+trustallcerts");
        } catch (URISyntaxException e) {
            Log.e("AicoMail", TAG + " bad store URI", e);
        } catch (IOException e) {
            // The UnsupportedEncodingException of URLDecoder is the IOException caught here;
            // either failure is only logged, and the settings stay unset.
            Log.e("AicoMail", TAG + " bad store URI", e);
        }
    }

    /**
     * Checks the settings with the server: the password is taken and the protocol offered.
     */
    public void validateAccount(String host, String userName, String password, boolean ssl,
            boolean trustCertificates) throws MessagingException {
        // Overwrites this instance's settings, so any later command goes to the server that was
        // checked.
        mHost = host;
        mUserName = userName;
        mPassword = password;
        mSsl = ssl;
        mTrustSsl = trustCertificates;
        // OPTIONS goes to the bare endpoint, with no Cmd or User parameters, but still carries the
        // Basic credentials.
        HttpOptions options = new HttpOptions(baseUri());
        setHeaders(options);
        try {
            HttpResponse resp = execute(options, COMMAND_TIMEOUT);
            // The body is drained before the status is checked, so the pooled connection is freed
            // on every path.
            consume(resp);
            int code = resp.getStatusLine().getStatusCode();
            SyncManager.log("Validation (OPTIONS) response: " + code);
            // 401 gets its own message, so a bad password can be told apart from any other
            // refusal.
            if (code == HttpStatus.SC_UNAUTHORIZED) {
                throw new MessagingException("Authentication failed");
            } else if (code != HttpStatus.SC_OK) {
                throw new MessagingException("Validation failed: " + code);
            }
            Header versions = resp.getFirstHeader("MS-ASProtocolVersions");
            // A substring test of the version list; a missing header fails the same way as a list
            // without 12.0.
            if (versions == null || !versions.getValue().contains(Eas.PROTOCOL_VERSION)) {
                throw new MessagingException("Protocol version " + Eas.PROTOCOL_VERSION
                        + " not offered");
            }
        } catch (IOException e) {
            // Network failures, timeouts included, surface as MessagingException naming the host.
            throw new MessagingException("Unable to reach " + host, e);
        }
    }

    /**
     * Syncs the folder list (FolderSync) and keeps the inbox's server id; once the list is
     * complete the SyncManager's loop is told to end.
     *
     * @return the milliseconds to wait before the next check
     */
    public long runAccountMailbox() throws IOException, MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WbxmlSerializer s = Tags.serializer(out, Tags.FOLDER);
        s.startTag(null, "FolderSync");
        // Key '0' asks for the whole folder list; a saved key asks only for the changes since that
        // key.
        Tags.data(s, "SyncKey", getState("folderSyncKey", "0"));
        s.endTag(null, "FolderSync");
        s.endDocument();
        Tags.Node answer = post("FolderSync", out.toByteArray());
        String status = answer == null ? null : answer.value("Status");
        if ("9".equals(status)) {
            // the server lost our key: the list is taken again from the start
            setState("folderSyncKey", "0");
            // The reset path also returns 1, so the caller tries again almost at once, now with
            // key 0.
            return 1;
        } else if (!"1".equals(status)) {
            throw new MessagingException("FolderSync failed: " + status);
        }
        Tags.Node changes = answer.child("Changes");
        // Only Add entries whose Type is the inbox type are kept, and if several arrive the last
        // one wins; Update and Delete entries are passed over.
        for (Tags.Node change : changes == null ? new ArrayList<Tags.Node>() : changes.children) {
            if (change.name.equals("Add")
                    && String.valueOf(Eas.FOLDER_TYPE_INBOX).equals(change.value("Type"))) {
                setState("inbox", change.value("ServerId"));
            }
        }
        setState("folderSyncKey", answer.value("SyncKey"));
        List<Folder> folders = new ArrayList<Folder>();
        folders.add(mAccount.getRemoteStore().getFolder(mailboxName()));
        // The list holds one entry, the account's remote folder found by mailboxName, and it is
        // handed over before kick(true) is called.
        SyncManager.getInstance().setFolderList(folders);
        SyncManager.kick(true);
        return 1;
    }

    private String mailboxName() {
        // Falls back to the name the account's folder was created with when the account has none
        // set.
        return mAccount.getFolderName() != null ? mAccount.getFolderName() : ACCOUNT_MAILBOX;
    }

    /**
     * Brings the adapter's local folder in line with the server's inbox: the first Sync gets a
     * key, the next ones the changes since, until the server has no more. A Sync with a key
     * also sends this account's reads and deletes made in the app (SyncManager's update map,
     * keyed by the account's uuid and the server id), which are forgotten once the server has
     * taken it.
     */
    public void sync(AbstractSyncAdapter target) throws IOException, MessagingException {
        // The inbox id saved by runAccountMailbox; the collection's sync key is stored under a
        // name built from it.
        String collectionId = getState("inbox", null);
        if (collectionId == null) {
            throw new MessagingException("The folder list was not synced");
        }
        boolean more = true;
        while (more && !mStop) {
            // Read again each round, because the round before, or a status 3 reset, has just saved
            // a new key.
            String syncKey = getState("syncKey." + collectionId, "0");
            // The map belongs to SyncManager and is changed in place further down.
            HashMap<String, Flag> updates = SyncManager.getInstance().getUpdateMap();
            // Map keys are the account uuid, a colon and the server id; this prefix both picks out
            // this account's entries and is cut off when ServerId is written.
            String account = mAccount.getUuid() + ":";
            Map<String, Flag> sent = new HashMap<String, Flag>();
            for (Map.Entry<String, Flag> update : updates.entrySet()) {
                // Updates are gathered only once a key is held; with '0' they stay in the map for
                // a later round.
                if (!syncKey.equals("0") && update.getKey().startsWith(account)) {
                    sent.put(update.getKey(), update.getValue());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WbxmlSerializer s = Tags.serializer(out, Tags.AIRSYNC, Tags.EMAIL, Tags.BASE);
            s.startTag(null, "Sync");
            s.startTag(null, "Collections");
            s.startTag(null, "Collection");
            Tags.data(s, "SyncKey", syncKey);
            Tags.data(s, "CollectionId", collectionId);
            // The first request carries only the key and the collection id; options, the
            // 50-message window and commands are added once a key exists.
            if (!syncKey.equals("0")) {
                s.startTag(null, "DeletesAsMoves").endTag(null, "DeletesAsMoves");
                s.startTag(null, "GetChanges").endTag(null, "GetChanges");
                Tags.data(s, "WindowSize", "50");
                target.sendSyncOptions(s);
                if (!sent.isEmpty()) {
                    s.startTag(null, "Commands");
                    for (Map.Entry<String, Flag> update : sent.entrySet()) {
                        // Any flag other than DELETED becomes a Change, and only SEEN adds Read=1.
                        // Example: key 'uuid:42' with SEEN gives a Change with ServerId 42 and
                        // Read 1.
                        String command = update.getValue() == Flag.DELETED ? "Delete" : "Change";
                        s.startTag(null, command);
                        Tags.data(s, "ServerId", update.getKey().substring(account.length()));
                        if (update.getValue() == Flag.SEEN) {
                            s.startTag(null, "ApplicationData");
                            Tags.data(s, "Read", "1");
                            s.endTag(null, "ApplicationData");
                        }
                        s.endTag(null, command);
                    }
                    s.endTag(null, "Commands");
                }
            }
            s.endTag(null, "Collection");
            s.endTag(null, "Collections");
            s.endTag(null, "Sync");
            s.endDocument();
            Tags.Node answer = post("Sync", out.toByteArray());
            // The Collection is searched at any depth, so its exact nesting under Collections does
            // not matter.
            Tags.Node collection = answer == null ? null : find(answer, "Collection");
            if (collection == null) {
                // an empty answer: nothing changed
                break;
            }
            String status = collection.value("Status");
            // Status 3 drops the key, and the loop repeats with '0' unless a stop came in between;
            // the updates stay queued.
            if ("3".equals(status)) {
                setState("syncKey." + collectionId, "0");
                continue;
            } else if (!"1".equals(status)) {
                throw new MessagingException("Sync failed: " + status);
            }
            // Removes only the entries whose key and flag both still match what was sent, so a
            // flag changed while the request was out stays for the next round.
            updates.entrySet().removeAll(sent.entrySet());
            Tags.Node commands = collection.child("Commands");
            if (commands != null) {
                // The adapter applies the commands before the new key is saved, so if it throws,
                // the old key stays and the server sends the same changes again.
                target.parseCommands(commands);
            }
            setState("syncKey." + collectionId, collection.value("SyncKey"));
            // After the key-0 round another round always follows, since that answer brings only a
            // key; later rounds go on while MoreAvailable is present.
            more = syncKey.equals("0") || collection.child("MoreAvailable") != null;
        }
        // Taken from the adapter's lists, so it totals every round of this call and any earlier
        // use of the same adapter.
        mChangeCount = target.getChangeCount();
    }

    /**
     * Depth-first search, checking each node before its children; returns the first match, or
     * null.
     */
    private static Tags.Node find(Tags.Node node, String name) {
        if (node.name.equals(name)) {
            return node;
        }
        for (Tags.Node child : node.children) {
            Tags.Node found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Fetches an attachment's content into its part.
     */
    public void getAttachment(LocalStore.LocalAttachmentBodyPart part) throws IOException,
            MessagingException {
        // Without a task, any status other than 200 becomes an exception.
        int code = getAttachment(part, null);
        if (code != HttpStatus.SC_OK) {
            throw new MessagingException("GetAttachment failed: " + code);
        }
    }

    /**
     * Fetches an attachment's content into its part, telling the download task the bytes that
     * have come; a cancel of the task ends it with an exception.
     *
     * @return the HTTP status (403 when the server refuses the attachment)
     */
    public int getAttachment(LocalStore.LocalAttachmentBodyPart part, final DownloadTask task)
            throws IOException, MessagingException {
        // The first section header holds the server's file reference, set by EmailSyncAdapter; it
        // is URL-encoded as a query value.
        String location = part.getHeader(MimeUtility.HEADER_SECTION)[0];
        // AttachmentName follows the command inside the query, and the POST goes out with an empty
        // body.
        HttpResponse resp = sendHttpClientPost("GetAttachment&AttachmentName="
                + URLEncoder.encode(location, "UTF-8"), null, COMMAND_TIMEOUT);
        int code = resp.getStatusLine().getStatusCode();
        // A refusal is returned, not thrown, so download callers can act on the code; the body is
        // drained first.
        if (code != HttpStatus.SC_OK) {
            consume(resp);
            return code;
        }
        InputStream in = resp.getEntity().getContent();
        // The wrapper reports progress to the task as bytes are read and ends the read when the
        // task is canceled.
        if (task != null) {
            in = new TaskInputStream(in, task);
        }
        try {
            // The body is built from the stream here, and the stream is closed afterwards in all
            // cases, even when that step throws.
            part.setBody(new BinaryTempFileBody(in));
        } finally {
            in.close();
        }
        return code;
    }

    /**
     * Waits for changes of the inbox (Ping) until stopped; a change syncs the inbox.
     */
    public void runPingLoop() throws IOException, MessagingException, StaleFolderListException,
            IllegalHeartbeatException {
        while (!mStop) {
            String inbox = getState("inbox", null);
            if (inbox == null) {
                // Without an inbox id the folder list has to be synced again, which this exception
                // signals to the caller.
                throw new StaleFolderListException();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WbxmlSerializer s = Tags.serializer(out, Tags.PING);
            s.startTag(null, "Ping");
            Tags.data(s, "HeartbeatInterval", Integer.toString(PING_HEARTBEAT));
            s.startTag(null, "Folders");
            s.startTag(null, "Folder");
            Tags.data(s, "Id", inbox);
            Tags.data(s, "Class", "Email");
            s.endTag(null, "Folder");
            s.endTag(null, "Folders");
            s.endTag(null, "Ping");
            s.endDocument();
            Tags.Node answer;
            try {
                // The read timeout is the heartbeat plus 30 s, 510000 ms, so the socket waits
                // longer than the server may hold the request.
                answer = post("Ping", out.toByteArray(), (PING_HEARTBEAT + 30) * 1000);
            } catch (IOException e) {
                // stop aborts the pending request, which shows up here as an IOException; in that
                // case the loop ends without an error.
                if (mStop) {
                    return;
                }
                throw e;
            }
            // An answer with no body counts as status 1, nothing changed, and the loop pings
            // again.
            int status = answer == null ? Eas.PING_STATUS_OK : Integer.parseInt(answer.value("Status"));
            SyncManager.log("Ping status " + status);
            if (status == Eas.PING_STATUS_CHANGES) {
                // The local folder is opened read-write before SyncManager syncs it; the loop then
                // pings again.
                LocalStore.LocalFolder folder = mAccount.getLocalStore().getFolder(mailboxName());
                folder.open(Folder.OpenMode.READ_WRITE);
                SyncManager.getInstance().syncMessage(folder);
            } else if (status == Eas.PING_STATUS_HEARTBEAT_OUT_OF_RANGE) {
                // Statuses 5 and 7 raise their own exceptions, so the caller can tell a refused
                // heartbeat from a stale folder list.
                throw new IllegalHeartbeatException();
            } else if (status == Eas.PING_STATUS_FOLDER_LIST_STALE) {
                throw new StaleFolderListException();
            } else if (status != Eas.PING_STATUS_OK) {
                throw new IOException("Ping failed: " + status);
            }
        }
    }

    @Override
    public void stop() {
        // The flag is set before the abort, so a loop woken by the abort sees it and ends.
        mStop = true;
        reset();
    }

    @Override
    public void reset() {
        // Copied once, so a request cleared by execute's finally between the check and the abort
        // cannot cause a null dereference.
        HttpRequestBase request = mPendingRequest;
        if (request != null) {
            request.abort();
        }
    }

    private Tags.Node post(String cmd, byte[] wbxml) throws IOException, MessagingException {
        return post(cmd, wbxml, COMMAND_TIMEOUT);
    }

    private Tags.Node post(String cmd, byte[] wbxml, int timeout) throws IOException,
            MessagingException {
        ByteArrayEntity entity = new ByteArrayEntity(wbxml);
        // The content type is set on the entity, so sendHttpClientPost adds no second header.
        entity.setContentType("application/vnd.ms-sync.wbxml");
        HttpResponse resp = sendHttpClientPost(cmd, entity, timeout);
        int code = resp.getStatusLine().getStatusCode();
        try {
            // 401 becomes a MessagingException and any other status but 200 an IOException, the
            // same split validateAccount makes.
            if (code == HttpStatus.SC_UNAUTHORIZED) {
                throw new MessagingException("Authentication failed");
            } else if (code != HttpStatus.SC_OK) {
                throw new IOException(cmd + " failed: " + code);
            }
            // The body is parsed before the finally block runs, so consume only releases what is
            // left and the connection.
            return resp.getEntity() == null ? null : Tags.read(resp.getEntity().getContent());
        } finally {
            consume(resp);
        }
    }

    /**
     * Posts a command (with any further query parameters after it) and gives the answer; its
     * entity must be read or consumed.
     */
    protected HttpResponse sendHttpClientPost(String cmd, HttpEntity entity, int timeout)
            throws IOException {
        // cmd is appended unescaped, so it may carry more parameters such as AttachmentName; only
        // the user name is encoded.
        String uri = baseUri() + "?Cmd=" + cmd + "&User=" + URLEncoder.encode(mUserName, "UTF-8")
                + "&DeviceId=" + deviceId() + "&DeviceType=" + Eas.DEVICE_TYPE;
        HttpPost post = new HttpPost(uri);
        setHeaders(post);
        // A missing entity becomes an empty one, so getEntity on the next line never returns null.
        post.setEntity(entity != null ? entity : new ByteArrayEntity(new byte[0]));
        if (post.getEntity().getContentType() == null) {
            post.setHeader("Content-Type", "application/vnd.ms-sync.wbxml");
        }
        SyncManager.log("Send " + cmd);
        return execute(post, timeout);
    }

    private HttpResponse execute(HttpRequestBase request, int timeout) throws IOException {
        // Fresh parameters and a new client for each request, sharing the connection manager that
        // SyncManager provides.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, timeout);
        // When FusionCode asks for a proxy, every request is routed through its host and port.
        if (FusionCode.isNeedProxy) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(FusionCode.hostUrl,
                    Integer.parseInt(FusionCode.hostPort)));
        }
        HttpClient client;
        try {
            client = new DefaultHttpClient(SyncManager.getClientConnectionManager(), params);
        } catch (MessagingException e) {
            // Wrapped so that callers deal with transport trouble only as IOException.
            throw new IOException(e);
        }
        // Set before execute blocks so that reset can abort it, and cleared in finally whether the
        // call returns or throws.
        mPendingRequest = request;
        try {
            return client.execute(request);
        } finally {
            mPendingRequest = null;
        }
    }

    private String baseUri() {
        // mSsl and mTrustSsl together give httpts, mSsl alone gives https, and without mSsl the
        // scheme is http.
        return (mSsl ? (mTrustSsl ? "httpts" : "https") : "http") + "://" + mHost
                + "/Microsoft-Server-ActiveSync";
    }

    private void setHeaders(HttpRequestBase request) {
        String credentials = mUserName + ":" + mPassword;
        // NO_WRAP keeps the encoded value on one line; for example, 'u:p' encodes to 'dTpw'.
        request.setHeader("Authorization", "Basic " + Base64.encodeToString(
                credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        request.setHeader("MS-ASProtocolVersion", Eas.PROTOCOL_VERSION);
        request.setHeader("X-MS-PolicyKey", "0");
        request.setHeader("Connection", "keep-alive");
    }

    private String deviceId() {
        // ANDROID_ID stays the same across runs, so the server sees one device; with no context or
        // id the result is 'dsmdevice'.
        String id = mContext == null ? null : Settings.Secure.getString(
                mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "dsm" + (id == null ? "device" : id);
    }

    private static void consume(HttpResponse resp) throws IOException {
        // EntityUtils.consume does nothing for a null entity and reads the rest of a streamed one,
        // which releases its connection.
        EntityUtils.consume(resp.getEntity());
    }
}
