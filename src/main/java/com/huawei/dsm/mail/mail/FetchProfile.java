package com.huawei.dsm.mail.mail;

import java.util.ArrayList;

/**
 * What a folder's fetch loads into its messages: the headers (ENVELOPE) and the content (BODY).
 * The flags are loaded with any fetch.
 */
public class FetchProfile extends ArrayList<FetchProfile.Item> {

    private static final long serialVersionUID = 1L;

    /**
     * A profile may hold both items. An empty one loads only the flags.
     */
    public enum Item {
        ENVELOPE, BODY
    }
}
