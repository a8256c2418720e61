package com.huawei.dsm.mail.account.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the UP server's login reply, &lt;result resultCode="..."&gt; with the userId,
 * serviceToken and siteId elements, into a LoginAuthRsq.
 */
public class LoginResponseResultHandler extends CustomHandler {
    private LoginAuthRsq mRsp = new LoginAuthRsq();
    private String mLocalName;
    private StringBuilder mText = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        mLocalName = localName;
        // Each element starts with an empty buffer, so text of the previous element is never
        // carried into this one.
        mText.setLength(0);
        if ("result".equals(mLocalName)) {
            mRsp.setResultCode(attributes.getValue("resultCode"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // After a closing tag no name matches, so text between elements reaches no setter, even
        // though the buffer is not cleared until the next start tag.
        mLocalName = "default";
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may deliver one value in several chunks; each setter gets all read so far.
        String value = mText.append(ch, start, length).toString().trim();
        // Whitespace-only text, such as indentation between elements, is skipped.
        if (value.length() == 0) {
            return;
        }
        if ("userId".equalsIgnoreCase(mLocalName)) {
            mRsp.setUserId(value);
        } else if ("serviceToken".equalsIgnoreCase(mLocalName)) {
            mRsp.setServiceToken(value);
        } else if ("siteId".equalsIgnoreCase(mLocalName)) {
            mRsp.setSiteId(value);
        }
    }

    @Override
    public Object getResult() {
        return mRsp;
    }
}
