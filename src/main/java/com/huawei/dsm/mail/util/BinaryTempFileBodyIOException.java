package com.huawei.dsm.mail.util;

import java.io.IOException;

/**
 * The content of a part could not be saved to its temporary file (storage full or missing).
 */
public class BinaryTempFileBodyIOException extends IOException {

    private static final long serialVersionUID = 1L;

    public BinaryTempFileBodyIOException(IOException cause) {
        // Keeps the cause's message so logs read the same, with the cause attached for its stack
        // trace.
        super(cause.getMessage(), cause);
    }
}
