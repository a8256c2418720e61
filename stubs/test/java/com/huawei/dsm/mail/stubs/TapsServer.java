/*
 * Stand-in for the TAPS application server (http://203.0.113.10:38180/TAPS/TAPSService), which
 * tells the app where to download its companion applications. It keeps the applications it is
 * given (id, version, download URL) and answers each "appdownload" request with those of the
 * requested ids it offers; a suspended server answers with its error result code.
 */
package com.huawei.dsm.mail.stubs;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapsServer implements StandInProxy.Handler {

    public static final String SERVER = "203.0.113.10:38180";

    public static final String RESULT_OK = "0000";

    /** The answer to a request that is not a well-formed appdownload request. */
    public static final String RESULT_BAD_REQUEST = "1001";

    private final Map<String, String[]> apps = new LinkedHashMap<String, String[]>();

    private String suspended;

    /** Registers a new stand-in on the app's proxy. */
    public static TapsServer start() throws IOException {
        TapsServer server = new TapsServer();
        StandInProxy.get().route(SERVER, server);
        return server;
    }

    /** Offers an application: its id, its latest version and where it is downloaded from. */
    public synchronized TapsServer offer(String id, String version, String url) {
        apps.put(id, new String[] { version, url });
        return this;
    }

    /** Out of service: every request is answered with this result code (null: back in service). */
    public synchronized void suspend(String resultCode) {
        suspended = resultCode;
    }

    @Override
    public synchronized StandInProxy.Response handle(StandInProxy.Request request) {
        if (!"POST".equals(request.method) || !"/TAPS/TAPSService".equals(request.path())) {
            return new StandInProxy.Response(404, "text/plain", new byte[0]);
        }
        JSONObject reply = new JSONObject();
        try {
            reply.put("type", "appdownload");
            String result = RESULT_BAD_REQUEST;
            try {
                JSONObject asked = new JSONObject(request.bodyText());
                reply.put("type", asked.optString("type")).put("sequenceId", asked.optString("sequence_id"));
                if (suspended != null) {
                    result = suspended;
                } else if ("appdownload".equals(asked.optString("type")) && asked.has("body")) {
                    reply.put("body", new JSONObject().put("apps", offered(asked.getJSONObject("body"))));
                    result = RESULT_OK;
                }
            } catch (JSONException e) {
                result = RESULT_BAD_REQUEST;
            }
            reply.put("result", result);
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
        return StandInProxy.Response.ok("application/json", reply.toString());
    }

    /** The offered applications among those asked for. */
    private JSONArray offered(JSONObject body) throws JSONException {
        JSONArray asked = body.getJSONArray("apps");
        JSONArray found = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            String id = asked.getJSONObject(i).getString("id");
            String[] app = apps.get(id);
            if (app != null) {
                found.put(new JSONObject().put("id", id).put("url", app[1]).put("version", app[0]));
            }
        }
        return found;
    }

    /** Runs the stand-in by hand: TapsServer [proxy port] [id version url]... */
    public static void main(String[] args) throws Exception {
        StandInProxy proxy = new StandInProxy(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        TapsServer server = new TapsServer();
        for (int i = 1; i + 2 < args.length; i += 3) {
            server.offer(args[i], args[i + 1], args[i + 2]);
        }
        proxy.route(SERVER, server);
        Thread.currentThread().join();
    }
}
