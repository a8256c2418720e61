package com.huawei.dsm.mail.exchange;

/**
 * The server refused the heartbeat interval of a Ping (status 5).
 */
public class IllegalHeartbeatException extends EasException {

    /**
     * A fixed id, so serialized exceptions stay compatible while the class is unchanged.
     */
    private static final long serialVersionUID = 1L;
}
