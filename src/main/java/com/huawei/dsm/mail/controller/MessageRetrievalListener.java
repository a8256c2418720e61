package com.huawei.dsm.mail.controller;

import com.huawei.dsm.mail.mail.Message;

/**
 * Told of each message as a folder loads it.
 */
public interface MessageRetrievalListener {

    /**
     * Called as loading of the message with this uid begins. The message is number out of ofTotal.
     */
    void messageStarted(String uid, int number, int ofTotal);

    void messageFinished(Message message, int number, int ofTotal);
}
