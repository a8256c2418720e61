package com.huawei.dsm.mail;

/**
 * Text sizes, in dip, of the message view's header lines.
 */
public class FontSizes {

    private int messageViewSubject = 18;

    private int messageViewSender = 16;

    private int messageViewTo = 14;

    private int messageViewDate = 14;

    private int messageViewTime = 14;

    public int getMessageViewSubject() {
        return messageViewSubject;
    }

    public int getMessageViewSender() {
        return messageViewSender;
    }

    public int getMessageViewTo() {
        return messageViewTo;
    }

    public int getMessageViewDate() {
        return messageViewDate;
    }

    public int getMessageViewTime() {
        return messageViewTime;
    }
}
