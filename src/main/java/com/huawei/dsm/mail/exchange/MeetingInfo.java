package com.huawei.dsm.mail.exchange;

/**
 * Key names for meeting fields such as UID, organizer email, start, end and location; the class
 * holds only string constants.
 */
public class MeetingInfo {
    /** Meeting info UID */
    public static final String MEETING_UID = "UID";
    /** Meeting info ORGMAIL */
    public static final String MEETING_ORGANIZER_EMAIL = "ORGMAIL";
    /** Meeting info DTSTART */
    public static final String MEETING_DTSTART = "DTSTART";
    /** Meeting info DTEND */
    public static final String MEETING_DTEND = "DTEND";
    /** Meeting info DTSTAMP */
    public static final String MEETING_DTSTAMP = "DTSTAMP";
    /** Meeting info TITLE */
    public static final String MEETING_TITLE = "TITLE";
    /** Meeting info LOC */
    public static final String MEETING_LOCATION = "LOC";
}
