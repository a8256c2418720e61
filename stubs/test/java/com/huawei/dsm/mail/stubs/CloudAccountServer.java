/*
 * Stand-in for the cloud account's servers, reached through StandInProxy: the UP account server
 * (login, account check, registration and SMS codes; XML over https on 203.0.113.10 under /UP/),
 * the DSMMessage server on the same host (service token check, account sync, SMS codes and
 * password resets; JSON under /DSMMessage/) and the update server (download.example). It keeps
 * the registered accounts with their password digests, the SMS codes it sent and the service
 * tokens it issued, in memory, and answers the update check from the component list it is given.
 */
package com.huawei.dsm.mail.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAccountServer implements StandInProxy.Handler {

    public static final String HOST = "203.0.113.10";

    public static final String UPDATE_HOST = "download.example";

    /** UP result codes. */
    private static final String UP_OK = "0";
    private static final String UP_NO_ACCOUNT = "70002001";
    private static final String UP_WRONG_PASSWORD = "70002003";
    private static final String UP_ACCOUNT_EXISTS = "70002005";
    private static final String UP_BAD_REQUEST = "70001102";
    private static final String UP_WRONG_CODE = "70002039";

    /** DSMMessage return codes. */
    private static final String OK = "00000000";
    private static final String USER_EXISTS = "30200003";
    private static final String SESSION_EXPIRED = "21000022";
    private static final String NO_ACCOUNT = "30200001";
    private static final String WRONG_PASSWORD = "30200002";
    private static final String WRONG_CODE = "30200010";

    private static class Account {
        String digest;
        String userId;
        boolean synced;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final List<String[]> components = new ArrayList<String[]>();
    private final List<String> resetMails = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10000001;
    private volatile boolean answering = true;

    /** A new server, taking the requests for its hosts from the stand-in proxy. */
    public static CloudAccountServer start() throws IOException {
        CloudAccountServer server = new CloudAccountServer();
        StandInProxy.get().route(HOST, server);
        StandInProxy.get().route(UPDATE_HOST, server);
        return server;
    }

    /** Runs the server on the proxy port given (default 18089) until stopped. */
    public static void main(String[] args) throws Exception {
        System.setProperty("dsm.proxy.port", args.length > 0 ? args[0] : "18089");
        start();
        System.out.println("cloud account servers behind the proxy on 127.0.0.1:" + System.getProperty("dsm.proxy.port"));
        Thread.currentThread().join();
    }

    /** Registers an account as the registration would: an email address or "00" + phone number. */
    public synchronized void addAccount(String account, String password) {
        newAccount(account, digest(password));
    }

    /** The last SMS code sent to this phone account and not used yet, or null. */
    public synchronized String smsCode(String account) {
        return smsCodes.get(normalize(account));
    }

    /** Whether the account's password is this one. */
    public synchronized boolean hasPassword(String account, String password) {
        Account a = accounts.get(normalize(account));
        return a != null && a.digest.equals(digest(password));
    }

    /** The email addresses a reset link was sent to. */
    public synchronized List<String> resetMails() {
        return new ArrayList<String>(resetMails);
    }

    /** Offers this build of the app to the update check. */
    public synchronized void addComponent(String name, String version, String description) {
        components.add(new String[] { name, version, description });
    }

    /** With false, the servers give no answer (as when down). */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    @Override
    public synchronized StandInProxy.Response handle(StandInProxy.Request request) throws IOException {
        if (!answering) {
            return new StandInProxy.Response(503, "text/plain", new byte[0]);
        }
        String path = request.path();
        String body = request.bodyText();
        try {
            if (UPDATE_HOST.equals(request.host) && path.equals("/OUS/webService/checkVersion.action")) {
                return checkVersion(body);
            } else if (path.startsWith("/UP/")) {
                return xml(up(path.substring(4), body));
            } else if (path.startsWith("/DSMMessage/")) {
                return StandInProxy.Response.ok("application/json", dsmMessage(path.substring(12),
                        new JSONObject(body)).toString());
            }
        } catch (JSONException e) {
            return new StandInProxy.Response(400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new StandInProxy.Response(404, "text/plain", new byte[0]);
    }

    private String up(String action, String body) {
        String account = normalize(element(body, "userAccount"));
        Account a = account == null ? null : accounts.get(account);
        if ("loginAuth".equals(action)) {
            if (a == null) {
                return result(UP_NO_ACCOUNT, "");
            } else if (!a.digest.equals(element(body, "password"))) {
                return result(UP_WRONG_PASSWORD, "");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, a.userId);
            return result(UP_OK, "<userId>" + a.userId + "</userId><serviceToken>" + token
                    + "</serviceToken><siteId>1</siteId>");
        } else if ("checkAccount".equals(action) && account != null) {
            return result(UP_OK, "<existCloudAccount>" + (a == null ? "0" : "1") + "</existCloudAccount>");
        } else if ("registerCloudAccount".equals(action) && account != null) {
            if (a != null) {
                return result(UP_ACCOUNT_EXISTS, "");
            } else if ("2".equals(element(body, "accountType")) && !useCode(account, element(body, "authCode"))) {
                return result(UP_WRONG_CODE, "");
            }
            a = newAccount(account, element(body, "password"));
            return result(UP_OK, "<userID>" + a.userId + "</userID>");
        } else if ("getSMSAuthCode".equals(action) && account != null) {
            String user = element(body, "userAccount");
            if (!md5(user + ":Realm").equals(element(body, "verifyCode"))) {
                return result(UP_BAD_REQUEST, "");
            }
            sendCode(account);
            return result(UP_OK, "<version>02.01</version><mobilePhone>" + user + "</mobilePhone>");
        }
        return result(UP_BAD_REQUEST, "");
    }

    private JSONObject dsmMessage(String action, JSONObject request) throws JSONException {
        String code = NO_ACCOUNT;
        String account = normalize(request.optString("userAccount", null));
        Account a = account == null ? null : accounts.get(account);
        if ("serviceTokenAuth.action".equals(action)) {
            code = tokens.containsKey(request.optString("serviceToken")) ? OK : SESSION_EXPIRED;
        } else if ("replenishAccountSync.action".equals(action)) {
            a = null;
            for (Account each : accounts.values()) {
                if (each.userId.equals(request.optString("userID"))) {
                    a = each;
                }
            }
            if (a != null && !a.digest.equals(request.optString("password"))) {
                code = WRONG_PASSWORD;
            } else if (a != null) {
                code = a.synced ? USER_EXISTS : OK;
                a.synced = true;
            }
        } else if ("getSMSAuthCode.action".equals(action) && a != null) {
            sendCode(account);
            code = OK;
        } else if ("resetPwdBySMS.action".equals(action) && a != null) {
            code = WRONG_CODE;
            if (useCode(account, request.optString("smsAuthCode"))) {
                a.digest = request.getString("newPassword");
                code = OK;
            }
        } else if ("sendResetPwdUrlToEmail.action".equals(action) && a != null) {
            resetMails.add(request.getString("email"));
            code = OK;
        }
        return new JSONObject().put("returnCode", code).put("msg", code.equals(OK) ? "success" : "failed");
    }

    private StandInProxy.Response checkVersion(String body) {
        Matcher m = Pattern.compile("<rule name=\"Version\">([^<]*)</rule>").matcher(body);
        String current = m.find() ? m.group(1) : "0";
        StringBuilder list = new StringBuilder();
        for (String[] c : components) {
            if (compareVersions(c[1], current) > 0) {
                list.append("<component><name>").append(c[0]).append("</name><version>").append(c[1])
                        .append("</version><versionid>").append(c[1].replace(".", ""))
                        .append("</versionid><description>").append(c[2])
                        .append("</description><url>http://").append(UPDATE_HOST).append("/OUS/download/")
                        .append(c[1]).append("/</url></component>");
            }
        }
        String status = list.length() > 0 ? "0" : "1";
        return StandInProxy.Response.ok("text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><status>"
                + status + "</status><components>" + list + "</components></root>");
    }

    private Account newAccount(String account, String digest) {
        Account a = new Account();
        a.digest = digest;
        a.userId = String.valueOf(nextUserId++);
        accounts.put(normalize(account), a);
        return a;
    }

    /** Sends a new six-digit code to the phone account (kept for smsCode). */
    private void sendCode(String account) {
        smsCodes.put(account, String.format("%06d", random.nextInt(1000000)));
    }

    /** Whether the code is the one sent to the account; a right code is used up. */
    private boolean useCode(String account, String code) {
        boolean right = code != null && code.equals(smsCodes.get(account));
        if (right) {
            smsCodes.remove(account);
        }
        return right;
    }

    /** Phone accounts arrive as "+86..." or "0086...": both are the same account. */
    private static String normalize(String account) {
        return account == null || account.length() == 0 ? null
                : account.startsWith("+") ? "00" + account.substring(1) : account;
    }

    private static String xmlText(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? xmlText(m.group(1)) : null;
    }

    private static String result(String code, String children) {
        return "<result resultCode=\"" + code + "\">" + children + "</result>";
    }

    private static StandInProxy.Response xml(String result) {
        return StandInProxy.Response.ok("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + result);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String digest(String password) {
        return hex("SHA-256", password);
    }

    private static String md5(String text) {
        return hex("MD5", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
