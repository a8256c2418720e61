/*
 * Copies a stream once, in the constructor, into a new temporary file in the app's cache folder.
 * Each getInputStream call then opens a fresh stream on that file, so the content can be read more
 * than once.
 */
package com.huawei.dsm.mail.mail.internet;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.mail.Body;
import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.util.BinaryTempFileBodyIOException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Binary content, such as an attachment, kept in a file in the app's cache folder rather than in
 * memory.
 */
public class BinaryTempFileBody implements Body {

    private final File mFile;

    /**
     * Copies the stream to a new temporary file.
     */
    public BinaryTempFileBody(InputStream in) throws IOException {
        mFile = File.createTempFile("body", null, DSMMail.app.getCacheDir());
        // The output is closed in finally even when reading or writing throws.
        OutputStream out = new FileOutputStream(mFile);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    // Only write failures become BinaryTempFileBodyIOException; failures reading
                    // the source stream pass through as plain IOException.
                    throw new BinaryTempFileBodyIOException(e);
                }
            }
        } finally {
            out.close();
        }
    }

    public File getFile() {
        return mFile;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            return new FileInputStream(mFile);
        } catch (IOException e) {
            // Raised when the file can no longer be opened.
            throw new MessagingException("Body file missing", e);
        }
    }
}
