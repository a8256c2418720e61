/*
 * Stand-in: an Exchange server's ActiveSync service (protocol 12.0), behind the stand-in proxy
 * for the host the account names. It keeps users with their passwords and their mailboxes
 * (Inbox, Drafts, Deleted Items, Sent Items) in memory and answers from them: OPTIONS (401 on a
 * bad password), FolderSync, Sync with SyncKey and the Add/Change/Delete since the key (a
 * client's Change sets the read state, its Delete moves the mail into Deleted Items as
 * DeletesAsMoves asks), GetAttachment (403 for an attachment not in the user's mail), SendMail
 * (delivered into the recipients' inboxes it keeps, a copy in Sent Items with SaveInSent=T) and
 * Ping (held until the folder changes or the heartbeat ends).
 */
package com.huawei.dsm.mail.stubs;

import com.huawei.dsm.mail.exchange.adapter.Tags;

import jakarta.mail.Address;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.kxml2.wap.WbxmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class ExchangeServer implements StandInProxy.Handler {

    public static final String INBOX = "1";
    public static final String DELETED = "3";
    public static final String SENT = "4";
    private static final String[][] FOLDERS = { { INBOX, "Inbox", "2" }, { "2", "Drafts", "3" },
            { DELETED, "Deleted Items", "4" }, { SENT, "Sent Items", "5" } };

    public static class Attachment {
        public final String name;
        public final byte[] content;

        public Attachment(String name, byte[] content) {
            this.name = name;
            this.content = content;
        }
    }

    public static class Mail {
        public String id;
        public String from;
        public String to;
        public String subject;
        public String body;
        public Date date = new Date();
        public boolean read;
        public final List<Attachment> attachments = new ArrayList<Attachment>();
    }

    private static class User {
        String password;
        final Map<String, Map<String, Mail>> folders = new HashMap<String, Map<String, Mail>>();
        /** folder:syncKey -> the state the client was given with that key (id -> read). */
        final Map<String, Map<String, Boolean>> states = new HashMap<String, Map<String, Boolean>>();
        final Map<String, String> latestKey = new HashMap<String, String>();
        int pings;
    }

    private final Map<String, User> users = new HashMap<String, User>();
    private int nextId = 1;

    /** Starts the server behind the stand-in proxy for the host. */
    public static ExchangeServer start(String host) throws IOException {
        ExchangeServer server = new ExchangeServer();
        StandInProxy.get().route(host, server);
        return server;
    }

    public synchronized void addUser(String email, String password) {
        User user = new User();
        user.password = password;
        for (String[] folder : FOLDERS) {
            user.folders.put(folder[0], new LinkedHashMap<String, Mail>());
        }
        users.put(email, user);
    }

    /** Puts a mail into a user's folder; gives its id. */
    public synchronized String deliver(String user, String folder, Mail mail) {
        mail.id = folder + ":" + nextId++;
        users.get(user).folders.get(folder).put(mail.id, mail);
        notifyAll();
        return mail.id;
    }

    public synchronized void delete(String user, String id) {
        for (Map<String, Mail> folder : users.get(user).folders.values()) {
            folder.remove(id);
        }
        notifyAll();
    }

    public synchronized List<Mail> mailbox(String user, String folder) {
        return new ArrayList<Mail>(users.get(user).folders.get(folder).values());
    }

    /** Waits until the user has sent a Ping. */
    public synchronized void awaitPing(String user, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (users.get(user).pings == 0 && System.currentTimeMillis() < end) {
            wait(100);
        }
    }

    @Override
    public synchronized StandInProxy.Response handle(StandInProxy.Request request) throws IOException {
        String auth = request.header("authorization");
        String[] credentials = auth == null ? new String[0] : new String(Base64.getDecoder().decode(
                auth.substring("Basic ".length())), StandardCharsets.UTF_8).split(":", 2);
        User user = credentials.length == 2 ? users.get(credentials[0]) : null;
        if (user == null || !user.password.equals(credentials[1])
                || (request.param("User") != null && !request.param("User").equals(credentials[0]))) {
            return new StandInProxy.Response(401, "text/plain", new byte[0]);
        }
        if (request.method.equals("OPTIONS")) {
            StandInProxy.Response response = new StandInProxy.Response(200, "text/plain", new byte[0]);
            response.headers.put("MS-ASProtocolVersions", "2.5,12.0,12.1");
            return response;
        }
        String cmd = request.param("Cmd");
        if ("GetAttachment".equals(cmd)) {
            return getAttachment(user, request.param("AttachmentName"));
        } else if ("SendMail".equals(cmd)) {
            return sendMail(credentials[0], user, request);
        }
        Tags.Node body = Tags.read(new ByteArrayInputStream(request.body));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("FolderSync".equals(cmd)) {
            // Every FolderSync answer carries SyncKey 1, and folders are listed only for a client
            // key of 0; a real server hands out a new key on each FolderSync and reports later
            // folder changes against it.
            WbxmlSerializer s = Tags.serializer(out, Tags.FOLDER);
            s.startTag(null, "FolderSync");
            Tags.data(s, "Status", "1");
            Tags.data(s, "SyncKey", "1");
            if ("0".equals(body.value("SyncKey"))) {
                s.startTag(null, "Changes");
                for (String[] folder : FOLDERS) {
                    s.startTag(null, "Add");
                    Tags.data(s, "ServerId", folder[0]);
                    Tags.data(s, "DisplayName", folder[1]);
                    Tags.data(s, "Type", folder[2]);
                    s.endTag(null, "Add");
                }
                s.endTag(null, "Changes");
            }
            s.endTag(null, "FolderSync");
            s.endDocument();
        } else if ("Sync".equals(cmd)) {
            // Only the first Collection of a Sync request is read, while a real server syncs every
            // collection the request names.
            sync(user, body.child("Collections").child("Collection"), out);
        } else if ("Ping".equals(cmd)) {
            // Only the first Folder of a Ping is watched here; a real server watches each folder
            // listed and reports every one that changed.
            String folder = body.child("Folders").child("Folder").value("Id");
            user.pings++;
            notifyAll();
            long end = System.currentTimeMillis() + 1000L * Integer.parseInt(body.value("HeartbeatInterval"));
            while (!changed(user, folder) && System.currentTimeMillis() < end) {
                try {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
            WbxmlSerializer s = Tags.serializer(out, Tags.PING);
            s.startTag(null, "Ping");
            if (changed(user, folder)) {
                Tags.data(s, "Status", "2");
                s.startTag(null, "Folders");
                Tags.data(s, "Folder", folder);
                s.endTag(null, "Folders");
            } else {
                Tags.data(s, "Status", "1");
            }
            s.endTag(null, "Ping");
            s.endDocument();
        } else {
            return new StandInProxy.Response(400, "text/plain", new byte[0]);
        }
        return new StandInProxy.Response(200, "application/vnd.ms-sync.wbxml", out.toByteArray());
    }

    private static Map<String, Boolean> snapshot(User user, String folder) {
        Map<String, Boolean> state = new HashMap<String, Boolean>();
        for (Mail mail : user.folders.get(folder).values()) {
            state.put(mail.id, mail.read);
        }
        return state;
    }

    private static boolean changed(User user, String folder) {
        String key = user.latestKey.get(folder);
        return key != null && !snapshot(user, folder).equals(user.states.get(folder + ":" + key));
    }

    private void sync(User user, Tags.Node collection, ByteArrayOutputStream out) throws IOException {
        String folder = collection.value("CollectionId");
        String key = collection.value("SyncKey");
        Map<String, Boolean> known = key.equals("0") ? new HashMap<String, Boolean>()
                : user.states.get(folder + ":" + key);
        WbxmlSerializer s = Tags.serializer(out, Tags.AIRSYNC, Tags.EMAIL, Tags.BASE);
        s.startTag(null, "Sync");
        s.startTag(null, "Collections");
        s.startTag(null, "Collection");
        if (known == null || !user.folders.containsKey(folder)) {
            Tags.data(s, "SyncKey", "0");
            Tags.data(s, "CollectionId", folder);
            Tags.data(s, "Status", "3");
        } else {
            // the client's own changes are applied and not sent back to it
            known = new HashMap<String, Boolean>(known);
            Tags.Node commands = collection.child("Commands");
            for (Tags.Node command : commands == null ? new ArrayList<Tags.Node>() : commands.children) {
                String id = command.value("ServerId");
                Mail mail = user.folders.get(folder).get(id);
                Tags.Node data = command.child("ApplicationData");
                // Of a client's Change only the Read flag is applied, and other changes, such as a
                // Flag, are ignored; a real server applies them.
                if (mail != null && command.name.equals("Change") && data != null && data.value("Read") != null) {
                    mail.read = "1".equals(data.value("Read"));
                    known.put(id, mail.read);
                } else if (mail != null && command.name.equals("Delete")) {
                    user.folders.get(folder).remove(id);
                    if (collection.child("DeletesAsMoves") != null) {
                        // A moved mail keeps its old ServerId in Deleted Items, while a real
                        // server gives an item a new ServerId in the folder it is moved to.
                        user.folders.get(DELETED).put(id, mail);
                    }
                    known.remove(id);
                }
            }
            String newKey = Integer.toString(nextId++);
            Map<String, Boolean> now = key.equals("0") ? known : snapshot(user, folder);
            user.states.put(folder + ":" + newKey, now);
            user.latestKey.put(folder, newKey);
            Tags.data(s, "SyncKey", newKey);
            Tags.data(s, "CollectionId", folder);
            Tags.data(s, "Status", "1");
            // All changes since the key go out in one answer, with no WindowSize limit and no
            // MoreAvailable, unlike a real server, which sends at most the window the client asks
            // for.
            if (!now.equals(known)) {
                s.startTag(null, "Commands");
                for (Mail mail : user.folders.get(folder).values()) {
                    if (!known.containsKey(mail.id)) {
                        s.startTag(null, "Add");
                        Tags.data(s, "ServerId", mail.id);
                        s.startTag(null, "ApplicationData");
                        writeMail(s, mail);
                        s.endTag(null, "ApplicationData");
                        s.endTag(null, "Add");
                    } else if (known.get(mail.id) != mail.read) {
                        s.startTag(null, "Change");
                        Tags.data(s, "ServerId", mail.id);
                        s.startTag(null, "ApplicationData");
                        Tags.data(s, "Read", mail.read ? "1" : "0");
                        s.endTag(null, "ApplicationData");
                        s.endTag(null, "Change");
                    }
                }
                for (String id : known.keySet()) {
                    if (!now.containsKey(id)) {
                        s.startTag(null, "Delete");
                        Tags.data(s, "ServerId", id);
                        s.endTag(null, "Delete");
                    }
                }
                s.endTag(null, "Commands");
            }
        }
        s.endTag(null, "Collection");
        s.endTag(null, "Collections");
        s.endTag(null, "Sync");
        s.endDocument();
    }

    private static void writeMail(WbxmlSerializer s, Mail mail) throws IOException {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Tags.data(s, "To", mail.to);
        Tags.data(s, "From", mail.from);
        Tags.data(s, "Subject", mail.subject);
        Tags.data(s, "DateReceived", iso.format(mail.date));
        Tags.data(s, "Read", mail.read ? "1" : "0");
        s.startTag(null, "Body");
        Tags.data(s, "Data", mail.body);
        s.endTag(null, "Body");
        if (!mail.attachments.isEmpty()) {
            s.startTag(null, "Attachments");
            for (int i = 0; i < mail.attachments.size(); i++) {
                s.startTag(null, "Attachment");
                Tags.data(s, "DisplayName", mail.attachments.get(i).name);
                Tags.data(s, "FileReference", mail.id + "/" + i);
                Tags.data(s, "EstimatedDataSize", Integer.toString(mail.attachments.get(i).content.length));
                s.endTag(null, "Attachment");
            }
            s.endTag(null, "Attachments");
        }
    }

    private static StandInProxy.Response getAttachment(User user, String reference) {
        int slash = reference == null ? -1 : reference.lastIndexOf('/');
        if (slash > 0) {
            for (Map<String, Mail> folder : user.folders.values()) {
                Mail mail = folder.get(reference.substring(0, slash));
                int index = Integer.parseInt(reference.substring(slash + 1));
                if (mail != null && index < mail.attachments.size()) {
                    return new StandInProxy.Response(200, "application/octet-stream",
                            mail.attachments.get(index).content);
                }
            }
        }
        return new StandInProxy.Response(403, "text/plain", new byte[0]);
    }

    private StandInProxy.Response sendMail(String sender, User user, StandInProxy.Request request)
            throws IOException {
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(request.body));
            Object content = message.getContent();
            String text = content instanceof String ? (String) content : "";
            StringBuilder to = new StringBuilder();
            List<String> recipients = new ArrayList<String>();
            for (Address address : message.getAllRecipients()) {
                recipients.add(((InternetAddress) address).getAddress());
                to.append(to.length() == 0 ? "" : ", ").append(address.toString());
            }
            for (String recipient : recipients) {
                if (users.containsKey(recipient)) {
                    deliver(recipient, INBOX, mail(message, to.toString(), text));
                }
            }
            if ("T".equals(request.param("SaveInSent"))) {
                Mail copy = mail(message, to.toString(), text);
                copy.read = true;
                deliver(sender, SENT, copy);
            }
            return new StandInProxy.Response(200, "text/plain", new byte[0]);
        } catch (jakarta.mail.MessagingException e) {
            return new StandInProxy.Response(400, "text/plain", new byte[0]);
        }
    }

    private static Mail mail(MimeMessage message, String to, String text)
            throws jakarta.mail.MessagingException {
        Mail mail = new Mail();
        mail.from = message.getFrom()[0].toString();
        mail.to = to;
        mail.subject = message.getSubject();
        mail.body = text;
        return mail;
    }
}
