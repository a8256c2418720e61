/*
 * Carries the three fields of the account-existence request. GenerateCommunicationUpServerXML
 * writes them in this order under CheckAccountReq and skips any left null.
 */
package com.huawei.dsm.mail.account.xml;

/**
 * Request of the UP server's account-existence check.
 */
public class CheckAccountRequest {
    private String version;
    private String accountType;
    private String userAccount;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
}
