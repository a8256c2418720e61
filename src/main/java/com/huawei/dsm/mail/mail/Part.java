package com.huawei.dsm.mail.mail;

/**
 * A message or a part of one: headers and a body.
 */
public interface Part {

    /**
     * May be null: the MIME classes hold no body until one is set.
     */
    Body getBody();

    void setBody(Body body);

    /**
     * The Content-Type header, "text/plain" when there is none.
     */
    String getContentType();

    /**
     * The Content-Disposition header, or null.
     */
    String getDisposition();

    /**
     * The values of a header, or null when it is absent.
     */
    String[] getHeader(String name);
}
