/*
 * Setters only store the given strings, with no checks. The writer reads these fields by
 * reflection rather than through getters, so renaming or reordering a field changes the element
 * sent to the server. A field never set stays null and is left out of the body.
 */
package com.huawei.dsm.mail.account.login;

/**
 * Request of the UP server's login; GenerateCommunicationUpServerXML writes it as XML, one element
 * per field in this order.
 */
public class LoginRequestXML {
    /**
     * Each field name is sent as an element name, so it must keep its exact spelling and place in
     * this list.
     */
    private String version;
    private String accountType;
    private String userAccount;
    /**
     * Sent in the body as given; only XML-special characters are escaped, by htmlEncode.
     */
    private String password;
    private String ifGetDeviceInfoList;
    private String deviceType;
    private String deviceID;
    private String mhid;
    private String uuid;
    private String terminalType;
    private String reqClientType;
    private String osVersion;
    private String plmn;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setIfGetDeviceInfoList(String ifGetDeviceInfoList) {
        this.ifGetDeviceInfoList = ifGetDeviceInfoList;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * The writer never calls this getter, because it reads the field directly.
     */
    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setMhid(String mhid) {
        this.mhid = mhid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public void setReqClientType(String reqClientType) {
        this.reqClientType = reqClientType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPlmn(String plmn) {
        this.plmn = plmn;
    }
}
