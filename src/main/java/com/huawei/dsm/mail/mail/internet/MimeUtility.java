package com.huawei.dsm.mail.mail.internet;

import com.huawei.dsm.mail.mail.Body;
import com.huawei.dsm.mail.mail.Multipart;
import com.huawei.dsm.mail.mail.Part;

import jakarta.activation.DataHandler;
import jakarta.mail.Header;
import jakarta.mail.Session;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimePart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * MIME helpers: which parts of a message are shown and which are attachments, and the copy of
 * parts from and to Jakarta Mail, which reads and writes the wire format.
 */
public class MimeUtility {

    /**
     * Set on an attachment whose content was left on the server: the IMAP section of the part
     * ("2", "1.3"), empty for the whole message body.
     */
    public static final String HEADER_SECTION = "X-DSM-Section";

    /**
     * Set on an attachment: the size of its content in bytes, decoded; estimated from the encoded
     * size the server gives when the content was left on the server.
     */
    public static final String HEADER_SIZE = "X-DSM-Size";

    /**
     * Built from empty properties; here it only builds messages in memory.
     */
    static final Session SESSION = Session.getInstance(new Properties());

    /**
     * Sorts the leaf parts of a part: plain and HTML text that is not an attachment is shown
     * (viewables), the others are attachments; both in order, depth first.
     */
    public static void collectParts(Part part, ArrayList<Part> viewables,
            ArrayList<Part> attachments) {
        // A multipart is never added to either list, only the leaves under it.
        if (part.getBody() instanceof Multipart) {
            Multipart multipart = (Multipart) part.getBody();
            for (int i = 0; i < multipart.getCount(); i++) {
                collectParts(multipart.getBodyPart(i), viewables, attachments);
            }
        } else if (isViewable(part)) {
            viewables.add(part);
        } else {
            attachments.add(part);
        }
    }

    private static boolean isViewable(Part part) {
        // Lowercased, and parameters follow the type, so "Text/Plain; charset=utf-8" matches
        // "text/plain".
        String type = part.getContentType().toLowerCase();
        String disposition = part.getDisposition();
        return (type.startsWith("text/plain") || type.startsWith("text/html"))
                && (disposition == null || !disposition.trim().toLowerCase().startsWith("attachment"));
    }

