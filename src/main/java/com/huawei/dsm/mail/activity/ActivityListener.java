package com.huawei.dsm.mail.activity;

import android.content.Context;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.controller.MessagingListener;

/**
 * The base of the listeners that screens and the widget give to the messaging controller.
 */
public class ActivityListener extends MessagingListener {

    /**
     * What to tell the user of a failed send or mail check: a refused login, or a server that
     * could not be reached, with the server's words.
     */
    public static String failureText(Context context, Throwable t) {
        // The starting text is the outermost message, which may be null. Each cause with a message
        // replaces it, so the deepest one wins.
        String detail = t.getMessage();
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            // A login refusal anywhere in the chain wins over everything else.
            if (cause instanceof jakarta.mail.AuthenticationFailedException) {
                return context.getString(R.string.account_setup_failed_dlg_auth_message_fmt,
                        cause.getMessage());
            }
            if (cause.getMessage() != null) {
                detail = cause.getMessage();
            }
        }
        // Example: "Send failed" caused by "Connection refused" shows "Connection refused". If no
        // cause has a message, detail stays null.
        return context.getString(R.string.account_setup_failed_dlg_server_message_fmt, detail);
    }
}
