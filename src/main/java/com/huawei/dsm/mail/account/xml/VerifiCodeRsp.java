package com.huawei.dsm.mail.account.xml;

/**
 * The UP server's reply to an SMS code request; resultCode "0" means the code was sent.
 */
public class VerifiCodeRsp {
    /**
     * The server's code is kept as a string, so it is compared with "0" as text.
     */
    private String resultCode;
    private String userID;
    private String version;
    private String mobilePhone;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
}
