package com.huawei.dsm.mail.mail.internet;

import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.Multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A multipart in MIME form, of a subtype such as mixed or alternative.
 */
public class MimeMultipart extends Multipart {

    private final String mSubType;

    /**
     * The subtype only, such as "mixed"; it becomes multipart/<subType> when converted.
     */
    public MimeMultipart(String subType) {
        mSubType = subType;
    }

    public String getSubType() {
        return mSubType;
    }

    /**
     * The parts in MIME form, between boundaries.
     */
    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            jakarta.mail.internet.MimeMultipart multipart = MimeUtility.toJakarta(this);
            // a message around it sets the headers of the parts
            jakarta.mail.internet.MimeMessage holder = new jakarta.mail.internet.MimeMessage(
                    MimeUtility.SESSION);
            holder.setContent(multipart);
            // saveChanges runs before writeTo so that every part has its Content-Type and
            // Content-Transfer-Encoding headers when it is written.
            holder.saveChanges();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Only the multipart is written, not the holder's own headers, so the stream starts at
            // the first boundary.
            multipart.writeTo(out);
            return new ByteArrayInputStream(out.toByteArray());
        } catch (IOException e) {
            throw new MessagingException("Unable to write multipart", e);
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException("Unable to write multipart", e);
        }
    }
}
