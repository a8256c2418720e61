package com.huawei.dsm.mail.util;

/**
 * Addresses of the cloud account's servers: the UP account server (login, registration, SMS
 * codes) and the DSMMessage (TPF) server. Not final: RedirectUpUrlUtil moves the UP addresses
 * when the server redirects.
 */
public class MailServerConstants {

    /**
     * RedirectUpUrlUtil replaces only the host and port and keeps each path. The TPF address below
     * is never moved by it.
     */
    public static String URL_UP_LOGIN_AUTH = "https://203.0.113.10:443/UP/loginAuth";

    public static String URL_UP_CHECK_ACCOUNT = "https://203.0.113.10:443/UP/checkAccount";

    public static String URL_UP_REGISTER_ACCOUNT = "https://203.0.113.10:443/UP/registerCloudAccount";

    public static String URL_UP_OBTAIN_VERIFICATION_CODE = "https://203.0.113.10:443/UP/getSMSAuthCode";

    public static String URL_TPF_REPLENISH_ACCOUNT_SYNC = "https://203.0.113.10:443/DSMMessage/replenishAccountSync.action";
}
