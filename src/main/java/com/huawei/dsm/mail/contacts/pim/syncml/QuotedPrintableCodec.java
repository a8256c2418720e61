package com.huawei.dsm.mail.contacts.pim.syncml;

/**
 * Quoted-printable coding of vCard values (UTF-8), as commons-codec does it.
 */
public class QuotedPrintableCodec extends org.apache.commons.codec.net.QuotedPrintableCodec {
}
