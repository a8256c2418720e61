/*
 * Stand-in for the usage statistics server (203.0.113.10:8080, AicoMonitorConstant): it keeps
 * each upload it receives, by path, and answers with the result code the app expects.
 */
package com.huawei.dsm.mail.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsServer implements StandInProxy.Handler {

    public static final String SERVER = "203.0.113.10:8080";

    /** The uploads received, in order: the path's last part (Install, Startup, Shutdown) and the record. */
    public final List<String[]> uploads = new ArrayList<String[]>();

    /** Registers a new stand-in on the app's proxy. */
    public static StatisticsServer start() throws IOException {
        StatisticsServer server = new StatisticsServer();
        StandInProxy.get().route(SERVER, server);
        return server;
    }

    @Override
    public synchronized StandInProxy.Response handle(StandInProxy.Request request) {
        String path = request.path();
        if (!"POST".equals(request.method) || !path.startsWith("/OperationManageFlat/InfoUpload/")) {
            return new StandInProxy.Response(404, "text/plain", new byte[0]);
        }
        JSONObject reply = new JSONObject();
        try {
            new JSONObject(request.bodyText());
            uploads.add(new String[] { path.substring(path.lastIndexOf('/') + 1), request.bodyText() });
            reply.put("resultCode", "00000000").put("resultDesc", "saved");
        } catch (JSONException e) {
            try {
                reply.put("resultCode", "99999999").put("resultDesc", "not JSON");
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        notifyAll();
        return StandInProxy.Response.ok("application/json", reply.toString());
    }

    /** Waits up to ten seconds until this many uploads have arrived. */
    public synchronized List<String[]> awaitUploads(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (uploads.size() < count && System.currentTimeMillis() < end) {
            wait(end - System.currentTimeMillis());
        }
        return new ArrayList<String[]>(uploads);
    }

    /** Runs the stand-in by hand: StatisticsServer [proxy port]. */
    public static void main(String[] args) throws Exception {
        StandInProxy proxy = new StandInProxy(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        proxy.route(SERVER, new StatisticsServer());
        Thread.currentThread().join();
    }
}
