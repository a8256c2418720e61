package com.huawei.dsm.mail.mail;

/**
 * One of the parts of a multipart.
 */
public abstract class BodyPart implements Part {
}
