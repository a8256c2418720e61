package com.huawei.dsm.mail.exchange;

/**
 * Exchange ActiveSync settings: logging switches and the protocol this client speaks.
 */
public class Eas {

    /** Whether the Exchange code logs what it does. */
    public static boolean USER_LOG = false;

    /** Whether that log also goes to the log file (util.FileLogger). */
    public static boolean FILE_LOG = false;

    /** The protocol version sent with each request; the server must offer it. */
    public static final String PROTOCOL_VERSION = "12.0";

    /**
     * Sent as the DeviceType query parameter of every command.
     */
    public static final String DEVICE_TYPE = "Android";

    /** Folder types of a FolderSync answer. */
    public static final int FOLDER_TYPE_INBOX = 2;

    /** Ping answers. */
    public static final int PING_STATUS_OK = 1;
    /**
     * Only 2 makes runPingLoop sync. 5 and 7 end the loop with their own exceptions, and any
     * status other than 1 ends it with an IOException.
     */
    public static final int PING_STATUS_CHANGES = 2;
    public static final int PING_STATUS_HEARTBEAT_OUT_OF_RANGE = 5;
    public static final int PING_STATUS_FOLDER_LIST_STALE = 7;
}
