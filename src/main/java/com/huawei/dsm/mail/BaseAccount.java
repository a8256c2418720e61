/*
 * Account list row that adds a UUID and a readable, settable email.
 */
package com.huawei.dsm.mail;

public interface BaseAccount extends AccountsListItem {
    String getUuid();

    String getEmail();

    void setEmail(String email);
}
