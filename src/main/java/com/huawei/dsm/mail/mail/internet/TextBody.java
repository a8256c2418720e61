/*
 * Holds text content in memory as a message body, returned as the string itself or as a fresh
 * stream of its bytes.
 */
package com.huawei.dsm.mail.mail.internet;

import com.huawei.dsm.mail.mail.Body;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text content, held in memory.
 */
public class TextBody implements Body {

    private final String mText;

    public TextBody(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    /**
     * The text in UTF-8.
     */
    @Override
    public InputStream getInputStream() {
        // Each call encodes the text anew, so every stream starts at the first byte.
        return new ByteArrayInputStream(mText.getBytes(StandardCharsets.UTF_8));
    }
}
