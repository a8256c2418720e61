/*
 * Keeps a message's headers in jakarta InternetHeaders and its body separately. It converts to and
 * from the wire form through a jakarta MimeMessage on the shared MimeUtility.SESSION. parse copies
 * headers and body into this object, and writeTo copies them out again before writing. The header
 * getters decode values for reading: encoded subjects, address lists and RFC 822 dates.
 */
package com.huawei.dsm.mail.mail.internet;

import com.huawei.dsm.mail.mail.Address;
import com.huawei.dsm.mail.mail.Body;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.MessagingException;

import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MailDateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

/**
 * A message in MIME form: headers and a body, read from and written to the wire format.
 */
public class MimeMessage extends Message {

    protected final InternetHeaders mHeaders = new InternetHeaders();

    private Body mBody;

    public MimeMessage() {
    }

    /**
     * Reads the headers and the content of a message in MIME form.
     */
    public void parse(InputStream in) throws IOException, MessagingException {
        try {
            // The jakarta message reads the stream, and copyFrom then moves its headers and
            // content into this object.
            MimeUtility.copyFrom(new jakarta.mail.internet.MimeMessage(MimeUtility.SESSION, in),
                    this, true, "");
        } catch (jakarta.mail.MessagingException e) {
            // Jakarta failures are wrapped in the app's MessagingException, here and in writeTo.
            throw new MessagingException("Unable to parse message", e);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        try {
            jakarta.mail.internet.MimeMessage message = new jakarta.mail.internet.MimeMessage(
                    MimeUtility.SESSION);
            MimeUtility.copyTo(this, message);
            // Must come before writeTo, because it fills in headers such as MIME-Version and
            // Message-ID from the copied content.
            message.saveChanges();
            message.writeTo(out);
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException("Unable to write message", e);
        }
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
        return mHeaders.getHeader(name);
    }

    public void setHeader(String name, String value) {
        mHeaders.setHeader(name, value);
    }

    /**
     * The header lines, as they were read or set.
     */
    public Enumeration<String> getAllHeaderLines() {
        return mHeaders.getAllHeaderLines();
    }

    @Override
    public String getSubject() {
        String subject = MimeUtility.getHeader(mHeaders, "Subject", null);
        try {
            // Turns encoded words such as =?UTF-8?B?...?= into Unicode; an unknown charset gives
            // back the raw header.
            return subject == null ? null : jakarta.mail.internet.MimeUtility.decodeText(subject);
        } catch (UnsupportedEncodingException e) {
            return subject;
        }
    }

    @Override
    public Address[] getFrom() {
        // Address.parse gives an empty array when there is no From header.
        return Address.parse(MimeUtility.getHeader(mHeaders, "From", null));
    }

    @Override
    public void setFrom(Address from) {
        // Replaces any earlier From value, so the message holds one sender; names outside ASCII
        // are written encoded.
        setHeader("From", from.toInternetAddress().toString());
    }

    @Override
    public Address[] getRecipients(RecipientType type) {
        return Address.parse(MimeUtility.getHeader(mHeaders, headerName(type), null));
    }

    @Override
    public void setRecipient(RecipientType type, Address address) {
        setHeader(headerName(type), address.toInternetAddress().toString());
    }

    private static String headerName(RecipientType type) {
        // Any type other than TO or CC maps to Bcc.
        return type == RecipientType.TO ? "To" : type == RecipientType.CC ? "Cc" : "Bcc";
    }

    @Override
    public Date getSentDate() {
        String date = MimeUtility.getHeader(mHeaders, "Date", null);
        try {
            // An unparsable date gives null, the same as a missing Date header.
            return date == null ? null : new MailDateFormat().parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
