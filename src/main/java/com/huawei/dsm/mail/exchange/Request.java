package com.huawei.dsm.mail.exchange;

/**
 * Base class for requests. Each Request carries the id of its message and
 * the time at which it was created.
 */

public abstract class Request {
    public long mTimeStamp;
    public long mMessageId;

    /**
     * Stamps creation time in epoch milliseconds; subclasses set mMessageId.
     */
    public Request() {
        mTimeStamp = System.currentTimeMillis();
    }
}
