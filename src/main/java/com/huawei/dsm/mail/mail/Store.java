package com.huawei.dsm.mail.mail;

import android.content.Context;
import android.net.Uri;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.mail.store.EasStore;
import com.huawei.dsm.mail.mail.store.ImapStore;
import com.huawei.dsm.mail.mail.store.LocalStore;
import com.huawei.dsm.mail.mail.store.Pop3Store;

import jakarta.mail.Service;
import jakarta.mail.Session;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * The folders of an account: its local store on the device, or its remote store on the server
 * its store URI names.
 */
public abstract class Store {

    /** Connection and read time-out of the servers, in milliseconds. */
    private static final String TIMEOUT = "30000";

    /**
     * Keyed by account uuid. Entries are never removed, so a store lives as long as the process.
     */
    private static final HashMap<String, LocalStore> sLocalStores = new HashMap<String, LocalStore>();

    protected final Account mAccount;

    protected final Context mContext;

    protected Store(Account account) {
        mAccount = account;
        mContext = DSMMail.app;
    }

    public Account getAccount() {
        return mAccount;
    }

    public abstract Folder getFolder(String name);

    /**
     * Checks that the server takes the account's settings; throws when it refuses them.
     */
    public void checkSettings() throws MessagingException {
    }

    public boolean isMoveCapable() {
        return false;
    }

    public boolean isCopyCapable() {
        return false;
    }

    /**
     * Whether the store sends mail itself (sendMessages), instead of an outgoing server.
     */
    public boolean isSendCapable() {
        return false;
    }

    public void sendMessages(Message[] messages) throws MessagingException {
        throw new MessagingException("Store does not send mail");
    }

    /**
     * The folders of the store.
     */
    public abstract List<? extends Folder> getPersonalNamespaces(boolean forceListAll)
            throws MessagingException, IOException;

    /**
     * The account's local store, one per account.
     */
    public static synchronized LocalStore getLocalInstance(Account account) {
        // Synchronized so that two threads can't create two local stores for one account.
        LocalStore store = sLocalStores.get(account.getUuid());
        if (store == null) {
            store = new LocalStore(account);
            sLocalStores.put(account.getUuid(), store);
        }
        return store;
    }

    /**
     * The store on the server, by the scheme of the account's store URI.
     */
    public static Store getRemoteInstance(Account account) throws MessagingException {
        String uri = account.getStoreUri();
        // Matched by prefix, so "imap+ssl" and "pop3+ssl" match too. A null URI ends in the
        // exception naming "null".
        if (uri != null && uri.startsWith("imap")) {
            return new ImapStore(account);
        } else if (uri != null && uri.startsWith("pop3")) {
            return new Pop3Store(account);
        } else if (uri != null && uri.startsWith("eas")) {
            return new EasStore(account);
        }
        throw new MessagingException("No store for " + uri);
    }

    /**
     * Connects to the server of a store or transport URI,
     * scheme[+ssl]://user:password@host:port with scheme imap, pop3 or smtp and the user and
     * password URL-encoded.
     */
    public static Service connect(String uri) throws MessagingException {
        try {
            URI u = new URI(uri);
            String scheme = u.getScheme();
            // "imap+ssl" gives "imaps", while "smtp" stays "smtp". The property names follow, as
            // in "mail.imaps.timeout".
            String protocol = scheme.replace("+ssl", "") + (scheme.contains("+ssl") ? "s" : "");
            // The raw form keeps an encoded ":" or "@" inside the user or password from splitting
            // wrongly; both are decoded afterward. A URI without user info throws
            // NullPointerException here.
            String[] userInfo = u.getRawUserInfo().split(":", 2);
            Properties props = new Properties();
            props.put("mail." + protocol + ".connectiontimeout", TIMEOUT);
            props.put("mail." + protocol + ".timeout", TIMEOUT);
            // an IMAP fetch leaves a message unread
            props.put("mail." + protocol + ".peek", "true");
            props.put("mail." + protocol + ".auth", "true");
            Session session = Session.getInstance(props);
            // smtp and smtps give a transport; every other protocol gives a store.
            Service service = protocol.startsWith("smtp") ? session.getTransport(protocol)
                    : session.getStore(protocol);
            // A URI without a port gives -1, which Jakarta Mail takes as the protocol's default
            // port. Without a password, null is passed.
            service.connect(u.getHost(), u.getPort(), Uri.decode(userInfo[0]),
                    userInfo.length > 1 ? Uri.decode(userInfo[1]) : null);
            return service;
        } catch (URISyntaxException e) {
            throw new MessagingException("Invalid URI", e);
        } catch (jakarta.mail.MessagingException e) {
            // The Jakarta exception is kept as the cause.
            throw new MessagingException(e.getMessage(), e);
        }
    }
}
