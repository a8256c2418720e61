/*
 * Keeps a part's headers in jakarta InternetHeaders and its body beside them. Content type and
 * disposition are read from those headers, with text/plain or null where the header is missing.
 */
package com.huawei.dsm.mail.mail.internet;

import com.huawei.dsm.mail.mail.Body;
import com.huawei.dsm.mail.mail.BodyPart;

import jakarta.mail.internet.InternetHeaders;

/**
 * A part of a multipart in MIME form: headers and a body.
 */
public class MimeBodyPart extends BodyPart {

    protected final InternetHeaders mHeaders = new InternetHeaders();

    private Body mBody;

    public MimeBodyPart() {
    }

    public MimeBodyPart(Body body, String contentType) {
        mBody = body;
        // setHeader replaces any value the header already had, so a part has a single
        // Content-Type.
        setHeader("Content-Type", contentType);
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public void setBody(Body body) {
        mBody = body;
    }

    @Override
    public String getContentType() {
        return MimeUtility.getHeader(mHeaders, "Content-Type", "text/plain");
    }

    @Override
    public String getDisposition() {
        return MimeUtility.getHeader(mHeaders, "Content-Disposition", null);
    }

    @Override
    public String[] getHeader(String name) {
        // Null when the part has no header of that name.
        return mHeaders.getHeader(name);
    }

    public void setHeader(String name, String value) {
        mHeaders.setHeader(name, value);
    }
}
