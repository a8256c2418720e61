/*
 * Stand-in for the device's SAX parser factory. On a device the platform's parser processes
 * namespaces by default and fills localName; under Robolectric the JDK's parser is used, which
 * does not. This factory hands out the JDK's parsers with namespace processing on. It is set
 * with the system property javax.xml.parsers.SAXParserFactory (pom.xml, surefire).
 */
package com.huawei.dsm.mail.stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

    private final SAXParserFactory platform = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        platform.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        // setNamespaceAware and setValidating calls on this factory are not passed on to the
        // parsers.
        return platform.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        platform.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return platform.getFeature(name);
    }
}
