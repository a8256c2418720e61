package com.huawei.dsm.mail;

/**
 * The manifest contains a series of constants for use in accessing the content provider.
 */
public final class Manifest {

    /**
     * Strings match the permission names declared for the content provider, so renaming one here
     * breaks callers that check it.
     */
    public static final class permission {
        /**
         * The permission required for allowing access to attachments.
         */
        public static final String READ_ATTACHMENT = "com.huawei.dsm.mail.permission.READ_ATTACHMENT";

        /**
         * The permission required for reading message information.
         */
        public static final String READ_MESSAGES = "com.huawei.dsm.mail.permission.READ_MESSAGES";

        /**
         * The permission required for deleting messages.
         */
        public static final String DELETE_MESSAGES = "com.huawei.dsm.mail.permission.DELETE_MESSAGES";

        /**
         * The permission required for remote control of the mail client.
         */
        public static final String REMOTE_CONTROL = "com.huawei.dsm.mail.permission.REMOTE_CONTROL";
    }
}
