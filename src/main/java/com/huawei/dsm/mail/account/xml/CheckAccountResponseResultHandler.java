/*
 * The SAX callbacks share the current element's local name in mLocalName. startElement records it
 * and takes resultCode from result. characters stores trimmed, non-empty text only while the name
 * is existCloudAccount. endElement resets the name, so later text is not taken for the value.
 */
package com.huawei.dsm.mail.account.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the UP server's reply to the account-existence check, &lt;result resultCode="..."&gt;
 * with the existCloudAccount element, into a CheckAccountRsp.
 */
public class CheckAccountResponseResultHandler extends CustomHandler {
    private CheckAccountRsp mRsp = new CheckAccountRsp();
    private String mLocalName;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        mLocalName = localName;
        if ("result".equals(mLocalName)) {
            mRsp.setResultCode(attributes.getValue("resultCode"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Any name that matches no element means "outside", so text that follows a closing tag is
        // not stored as existCloudAccount.
        mLocalName = "default";
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String value = new String(ch, start, length).trim();
        // This test ignores case, unlike the case-sensitive test for result in startElement.
        if (value.length() > 0 && "existCloudAccount".equalsIgnoreCase(mLocalName)) {
            mRsp.setExistCloudAccount(value);
        }
    }

    @Override
    public Object getResult() {
        return mRsp;
    }
}
