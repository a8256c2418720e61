package com.huawei.dsm.mail.account.xml;

/**
 * The UP server's reply to the account-existence check; existCloudAccount is "1" when the account
 * exists, "0" when not.
 */
public class CheckAccountRsp {
    private String resultCode;
    /**
     * Both fields keep the server's strings. Each stays null when the reply lacks the attribute or
     * the element.
     */
    private String existCloudAccount;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getExistCloudAccount() {
        return existCloudAccount;
    }

    public void setExistCloudAccount(String existCloudAccount) {
        this.existCloudAccount = existCloudAccount;
    }
}
