/*
 * Collects the fields of the SMS-code request through setters. It turns them into XML only in
 * toString, which passes the whole object to GenerateCommunicationUpServerXML.writeXML under the
 * GetSMSAuthCodeReq root.
 */
package com.huawei.dsm.mail.account.xml;

/**
 * Request of the UP server for an SMS verification code; toString gives its XML body.
 */
public class VerifiCodeRequestXML {
    /**
     * The field names and their order become the element names and order of the body, and null
     * fields are skipped.
     */
    private String version;
    private String accountType;
    private String userAccount;
    private String smsReqType;
    private String mobilePhone;
    private String verifyCode;
    private String reqClientType;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setSmsReqType(String smsReqType) {
        this.smsReqType = smsReqType;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setReqClientType(String reqClientType) {
        this.reqClientType = reqClientType;
    }

    /**
     * Any code that turns the object into a string, such as concatenation or logging, gets the
     * full request body.
     */
    public String toString() {
        return GenerateCommunicationUpServerXML.writeXML("GetSMSAuthCodeReq", this);
    }
}
