package com.huawei.dsm.mail.account.login;

import com.huawei.dsm.mail.account.xml.CustomHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the country list (res/raw/login_country_code.xml), one element a country:
 * &lt;country mcc="460" code="86" ch="中国" en="China"/&gt;.
 */
public class CountryCodeHandler extends CustomHandler {
    private List<CountryItem> mCountries = new ArrayList<CountryItem>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if ("country".equals(localName)) {
            mCountries.add(new CountryItem(attributes.getValue("mcc"), attributes.getValue("code"),
                    attributes.getValue("ch"), attributes.getValue("en")));
        }
    }

    /**
     * @return the countries read, in file order; empty, not null, when nothing was read
     */
    @Override
    public Object getResult() {
        return mCountries;
    }
}
