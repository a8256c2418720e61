/*
 * Stand-in: the contacts backup (CAB) JSON server (util.FusionField.cabUrl,
 * http://203.0.113.10:8090/cab), behind the stand-in proxy. Per user (the Authorization header's
 * "user:user") it keeps the contact lists and the contacts a backup posts, each under an id it
 * gives, and a version that rises with each change; it deletes them on request and returns all
 * contacts on get/all.
 */
package com.huawei.dsm.mail.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CabServer implements StandInProxy.Handler {

    public static final String SERVER = "203.0.113.10:8090";

    private static class Book {
        final Map<String, JSONObject> lists = new LinkedHashMap<String, JSONObject>();
        final Map<String, JSONObject> contacts = new LinkedHashMap<String, JSONObject>();
        int version;
    }

    private final Map<String, Book> books = new HashMap<String, Book>();
    private int nextId = 1;

    /** A new server, taking the requests for its host from the stand-in proxy. */
    public static CabServer start() throws IOException {
        CabServer server = new CabServer();
        StandInProxy.get().route(SERVER, server);
        return server;
    }

    /** Runs the server on the proxy port given (default 18089) until stopped. */
    public static void main(String[] args) throws Exception {
        System.setProperty("dsm.proxy.port", args.length > 0 ? args[0] : "18089");
        start();
        System.out.println("CAB server behind the proxy on 127.0.0.1:" + System.getProperty("dsm.proxy.port"));
        Thread.currentThread().join();
    }

    /** The contacts (their ContactInfo objects) a user has backed up. */
    public synchronized List<JSONObject> contacts(String user) {
        Book book = books.get(user);
        return book == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(book.contacts.values());
    }

    @Override
    public synchronized StandInProxy.Response handle(StandInProxy.Request request) throws IOException {
        String auth = request.header("Authorization");
        int colon = auth == null ? -1 : auth.indexOf(':');
        if (colon <= 0) {
            return new StandInProxy.Response(401, "text/plain", "no user".getBytes(StandardCharsets.UTF_8));
        }
        Book book = books.get(auth.substring(0, colon));
        if (book == null) {
            book = new Book();
            books.put(auth.substring(0, colon), book);
        }
        String path = request.path();
        try {
            JSONObject reply = new JSONObject();
            if ("DELETE".equals(request.method) && path.endsWith("/v1/contactlists/me/all")) {
                book.lists.clear();
                book.version++;
            } else if ("DELETE".equals(request.method) && path.endsWith("/v1/contacts/me/all")) {
                book.contacts.clear();
                book.version++;
            } else if ("POST".equals(request.method) && path.endsWith("/v1/contactlists/me")) {
                JSONArray lists = new JSONObject(request.bodyText()).getJSONArray("ContactListWithContactIDs");
                JSONArray ids = new JSONArray();
                for (int i = 0; i < lists.length(); i++) {
                    String id = String.valueOf(nextId++);
                    book.lists.put(id, lists.getJSONObject(i).getJSONObject("ContactList"));
                    ids.put(id);
                }
                book.version++;
                reply.put("ContactListIDs", ids);
            } else if ("POST".equals(request.method) && path.endsWith("/v1/contacts/me")) {
                JSONArray contacts = new JSONObject(request.bodyText()).getJSONArray("ContactWithListIDs");
                for (int i = 0; i < contacts.length(); i++) {
                    book.contacts.put(String.valueOf(nextId++), contacts.getJSONObject(i).getJSONObject("ContactInfo"));
                }
                book.version++;
            } else if ("POST".equals(request.method) && path.endsWith("/v1/contacts/me/get/all")) {
                JSONArray all = new JSONArray();
                for (Map.Entry<String, JSONObject> e : book.contacts.entrySet()) {
                    all.put(new JSONObject().put("contactID", e.getKey()).put("contactInfo", e.getValue()));
                }
                reply.put("contactWithIDs", all).put("addrBookVersion", "v" + book.version)
                        .put("totalCount", all.length());
                return StandInProxy.Response.ok("application/json", reply.toString());
            } else {
                return new StandInProxy.Response(404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
            }
            reply.put("AddrBookVersion", "v" + book.version);
            return StandInProxy.Response.ok("application/json", reply.toString());
        } catch (JSONException e) {
            return new StandInProxy.Response(400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
