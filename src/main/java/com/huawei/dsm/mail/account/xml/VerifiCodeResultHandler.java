/*
 * SAX handler that collects a verification code reply into one VerifiCodeRsp. It stores the
 * resultCode attribute of result, and the text of userID, version and mobilePhone, with element
 * names matched regardless of case.
 */
package com.huawei.dsm.mail.account.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VerifiCodeResultHandler extends CustomHandler {
	private VerifiCodeRsp vcr = new VerifiCodeRsp();
	private String mLocalName;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		mLocalName = localName;
		if ("result".equals(mLocalName)) {
			vcr.setResultCode(attributes.getValue("resultCode"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Resetting the name after every closing tag keeps text that follows it from being stored
		// under the element just closed.
		mLocalName = "default";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value = new String(ch, start, length);
		// Whitespace-only chunks, such as indentation between tags, are skipped.
		if (null == value || value.trim().length() == 0) {
			return;
		}
		if ("userID".equalsIgnoreCase(mLocalName)) {
			vcr.setUserID(value);
		} else if ("version".equalsIgnoreCase(mLocalName)) {
			vcr.setVersion(value);
		} else if ("mobilePhone".equalsIgnoreCase(mLocalName)) {
			vcr.setMobilePhone(value);
		}
	}

	@Override
	public Object getResult() {
		return vcr;
	}
}
