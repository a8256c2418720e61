package com.huawei.dsm.mail.exchange;

/**
 * The server refused the heartbeat interval of a Ping (status 5).
 */
public class IllegalHeartbeatException extends EasException {

    private static final long serialVersionUID = 1L;

    /** The limit the server gave, or 0. */
    public final int mLegalHeartbeat;

    public IllegalHeartbeatException(int legalHeartbeat) {
        mLegalHeartbeat = legalHeartbeat;
    }
}
