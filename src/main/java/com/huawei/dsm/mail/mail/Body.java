package com.huawei.dsm.mail.mail;

import java.io.InputStream;

/**
 * The content of a part: text, binary data or a multipart holding more parts.
 */
public interface Body {

    /**
     * The content, decoded (no transfer encoding).
     */
    InputStream getInputStream() throws MessagingException;
}
