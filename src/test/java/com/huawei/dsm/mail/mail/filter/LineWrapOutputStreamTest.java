/*
 * Checks that after a flush has written an 8-byte line through a wrapper with width 10, writing
 * one more byte adds a single CRLF and does not write the flushed bytes again.
 */
package com.huawei.dsm.mail.mail.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class LineWrapOutputStreamTest {

    @Test
    public void flushedFullLineIsNotWrittenAgain() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LineWrapOutputStream wrap = new LineWrapOutputStream(out, 10);
        wrap.write("abcdefgh".getBytes());
        wrap.flush();
        wrap.write('X');
        wrap.flush();
        assertEquals("abcdefgh\r\nX", out.toString());
    }
}
