package com.huawei.dsm.mail.exchange.provider;

import java.util.ArrayList;

/**
 * Mail as an Exchange server gives it in a Sync answer, before it is stored locally.
 */
public class EmailContent {

    /**
     * Fields are filled from a Sync answer. mAttachments starts empty, never null.
     */
    public static class Message {
        /** The server's id of the message, its uid in the local folder. */
        public String mUid;
        /** The sender's bare address. */
        public String mFrom;
        public String mTo;
        public String mSubject;
        public long mTimeStamp;
        public boolean mFlagRead;
        public String mText;
        public ArrayList<Attachment> mAttachments = new ArrayList<Attachment>();
    }

    /**
     * One entry of a message's attachments. Its content is fetched later through mLocation.
     */
    public static class Attachment {
        /** The local id of the message it belongs to. */
        public long mMessageKey;
        /** The server's reference for fetching the content (GetAttachment). */
        public String mLocation;
        public String mFileName;
        public long mSize;
    }
}
