package com.huawei.dsm.mail;

/**
 * This class represents a row in the Accounts list.
 */
public interface AccountsListItem {
    /**
     * Text shown for this row in the accounts list.
     */
    String getDescription();
    void setDescription(String description);
}
