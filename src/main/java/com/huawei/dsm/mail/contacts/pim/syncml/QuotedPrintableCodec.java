package com.huawei.dsm.mail.contacts.pim.syncml;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.DecoderException;

/**
 * Quoted-printable coding of vCard values (UTF-8), as commons-codec does it. Decoding reads the
 * value's UTF-8 bytes, so text outside ASCII stays; a value that is not quoted-printable comes
 * back as it is.
 */
public class QuotedPrintableCodec extends org.apache.commons.codec.net.QuotedPrintableCodec {

    @Override
    public String decode(String value) {
        try {
            // The value is turned into UTF-8 bytes and the decoded bytes are read as UTF-8, so
            // "=C3=A9" gives "é".
            return new String(decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        } catch (DecoderException notQuotedPrintable) {
            // Input with a malformed escape comes back unchanged instead of failing.
            return value;
        }
    }
}
