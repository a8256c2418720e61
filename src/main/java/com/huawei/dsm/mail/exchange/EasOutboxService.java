/*
 * Sends one outgoing message, already wrapped as an HTTP entity, through the POST helper inherited
 * from EasSyncService, using the SendMail command with SaveInSent=T. The raw HTTP status goes back
 * to the caller, which decides what counts as success; 200 and other codes differ here only in
 * what gets logged.
 */
package com.huawei.dsm.mail.exchange;

import android.content.Context;
import android.util.Log;

import com.huawei.dsm.mail.mail.Folder;
import com.huawei.dsm.mail.mail.MessagingException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class EasOutboxService extends EasSyncService {

    private static final String TAG = "EasOutboxService";
    /**
     * Fifteen minutes (15 × 60 × 1000 = 900000 ms), used as the timeout of the SendMail POST.
     */
    public static final int SEND_MAIL_TIMEOUT = 15 * 60 * 1000;
    public static final int SEND_FAILED = 1;

    public EasOutboxService(Context _context, Folder _folder) {
        super(_context, _folder);
    }

    public int sendMessage(HttpEntity entity) throws IOException, MessagingException {
        String cmd = "SendMail&SaveInSent=T";
        HttpResponse resp = sendHttpClientPost(cmd, entity, SEND_MAIL_TIMEOUT);
        int code = resp.getStatusLine().getStatusCode();
        if (code == HttpStatus.SC_OK) {
            Log.i("AicoMail", "EasOutboxService.sendMessage()" + " Deleting message...");
        } else {
            Log.i("AicoMail", "EasOutboxService.sendMessage() " + "Message sending failed, code: " + code);
        }
        return code;
    }

}
