/*
 * Turns the ApplicationData of Sync commands into local-store messages, applies them to mFolder,
 * and writes the Options that EasSyncService puts into each Sync request sent with a key.
 * parseCommands runs once for each Sync answer. Each Add that has data is read into an
 * EmailContent.Message by readEmail, made into a MIME message by toMessage and appended to the
 * folder. Change and Delete look the local message up by its server id. Each Add with data, Change
 * and Delete is also recorded in the base class lists, which EasSyncService totals through
 * getChangeCount.
 */
package com.huawei.dsm.mail.exchange.adapter;

import com.huawei.dsm.mail.exchange.EasSyncService;
import com.huawei.dsm.mail.exchange.provider.EmailContent;
import com.huawei.dsm.mail.mail.Address;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.internet.MimeBodyPart;
import com.huawei.dsm.mail.mail.internet.MimeMessage;
import com.huawei.dsm.mail.mail.internet.MimeMultipart;
import com.huawei.dsm.mail.mail.internet.MimeUtility;
import com.huawei.dsm.mail.mail.internet.TextBody;
import com.huawei.dsm.mail.mail.store.LocalStore;

import jakarta.mail.internet.MailDateFormat;
import jakarta.mail.internet.ParameterList;

import org.kxml2.wap.WbxmlSerializer;

import java.io.IOException;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Email collection: an Add is stored as a new local message (headers, text, read state and
 * its attachments, whose content stays on the server until fetched), a Change sets the read
 * state, a Delete removes the local message.
 */
public class EmailSyncAdapter extends AbstractSyncAdapter {

    public EmailSyncAdapter(LocalStore.LocalFolder folder, EasSyncService service) {
        super(folder, service);
    }

    @Override
    public void sendSyncOptions(WbxmlSerializer s) throws IOException {
        // BodyPreference Type 1 asks for the body as plain text, which readEmail stores as the
        // message's text part.
        s.startTag(null, "Options");
        Tags.data(s, "FilterType", "0");
        s.startTag(null, "BodyPreference");
        Tags.data(s, "Type", "1");
        s.endTag(null, "BodyPreference");
        s.endTag(null, "Options");
    }

    @Override
    public void parseCommands(Tags.Node commands) throws IOException, MessagingException {
        // Commands are applied in the order the server sent them.
        for (Tags.Node command : commands.children) {
            String serverId = command.value("ServerId");
            Tags.Node data = command.child("ApplicationData");
            // An Add without ApplicationData is skipped and not counted.
            if (command.name.equals("Add") && data != null) {
                EmailContent.Message email = readEmail(serverId, data);
                mFolder.appendMessages(new Message[] { toMessage(email) });
                mMessageList.add(email);
            } else if (command.name.equals("Change")) {
                Message message = mFolder.getMessage(serverId);
                // The read state is set only when the server sent Read; the server id is counted
                // even when no local message has it.
                if (message != null && data != null && data.value("Read") != null) {
                    message.setFlag(Flag.SEEN, "1".equals(data.value("Read")));
                }
                mChangedEmails.add(serverId);
            } else if (command.name.equals("Delete") || command.name.equals("SoftDelete")) {
                Message message = mFolder.getMessage(serverId);
                if (message != null) {
                    message.delete(null);
                }
                mDeletedEmails.add(serverId);
            }
        }
    }

    private static EmailContent.Message readEmail(String serverId, Tags.Node data) {
        EmailContent.Message email = new EmailContent.Message();
        email.mUid = serverId;
        email.mFrom = data.value("From");
        email.mTo = data.value("To");
        email.mSubject = data.value("Subject");
        email.mTimeStamp = parseDate(data.value("DateReceived"));
        // Only '1' means read; a missing value counts as unread.
        email.mFlagRead = "1".equals(data.value("Read"));
        // protocol 12.0 gives the text in AirSyncBase Body/Data
        Tags.Node body = data.child("Body");
        // A missing Body or Data gives empty text, not null.
        email.mText = body == null || body.value("Data") == null ? "" : body.value("Data");
        Tags.Node attachments = data.child("Attachments");
        if (attachments != null) {
            for (Tags.Node node : attachments.children) {
                EmailContent.Attachment attachment = new EmailContent.Attachment();
                attachment.mLocation = node.value("FileReference");
                attachment.mFileName = node.value("DisplayName");
                String size = node.value("EstimatedDataSize");
                // A missing size becomes 0; trim strips spaces around the digits before parsing.
                attachment.mSize = size == null ? 0 : Long.parseLong(size.trim());
                email.mAttachments.add(attachment);
            }
        }
        return email;
    }

