/*
 * Plain holder pairing a name string with a value string.
 */
package com.huawei.dsm.mail.contacts.pim;

@SuppressWarnings("javadoc")
public class Extra {
    public String name;

    public String value;
}
