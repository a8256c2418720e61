package com.huawei.dsm.mail.account.xml;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of one server reply or resource file; after parsing, getResult gives what it read.
 */
public abstract class CustomHandler extends DefaultHandler {

    /**
     * @return the object built from the parsed document
     */
    public abstract Object getResult();
}
