package com.huawei.dsm.mail.account.xml;

import android.text.TextUtils;

import com.huawei.dsm.mail.account.login.LoginRequestXML;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Writes the XML bodies of the UP server's requests: one element per field of the request bean,
 * in the order the bean declares them, under the request's root element. Unset fields are left
 * out.
 */
public class GenerateCommunicationUpServerXML {

    public static String writeXML(LoginRequestXML aRequest) {
        return writeXML("LoginAuthReq", aRequest);
    }

    public static String writeXML(CheckAccountRequest aRequest) {
        return writeXML("CheckAccountReq", aRequest);
    }

    static String writeXML(String aRoot, Object aBean) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append('<').append(aRoot).append(">\n");
        for (Field field : aBean.getClass().getDeclaredFields()) {
            // Static fields, such as a serialVersionUID, are not request elements.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // The bean fields are private, and without this get throws IllegalAccessException.
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(aBean);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // A null field sends no element, but an empty string still sends an empty element.
            if (value != null) {
                // htmlEncode escapes <, >, &, and both quote marks, so a value such as a<b&c is
                // sent as a&lt;b&amp;c.
                xml.append('<').append(field.getName()).append('>')
                        .append(TextUtils.htmlEncode(value.toString()))
                        .append("</").append(field.getName()).append(">\n");
            }
        }
        xml.append("</").append(aRoot).append(">\n");
        return xml.toString();
    }
}
