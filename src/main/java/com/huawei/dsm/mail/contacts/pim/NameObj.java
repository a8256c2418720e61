/*
 * Plain holder for first, middle and last name strings.
 */
package com.huawei.dsm.mail.contacts.pim;

@SuppressWarnings("javadoc")
public class NameObj {
    public String firstName;
    public String lastName;
    public String middleName;
}
