/*
 * Stand-in: the contacts SyncML server (http://203.0.113.10:80/sync, SyncML 1.1 with vCard 2.1),
 * behind the stand-in proxy. It keeps each user's contacts (the user of the first message's
 * Cred) as vCards under server ids (GUIDs), with the phone's id of each (LUID) once known. It
 * answers an init with its Alert (203 backup: the phone's contacts replace the stored ones; 205
 * restore: it sends all its contacts as Adds; 200 two-way: it sends the changes made on its side
 * since the last sync, or asks for a slow sync, 201, when this user never finished one), takes
 * Add, Replace and Delete in Sync messages and the Map of new ids, and names the RespURI of the
 * session in every reply.
 */
package com.huawei.dsm.mail.stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SyncMLServer implements StandInProxy.Handler {

    public static final String SERVER = "203.0.113.10:80";

    private static class Item {
        String guid;
        String luid;
        String vCard;
        boolean changedHere; // changed on the server's side since the phone last saw it
    }

    private static class Store {
        final Map<String, Item> items = new LinkedHashMap<String, Item>();
        boolean synced; // a session of this user ended with its Map

        Item byLuid(String luid) {
            for (Item item : items.values()) {
                if (luid.equals(item.luid)) {
                    return item;
                }
            }
            return null;
        }
    }

    private static class Session {
        Store store;
        int mode;
        int msgId;
        final Set<String> sentByPhone = new HashSet<String>();
    }

    private final Map<String, Store> users = new HashMap<String, Store>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private int nextGuid = 1;

    /** A new server, taking the requests for its host from the stand-in proxy. */
    public static SyncMLServer start() throws IOException {
        SyncMLServer server = new SyncMLServer();
        StandInProxy.get().route(SERVER, server);
        return server;
    }

    /** Runs the server on the proxy port given (default 18089) until stopped. */
    public static void main(String[] args) throws Exception {
        System.setProperty("dsm.proxy.port", args.length > 0 ? args[0] : "18089");
        start();
        System.out.println("SyncML server behind the proxy on 127.0.0.1:" + System.getProperty("dsm.proxy.port"));
        Thread.currentThread().join();
    }

    /** The vCards the server holds for a user. */
    public synchronized List<String> contacts(String user) {
        List<String> list = new ArrayList<String>();
        for (Item item : store(user).items.values()) {
            list.add(item.vCard);
        }
        return list;
    }

    /**
     * Changes a contact on the server's side, as its web page would: in the first vCard holding
     * find, find becomes replacement. The next two-way sync sends the change to the phone.
     */
    public synchronized boolean change(String user, String find, String replacement) {
        for (Item item : store(user).items.values()) {
            if (item.vCard.contains(find)) {
                item.vCard = item.vCard.replace(find, replacement);
                item.changedHere = true;
                return true;
            }
        }
        return false;
    }

    private Store store(String user) {
        Store store = users.get(user);
        if (store == null) {
            store = new Store();
            users.put(user, store);
        }
        return store;
    }

    @Override
    public synchronized StandInProxy.Response handle(StandInProxy.Request request) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.body));
        } catch (Exception e) {
            return new StandInProxy.Response(400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        Element hdr = child(doc.getDocumentElement(), "SyncHdr");
        Element body = child(doc.getDocumentElement(), "SyncBody");
        String sessionId = text(child(hdr, "SessionID"));
        String msgId = text(child(hdr, "MsgID"));
        StringBuilder out = new StringBuilder();
        int cmd = 1;

        Session session = sessions.get(sessionId);
        if (session == null) {
            String user = credUser(text(child(child(hdr, "Cred"), "Data")));
            if (user == null) {
                out.append(status(cmd, msgId, "0", "SyncHdr", 401));
                return reply(sessionId, 1, out, true);
            }
            session = new Session();
            session.store = store(user);
            sessions.put(sessionId, session);
            out.append(status(cmd++, msgId, "0", "SyncHdr", 212));
        } else {
            out.append(status(cmd++, msgId, "0", "SyncHdr", 200));
        }
        session.msgId++;
        Store store = session.store;

        boolean onlyAsks = true;
        boolean clientFinal = child(body, "Final") != null;
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String name = e.getTagName();
            if ("Alert".equals(name)) {
                onlyAsks = false;
                int asked = Integer.parseInt(text(child(e, "Data")));
                session.mode = asked == 200 && !store.synced ? 201 : asked;
                if (session.mode == 203) {
                    store.items.clear();
                }
                out.append(status(cmd++, msgId, text(child(e, "CmdID")), "Alert", 200));
                out.append("<Alert><CmdID>").append(cmd++).append("</CmdID><Data>").append(session.mode)
                        .append("</Data><Item><Target><LocURI>./contact</LocURI></Target>")
                        .append("<Source><LocURI>./contact</LocURI></Source></Item></Alert>");
            } else if ("Put".equals(name) || "Get".equals(name)) {
                out.append(status(cmd++, msgId, text(child(e, "CmdID")), name, 200));
            } else if ("Sync".equals(name)) {
                onlyAsks = false;
                out.append(status(cmd++, msgId, text(child(e, "CmdID")), "Sync", 200));
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element) {
                        Element change = (Element) c;
                        String tag = change.getTagName();
                        if ("Add".equals(tag) || "Replace".equals(tag) || "Delete".equals(tag)) {
                            int code = takeChange(session, tag, change);
                            out.append(status(cmd++, msgId, text(child(change, "CmdID")), tag, code));
                        }
                    }
                }
            } else if ("Map".equals(name)) {
                onlyAsks = false;
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element && "MapItem".equals(((Element) c).getTagName())) {
                        String guid = text(child(child((Element) c, "Target"), "LocURI"));
                        String luid = text(child(child((Element) c, "Source"), "LocURI"));
                        Item item = store.items.get(guid);
                        if (item != null) {
                            item.luid = luid;
                        }
                    }
                }
                out.append(status(cmd++, msgId, text(child(e, "CmdID")), "Map", 200));
                store.synced = true;
                sessions.remove(sessionId);
                return reply(sessionId, session.msgId, out, true);
            }
        }
        if (onlyAsks && session.mode != 203) {
            out.append(serverChanges(session, cmd));
            return reply(sessionId, session.msgId, out, true);
        }
        if (session.mode == 203 && clientFinal && !onlyAsks) {
            store.synced = true;
        }
        return reply(sessionId, session.msgId, out, clientFinal);
    }

    /** Applies one change the phone sent; gives its status code. */
    private int takeChange(Session session, String tag, Element change) {
        Element itemEl = child(change, "Item");
        String luid = text(child(child(itemEl, "Source"), "LocURI"));
        Store store = session.store;
        Item item = luid == null ? null : store.byLuid(luid);
        if ("Delete".equals(tag)) {
            if (item == null) {
                return 211;
            }
            store.items.remove(item.guid);
            return 200;
        }
        String vCard = text(child(itemEl, "Data")).trim(); // a Delete carries no Data
        if (item == null) {
            item = new Item();
            item.guid = "guid-" + (nextGuid++);
            item.luid = luid;
            store.items.put(item.guid, item);
            item.vCard = vCard;
            session.sentByPhone.add(item.guid);
            return 201;
        }
        item.vCard = vCard;
        item.changedHere = false;
        session.sentByPhone.add(item.guid);
        return 200;
    }

    /** The Sync with what the phone lacks: everything for a restore, the server's changes for a two-way sync. */
    private String serverChanges(Session session, int cmd) {
        StringBuilder changes = new StringBuilder();
        int count = 0;
        int syncCmd = cmd++;
        for (Item item : session.store.items.values()) {
            boolean send;
            if (session.mode == 205) {
                send = true;
            } else if (session.mode == 201) {
                send = !session.sentByPhone.contains(item.guid) || item.changedHere;
            } else {
                send = item.changedHere || item.luid == null;
            }
            if (!send) {
                continue;
            }
            item.changedHere = false;
            count++;
            // the phone has it under its LUID: a Replace; else an Add that the Map answers
            if (session.mode != 205 && item.luid != null
                    && (session.mode == 200 || session.sentByPhone.contains(item.guid))) {
                changes.append("<Replace><CmdID>").append(cmd++).append("</CmdID><Meta><Type>text/x-vcard</Type></Meta>")
                        .append("<Item><Target><LocURI>").append(item.luid).append("</LocURI></Target>")
                        .append("<Data><![CDATA[").append(item.vCard).append("]]></Data></Item></Replace>");
            } else {
                changes.append("<Add><CmdID>").append(cmd++).append("</CmdID><Meta><Type>text/x-vcard</Type></Meta>")
                        .append("<Item><Source><LocURI>").append(item.guid).append("</LocURI></Source>")
                        .append("<Data><![CDATA[").append(item.vCard).append("]]></Data></Item></Add>");
            }
        }
        return "<Sync><CmdID>" + syncCmd + "</CmdID><Target><LocURI>./contact</LocURI></Target>"
                + "<Source><LocURI>./contact</LocURI></Source><NumberOfChanges>" + count + "</NumberOfChanges>"
                + changes + "</Sync>";
    }

    private StandInProxy.Response reply(String sessionId, int msgId, CharSequence body, boolean fin) {
        String xml = "<SyncML><SyncHdr><VerDTD>1.1</VerDTD><VerProto>SyncML/1.1</VerProto><SessionID>" + sessionId
                + "</SessionID><MsgID>" + msgId + "</MsgID><RespURI>http://" + SERVER + "/sync/" + sessionId
                + "</RespURI></SyncHdr><SyncBody>" + body + (fin ? "<Final/>" : "") + "</SyncBody></SyncML>";
        return StandInProxy.Response.ok("application/vnd.syncml+xml", xml);
    }

    private static String status(int cmdId, String msgRef, String cmdRef, String cmd, int code) {
        return "<Status><CmdID>" + cmdId + "</CmdID><MsgRef>" + msgRef + "</MsgRef><CmdRef>" + cmdRef
                + "</CmdRef><Cmd>" + cmd + "</Cmd><Data>" + code + "</Data></Status>";
    }

    /** The user of a basic Cred: Base64 of "user:serviceToken=...". */
    private static String credUser(String data) {
        if (data == null) {
            return null;
        }
        String cred = new String(Base64.getMimeDecoder().decode(data.trim()), StandardCharsets.UTF_8);
        int colon = cred.indexOf(':');
        return colon <= 0 ? null : cred.substring(0, colon);
    }

    private static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getTagName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element e) {
        return e == null ? null : e.getTextContent();
    }
}
