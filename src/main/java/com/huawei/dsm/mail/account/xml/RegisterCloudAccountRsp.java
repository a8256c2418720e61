package com.huawei.dsm.mail.account.xml;

/**
 * The UP server's reply to a registration; resultCode "0" means the account was created.
 */
public class RegisterCloudAccountRsp {
    /**
     * Stays null when the reply has no result element with a resultCode attribute.
     */
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
