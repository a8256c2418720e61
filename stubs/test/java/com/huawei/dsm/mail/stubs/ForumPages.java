/*
 * Stand-in for the forum and community sites (forum.example, community.example) that the
 * advanced features screen opens in its WebView: it serves a plain page for each path it is
 * asked for, naming the site and the page, with links to the site's pages it has served.
 */
package com.huawei.dsm.mail.stubs;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class ForumPages implements StandInProxy.Handler {

    public static final String[] SITES = { "forum.example", "community.example" };

    private final String site;

    private final Set<String> served = new LinkedHashSet<String>();

    public ForumPages(String site) {
        this.site = site;
    }

    /** Registers a stand-in for each site on the app's proxy. */
    public static void start() throws IOException {
        for (String site : SITES) {
            StandInProxy.get().route(site, new ForumPages(site));
        }
    }

    @Override
    public synchronized StandInProxy.Response handle(StandInProxy.Request request) {
        if (!"GET".equals(request.method)) {
            return new StandInProxy.Response(405, "text/plain", new byte[0]);
        }
        String path = request.path().isEmpty() ? "/" : request.path();
        served.add(path);
        StringBuilder page = new StringBuilder("<html><head><title>").append(site).append(path)
                .append("</title></head><body><h1>").append(site).append("</h1><p>Page ")
                .append(path).append("</p><ul>");
        for (String other : served) {
            page.append("<li><a href=\"http://").append(site).append(other).append("\">").append(other)
                    .append("</a></li>");
        }
        page.append("</ul></body></html>");
        return StandInProxy.Response.ok("text/html; charset=utf-8", page.toString());
    }

    /** Runs the stand-in by hand: ForumPages [proxy port]. */
    public static void main(String[] args) throws Exception {
        StandInProxy proxy = new StandInProxy(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        for (String site : SITES) {
            proxy.route(site, new ForumPages(site));
        }
        Thread.currentThread().join();
    }
}