    /**
     * The file name of an attachment, from the Content-Type name or the Content-Disposition
     * filename; null if it has none.
     */
    public static String getFileName(Part part) {
        try {
            // The Content-Type name wins over the Content-Disposition filename when both are
            // present.
            String name = new ContentType(part.getContentType()).getParameter("name");
            if (name == null && part.getDisposition() != null) {
                name = new ContentDisposition(part.getDisposition()).getParameter("filename");
            }
            // Decodes RFC 2047 encoded words; a parse or charset error gives null, as for a part
            // with no name.
            return name == null ? null : jakarta.mail.internet.MimeUtility.decodeText(name);
        } catch (jakarta.mail.MessagingException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    static String getHeader(InternetHeaders headers, String name, String defaultValue) {
        String value = headers.getHeader(name, null);
        // A folded header is joined back into one line.
        return value == null ? defaultValue : jakarta.mail.internet.MimeUtility.unfold(value);
    }

    private static InternetHeaders headers(Part part) {
        // Only MimeMessage and MimeBodyPart carry headers here; any other Part fails the cast.
        return part instanceof MimeMessage ? ((MimeMessage) part).mHeaders
                : ((MimeBodyPart) part).mHeaders;
    }

    /**
     * Adds the headers of a Jakarta Mail part to a part of this package.
     */
    public static void copyHeaders(jakarta.mail.Part src, Part dst)
            throws jakarta.mail.MessagingException {
        InternetHeaders headers = headers(dst);
        for (Enumeration<Header> e = src.getAllHeaders(); e.hasMoreElements();) {
            Header header = e.nextElement();
            // addHeader keeps repeated headers such as Received, and it keeps headers already on
            // dst.
            headers.addHeader(header.getName(), header.getValue());
        }
    }

    /**
     * Copies the headers and the content of a Jakarta Mail part into a part of this package:
     * text as text, other content into temporary files. When withAttachments is false the
     * content of attachments stays on the server and they get their section instead.
     *
     * @return false if the content of an attachment was left out
     */
    public static boolean copyFrom(jakarta.mail.Part src, Part dst, boolean withAttachments,
            String section) throws jakarta.mail.MessagingException, IOException {
        // The headers come first because isViewable(dst) below reads the copied Content-Type and
        // Content-Disposition.
        copyHeaders(src, dst);
        if (src.isMimeType("multipart/*")) {
            jakarta.mail.Multipart content = (jakarta.mail.Multipart) src.getContent();
            MimeMultipart multipart = new MimeMultipart(
                    new ContentType(content.getContentType()).getSubType());
            boolean complete = true;
            for (int i = 0; i < content.getCount(); i++) {
                MimeBodyPart part = new MimeBodyPart();
                // &= rather than && so the parts after an incomplete one are still copied.
                // Sections follow IMAP numbering: at the top "" gives "1", "2"; inside "2" it
                // gives "2.1", "2.2".
                complete &= copyFrom(content.getBodyPart(i), part, withAttachments,
                        (section.length() == 0 ? "" : section + ".") + (i + 1));
                multipart.addBodyPart(part);
            }
            dst.setBody(multipart);
            return complete;
        }
        if (isViewable(dst)) {
            // String.valueOf turns non-String content into its toString form.
            dst.setBody(new TextBody(String.valueOf(src.getContent())));
        } else if (withAttachments) {
            BinaryTempFileBody body = new BinaryTempFileBody(src.getInputStream());
            dst.setBody(body);
            // The size is that of the decoded content in the temporary file.
            headers(dst).setHeader(HEADER_SIZE, Long.toString(body.getFile().length()));
        } else {
            headers(dst).setHeader(HEADER_SECTION, section);
            headers(dst).setHeader(HEADER_SIZE, Long.toString(decodedSize(src)));
            return false;
        }
        return true;
    }

    /**
     * The size of a part's content once decoded: base64 gives 3 bytes for 4 characters, less
     * the line breaks after each 76.
     */
    private static long decodedSize(jakarta.mail.Part src) throws jakarta.mail.MessagingException {
        // getSize gives -1 when the size is unknown, which counts as 0.
        long size = Math.max(src.getSize(), 0);
        if (src instanceof MimePart && "base64".equalsIgnoreCase(((MimePart) src).getEncoding())) {
            // A line is 76 characters plus CRLF, so 78; the count is rounded up. For 1000 encoded
            // bytes: 13 lines, (1000 - 26) * 3 / 4 = 730.
            long lines = (size + 77) / 78;
            return Math.max(size - 2 * lines, 0) * 3 / 4;
        }
        return size;
    }

    /**
     * Copies the headers and the content of a part of this package into a Jakarta Mail part,
     * which picks the transfer encoding when it is written.
     */
    static void copyTo(Part src, MimePart dst) throws jakarta.mail.MessagingException,
            com.huawei.dsm.mail.mail.MessagingException, IOException {
        for (Enumeration<Header> e = headers(src).getAllHeaders(); e.hasMoreElements();) {
            Header header = e.nextElement();
            dst.addHeader(header.getName(), header.getValue());
        }
        // The stored encoding may not fit the new content, so Jakarta picks one when the part is
        // written.
        dst.removeHeader("Content-Transfer-Encoding");
        // The section and size headers are only for this package, so they are not written out.
        dst.removeHeader(HEADER_SECTION);
        dst.removeHeader(HEADER_SIZE);
        Body body = src.getBody();
        if (body instanceof MimeMultipart) {
            dst.setContent(toJakarta((MimeMultipart) body));
        } else if (body instanceof TextBody) {
            // Sets Content-Type text/<subtype>; charset=UTF-8, matching the bytes setText writes.
            dst.setText(((TextBody) body).getText(), "UTF-8",
                    new ContentType(src.getContentType()).getSubType());
        } else if (body != null) {
            dst.setDataHandler(new DataHandler(new ByteArrayDataSource(body.getInputStream(),
                    src.getContentType())));
        }
    }

    static jakarta.mail.internet.MimeMultipart toJakarta(MimeMultipart multipart)
            throws jakarta.mail.MessagingException, com.huawei.dsm.mail.mail.MessagingException,
            IOException {
        jakarta.mail.internet.MimeMultipart result = new jakarta.mail.internet.MimeMultipart(
                multipart.getSubType());
        for (int i = 0; i < multipart.getCount(); i++) {
            jakarta.mail.internet.MimeBodyPart part = new jakarta.mail.internet.MimeBodyPart();
            copyTo(multipart.getBodyPart(i), part);
            result.addBodyPart(part);
        }
        return result;
    }
}
