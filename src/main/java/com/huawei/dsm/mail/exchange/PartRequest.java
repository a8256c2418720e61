package com.huawei.dsm.mail.exchange;

import com.huawei.dsm.mail.exchange.provider.EmailContent;

/**
 * Each PartRequest contains the information necessary for finding,
 * loading, and saving the attachment to be loaded.
 */
public class PartRequest extends Request {

    public EmailContent.Attachment mAttachment;
    public String mLocation;
    public String mDestination;
    public String mContentUriString;

    /**
     * Takes the message id from the attachment's message key. mLocation is read once here, so
     * later changes to mAttachment.mLocation are not reflected.
     */
    public PartRequest(EmailContent.Attachment _att) {
        mMessageId = _att.mMessageKey;
        mAttachment = _att;
        mLocation = mAttachment.mLocation;
    }

    public PartRequest(EmailContent.Attachment _att, String _destination,
            String _contentUriString) {
        this(_att);
        mDestination = _destination;
        mContentUriString = _contentUriString;
    }

}
