package com.huawei.dsm.mail.account.xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Runs a CustomHandler over an XML stream. The parser is namespace aware, so the handlers get
 * each element's local name.
 */
public class CustomSAXParserWarpper {

    public static void parse(InputStream aStream, CustomHandler aHandler) throws Exception {
        // A new factory and parser are made on each call, so concurrent parses share no parser
        // state.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(aStream, aHandler);
    }
}