    private static long parseDate(String date) {
        if (date != null) {
            // A new format on each call, since SimpleDateFormat is not thread-safe. The pattern
            // needs milliseconds and a literal Z, read as UTC; a value without them falls back to
            // the current time.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(date).getTime();
            } catch (ParseException e) {
                // no usable date: the time it came is taken
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * The message as the local store keeps it; attachments without content carry the server's
     * reference (MimeUtility.HEADER_SECTION) and size.
     */
    private static Message toMessage(EmailContent.Message email) throws IOException, MessagingException {
        // The uid is the server id, the same key that parseCommands passes to getMessage.
        EasMessage message = new EasMessage(email.mUid);
        // encoded as the other stores keep them, so that names and subjects outside ASCII read
        // back as the server sent them
        message.setHeader("From", Address.toHeader(Address.parse(email.mFrom)));
        if (email.mTo != null) {
            message.setHeader("To", Address.toHeader(Address.parse(email.mTo)));
        }
        if (email.mSubject != null) {
            // A null encoding lets the library pick one; an all-ASCII subject is kept as it is.
            message.setHeader("Subject", jakarta.mail.internet.MimeUtility.encodeText(email.mSubject,
                    "UTF-8", null));
        }
        // MailDateFormat writes the timestamp in RFC 822 form.
        message.setHeader("Date", new MailDateFormat().format(new Date(email.mTimeStamp)));
        message.setFlag(Flag.SEEN, email.mFlagRead);
        MimeBodyPart text = new MimeBodyPart(new TextBody(email.mText), "text/plain; charset=utf-8");
        // Without attachments the message is a single text/plain part, not a multipart.
        if (email.mAttachments.isEmpty()) {
            message.setHeader("Content-Type", text.getContentType());
            message.setBody(text.getBody());
            return message;
        }
        MimeMultipart mixed = new MimeMultipart("mixed");
        mixed.addBodyPart(text);
        for (EmailContent.Attachment attachment : email.mAttachments) {
            // With no display name the file reference serves as the name, and the type is guessed
            // from that name.
            String name = attachment.mFileName == null ? attachment.mLocation : attachment.mFileName;
            String type = URLConnection.guessContentTypeFromName(name);
            ParameterList nameParameter = new ParameterList();
            nameParameter.set("name", name, "UTF-8");
            // ParameterList prints as '; name=...', encoding non-ASCII names with the given
            // charset, so it can be appended to the type. The body is null because the content
            // comes later through getAttachment.
            MimeBodyPart part = new MimeBodyPart(null, (type == null ? "application/octet-stream" : type)
                    + nameParameter);
            ParameterList fileParameter = new ParameterList();
            fileParameter.set("filename", name, "UTF-8");
            part.setHeader("Content-Disposition", "attachment" + fileParameter);
            // getAttachment reads the first of these headers to ask the server for the content.
            part.setHeader(MimeUtility.HEADER_SECTION, attachment.mLocation);
            part.setHeader(MimeUtility.HEADER_SIZE, Long.toString(attachment.mSize));
            mixed.addBodyPart(part);
        }
        message.setHeader("Content-Type", "multipart/mixed");
        message.setBody(mixed);
        return message;
    }

    /** A message of the server known by its server id. */
    private static class EasMessage extends MimeMessage {
        EasMessage(String uid) {
            mUid = uid;
        }
    }
}
