/*
 * Coordinates Exchange ActiveSync work through one lazily created shared instance, which builds a
 * fresh EasSyncService for each operation: account validation, mailbox checks, message sync,
 * attachment download, sending and pinging. All HTTP traffic shares one static
 * ThreadSafeClientConnManager. syncMailBox alternates mailbox checks with waits on the instance
 * monitor, and kick can wake that wait early and, through the static stop flag, end the loop.
 * startSync registers each running folder sync under an account-and-folder key and skips a second
 * sync of the same folder while one runs. Ping threads are kept in a static map by name, and the
 * results of the latest message sync stay in fields for later getters.
 */
package com.huawei.dsm.mail.exchange;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.download.DownloadTask;
import com.huawei.dsm.mail.exchange.adapter.AbstractSyncAdapter;
import com.huawei.dsm.mail.exchange.adapter.EmailSyncAdapter;
import com.huawei.dsm.mail.exchange.provider.EmailContent;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Folder;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.store.EasStore;
import com.huawei.dsm.mail.mail.store.LocalStore;
import com.huawei.dsm.mail.util.FileLogger;
import com.huawei.dsm.mail.util.SSLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class SyncManager {

    private static final String TAG = "EAS SyncManager";
    /**
     * getClientConnectionManager kills the whole process once the shutdown count exceeds this
     * value, that is, once it reaches 2.
     */
    private static final int MAX_CLIENT_CONNECTION_MANAGER_SHUTDOWNS = 1;

    public static final int SYNC_PING = 3;
    public static final int STATUS_TYPE_CHAR = 1;
    /**
     * Status string layout assumed here: the character at index 1 is the type digit, and the text
     * from index 5 on is the change count.
     */
    public static final int STATUS_CHANGE_COUNT_OFFSET = 5;

    public static final int CHECK_INTERVAL_PUSH = -2;

    private static ClientConnectionManager sClientConnectionManager = null;
    private static volatile int sClientConnectionManagerShutdownCount = 0;
    private static SyncManager instance = null;
    /**
     * Static, so it is shared by every syncMailBox caller; kick(true) sets it, and syncMailBox
     * clears it on exit so that a later call loops again.
     */
    private static volatile boolean mStop = false;
    /**
     * Keyed by thread name, which PingThread builds as account UUID plus ":PingThread"; the map
     * has no locking of its own.
     */
    private static HashMap<String, PingThread> pingMap = new HashMap<String, PingThread>();
    /**
     * Allows at most 8 connections per route, within the total of 25 set in
     * getClientConnectionManager.
     */
    public static ConnPerRoute sConnPerRoute = new ConnPerRoute() {
        public int getMaxForRoute(HttpRoute route) {
            return 8;
        }
    };
    private int mChangeCount;
    private Context mContext;
    private List<Folder> mFolderList = new ArrayList<Folder>();
    private List<EmailContent.Message> mMessageList = new ArrayList<EmailContent.Message>();
    private ArrayList<String> mDeletedEmails = new ArrayList<String>();
    private ArrayList<String> mChangedEmails = new ArrayList<String>();
    /**
     * Folder syncs in progress, keyed "accountUuid:folderId"; startSync adds an entry before
     * syncing and always removes it afterwards.
     */
    public volatile Map<String, AbstractSyncService> mServiceMap = new HashMap<String, AbstractSyncService>();
    /**
     * Flags stored per service id by setUpdateMap and returned as the whole live map by
     * getUpdateMap.
     */
    private HashMap<String, Flag> updateMap = new HashMap<String, Flag>();

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public static synchronized ClientConnectionManager getClientConnectionManager() throws MessagingException {
        if (sClientConnectionManager == null) {
            // The shutdown count is checked only when no manager exists yet; once the count passes
            // the limit, the process is killed instead of building a new manager.
            if (sClientConnectionManagerShutdownCount > MAX_CLIENT_CONNECTION_MANAGER_SHUTDOWNS) {
                alwaysLog("Shutting down process to unblock threads");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // Registers plain http on 80, https on 443 with the default SSL factory, and an extra
            // "httpts" scheme on 443 whose factory comes from SSLUtils.getSSLSocketFactory(true)
            // and accepts any hostname.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            SSLSocketFactory sf = new SSLSocketFactory(SSLUtils.getSSLSocketFactory(true));
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            registry.register(new Scheme("httpts", sf, 443));

            HttpParams params = new BasicHttpParams();

            params.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 25);

            params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, sConnPerRoute);

            // Built once; later calls return this same manager for as long as the field stays
            // non-null.
            sClientConnectionManager = new ThreadSafeClientConnManager(params, registry);
        }
        return sClientConnectionManager;
    }

    public static void log(String str) {
        log("AicoMail", TAG + " " + str);
    }

    /**
     * Writes nothing unless USER_LOG is set; FILE_LOG adds a copy through FileLogger only in that
     * case.
     */
    public static void log(String tag, String str) {
        if (Eas.USER_LOG) {
            Log.d(tag, str);
            if (Eas.FILE_LOG) {
                FileLogger.log(tag, str);
            }
        }
    }

    /**
     * Logs whatever the flags say: straight to Log.d when USER_LOG is off, otherwise through log,
     * which may also write to file.
     */
    public static void alwaysLog(String str) {
        if (!Eas.USER_LOG) {
            Log.d("AicoMail", TAG + " " + str);
        } else {
            log(str);
        }
    }

    public static int getStatusType(String status) {
        // For example, "a5bcd17" gives '5' - '0' = 5 and null gives -1; a string shorter than 2
        // characters throws, because this method catches nothing.
        return (status == null) ? -1 : status.charAt(STATUS_TYPE_CHAR) - '0';
    }

    public static int getStatusChangeCount(String status) {
        int count = -1;
        try {
            // "a5bcd17".substring(5) is "17", giving 17; null, a string shorter than 5 characters,
            // an empty tail or non-numeric text each throw a RuntimeException, and the result
            // becomes -1.
            String countString = status.substring(STATUS_CHANGE_COUNT_OFFSET);
            count = Integer.parseInt(countString);
        } catch (RuntimeException e) {
            count = -1;
        }
        return count;
    }

    public void validate(String host, String userName, String password, boolean ssl, boolean trustCertificates)
            throws MessagingException {
        // Validation uses a service built with the no-argument constructor; any MessagingException
        // from validateAccount reaches the caller unchanged.
        EasSyncService service = new EasSyncService();
        service.validateAccount(host, userName, password, ssl, trustCertificates);
    }

    public void syncMailBox(LocalStore.LocalFolder localFolder) throws MessagingException, IOException {
        // Each round checks the mailboxes, then waits the returned number of milliseconds; a
        // return of 0 means waiting until kick notifies.
        while (!mStop) {
            long nextWait = checkMailboxes(localFolder);
            try {
                synchronized (this) {
                    // Waiting on this instance's monitor is what lets kick's notify end the wait
                    // early.
                    wait(nextWait);
                }
            } catch (InterruptedException e) {
                log("SyncManager interrupted");
            }
        }
        // Clearing the flag means a later syncMailBox call runs again instead of returning at
        // once.
        mStop = false;
    }

    private long checkMailboxes(LocalStore.LocalFolder localFolder) throws IOException, MessagingException {
        EasSyncService service = new EasSyncService(mContext, localFolder);
        // The value runAccountMailbox returns serves as the wait in milliseconds before the next
        // check.
        return service.runAccountMailbox();
    }

    public void runPing(EasSyncService service) throws IOException, MessagingException {
        // Stale-folder and heartbeat exceptions are swallowed, so runPing returns normally and
        // PingThread just deregisters; an IOException or MessagingException propagates and makes
        // PingThread retry after its delay.
        try {
            service.runPingLoop();
        } catch (StaleFolderListException e) {
            e.printStackTrace();
        } catch (IllegalHeartbeatException e) {
            e.printStackTrace();
        }
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * Wakes one thread waiting in syncMailBox; with isCheckBox true it also sets the stop flag, so
     * that loop ends after the current round. Does nothing until getInstance has created the
     * instance.
     */
    public static void kick(boolean isCheckBox) {
        SyncManager syncManager = instance;
        if (syncManager != null) {
            synchronized (syncManager) {
                if (isCheckBox) {
                    mStop = true;
                }
                syncManager.notify();
            }
        }
    }

    public List<Folder> getFolderList() {
        return mFolderList;
    }

    public void setFolderList(List<Folder> folderList) {
        this.mFolderList = folderList;
    }

    public PingThread getPingThread(String pingName) {
        return pingMap.get(pingName);
    }

    /**
     * PingThread removes itself by its name when it finishes, and on failure adds a new thread
     * under the same name.
     */
    public void removePingThread(String pingName) {
        pingMap.remove(pingName);
    }

    public void addPingThread(String pingName, PingThread pingThread) {
        pingMap.put(pingName, pingThread);
    }

    public List<EmailContent.Message> syncMessage(LocalStore.LocalFolder localFolder) throws IOException,
            MessagingException {
        // Builds a new service and adapter for each call; after startSync, the change count and
        // all three lists are copied from them, replacing the results of the previous call, even
        // when startSync skipped the sync.
        EasSyncService exchangeService = new EasSyncService(mContext, localFolder);
        AbstractSyncAdapter adapter = new EmailSyncAdapter(localFolder, exchangeService);
        startSync(localFolder, exchangeService, adapter);
        mChangeCount = exchangeService.mChangeCount;
        mMessageList = adapter.getMessageList();
        mDeletedEmails = adapter.getDeletedEmails();
        mChangedEmails = adapter.getChangedEmails();
        return mMessageList;
    }

    public int getChangeCount() {
        return this.mChangeCount;
    }

    public List<EmailContent.Message> getMessageList() {
        return mMessageList;
    }

    public ArrayList<String> getDeletedEmails() {
        return mDeletedEmails;
    }

    public ArrayList<String> getChangedEmails() {
        return mChangedEmails;
    }

    public boolean hasConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // The body runs exactly once; the result is true only when an active network exists,
        // reports connected and has the detailed state CONNECTED.
        for (int i = 0; i < 1; i++) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                continue;
            }
            NetworkInfo.DetailedState infoDetailedState = info.getDetailedState();
            if (infoDetailedState == NetworkInfo.DetailedState.CONNECTED) {
                return true;
            }
        }

        return false;

    }

    public void loadAttachment(LocalStore.LocalAttachmentBodyPart localAttachmentBodyPart, Account account)
            throws IOException, MessagingException {
        // Each download gets its own account-bound service; the overload below also passes the
        // download task and returns getAttachment's int.
        EasSyncService exchange = new EasSyncService(mContext, account);
        exchange.getAttachment(localAttachmentBodyPart);
    }

    public int loadAttachment(LocalStore.LocalAttachmentBodyPart localAttachmentBodyPart, Account account,
            DownloadTask downloadTask) throws IOException, MessagingException {
        EasSyncService exchange = new EasSyncService(mContext, account);
        return exchange.getAttachment(localAttachmentBodyPart, downloadTask);
    }

    public void sendMessage(final EasStore.EasFolder tmpFolder, final File tmpFile, final Message message)
            throws IOException, MessagingException {
        // The message is written to tmpFile first so that its exact length is known for the
        // InputStreamEntity, and the file is then streamed as message/rfc822.
        final EasOutboxService mEasOutboxService = new EasOutboxService(mContext, tmpFolder);
        try {
            tmpFolder.open(Folder.OpenMode.READ_WRITE);
            FileOutputStream out = new FileOutputStream(tmpFile);
            message.writeTo(out);
            out.close();
            FileInputStream fileStream = new FileInputStream(tmpFile);
            int result;
            try {
                InputStreamEntity inputEntity = new InputStreamEntity(fileStream, tmpFile.length());
                inputEntity.setContentType("message/rfc822");
                result = mEasOutboxService.sendMessage(inputEntity);
            } finally {
                // Closed even when the send throws, before any status check.
                fileStream.close();
            }
            Log.i("AicoMail", "EAS SyncManager sendMessage HttpResponse code = " + result);
            // Accepts 200 through 300 inclusive: 300 passes, 401 fails. The resulting IOException,
            // like every other exception here, is rethrown wrapped as a MessagingException.
            if (result < HttpStatus.SC_OK || result > HttpStatus.SC_MULTIPLE_CHOICES) {
                throw new IOException("Error with status code " + result);
            }
        } catch (Exception me) {
            throw new MessagingException("Unable to append", me);

        }
    }

    public void startSync(Folder folder, AbstractSyncService service, AbstractSyncAdapter target) throws IOException,
            MessagingException {

        // For example, account UUID "abc" with folder id 7 gives the key "abc:7".
        String iServiceMapKey = folder.getAccount().getUuid() + ":" + folder.getId();
        // If a service is already registered under this key, the method returns at once without
        // syncing.
        AbstractSyncService iService = mServiceMap.get(iServiceMapKey);
        // only one sync at a time per account folder
        if (iService == null) {
            iService = service;

            try {
                mServiceMap.put(iServiceMapKey, iService);
                // Only EasSyncService instances really sync; any other service is registered and
                // then removed with no work done.
                if (iService instanceof EasSyncService) {
                    Log.d("AicoMail", "EAS SyncManager EasSyncService now start sync");
                    ((EasSyncService) service).sync(target);

                }

            } catch (IllegalStateException e) {
                // An IllegalStateException is printed and swallowed, while an IOException or
                // MessagingException still propagates after the finally block.
                e.printStackTrace();
            } finally {
                // Runs on every path, so a failed sync does not block later syncs of the same
                // folder.
                mServiceMap.remove(iServiceMapKey);
            }

        }

    }

    public HashMap<String, Flag> getUpdateMap() {
        return updateMap;
    }

    /**
     * A second call with the same serviceId replaces the earlier flag.
     */
    public void setUpdateMap(String serviceId, Flag flag) {
        updateMap.put(serviceId, flag);
    }

}
