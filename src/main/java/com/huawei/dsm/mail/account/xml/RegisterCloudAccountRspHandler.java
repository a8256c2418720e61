package com.huawei.dsm.mail.account.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the UP server's reply to a registration, &lt;result resultCode="..."&gt;, into a
 * RegisterCloudAccountRsp.
 */
public class RegisterCloudAccountRspHandler extends CustomHandler {
    private RegisterCloudAccountRsp mRsp = new RegisterCloudAccountRsp();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Only the attribute is read, because characters is not overridden. A later result element
        // replaces the code.
        if ("result".equals(localName)) {
            mRsp.setResultCode(attributes.getValue("resultCode"));
        }
    }

    @Override
    public Object getResult() {
        return mRsp;
    }
}
