package com.huawei.dsm.mail.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Moves the UP server's addresses in MailServerConstants to the server a redirect names, keeping
 * each address's path. A redirect names a URL or "host:port".
 */
public class RedirectUpUrlUtil {

    public static void initRedirectUpLoginurl(String aRedirect) {
        MailServerConstants.URL_UP_LOGIN_AUTH = rebase(MailServerConstants.URL_UP_LOGIN_AUTH, aRedirect);
    }

    public static void initRedirectCheckaccountUrl(String aRedirect) {
        MailServerConstants.URL_UP_CHECK_ACCOUNT = rebase(MailServerConstants.URL_UP_CHECK_ACCOUNT,
                aRedirect);
    }

    /**
     * Moves the registration and the SMS code addresses, which the same server serves.
     */
    public static void initRedirectRegisterUrl(String aRedirect) {
        MailServerConstants.URL_UP_REGISTER_ACCOUNT = rebase(
                MailServerConstants.URL_UP_REGISTER_ACCOUNT, aRedirect);
        MailServerConstants.URL_UP_OBTAIN_VERIFICATION_CODE = rebase(
                MailServerConstants.URL_UP_OBTAIN_VERIFICATION_CODE, aRedirect);
    }

    /**
     * After a login: the site that holds the account (the login reply's siteId) serves its later
     * UP requests, so they go to the server that took the login.
     */
    public static void initRedirectUpUrl(String aSiteId) {
        // A null or empty siteId leaves every address unchanged.
        if (aSiteId != null && aSiteId.length() > 0) {
            initRedirectCheckaccountUrl(MailServerConstants.URL_UP_LOGIN_AUTH);
            initRedirectRegisterUrl(MailServerConstants.URL_UP_LOGIN_AUTH);
        }
    }

    private static String rebase(String aUrl, String aRedirect) {
        try {
            URL url = new URL(aUrl);
            // aRedirect must not be null. A full URL gives only its host and port, dropping its
            // scheme and path. Anything else, such as "h2:8443", is used as written.
            String server = aRedirect.contains("://") ? new URL(aRedirect).getAuthority() : aRedirect;
            // The old scheme is kept. getFile returns the path together with any query.
            return url.getProtocol() + "://" + server + url.getFile();
        } catch (MalformedURLException e) {
            // If either address is malformed, this address stays as it was.
            return aUrl;
        }
    }
}
