/*
 * Plain holder filled by LoginResponseResultHandler. resultCode comes from the result element's
 * attribute and the other three from element text. A field whose element is missing or empty stays
 * null.
 */
package com.huawei.dsm.mail.account.xml;

/**
 * The UP server's login reply; resultCode "0" means the account and password were accepted.
 */
public class LoginAuthRsq {
    private String resultCode;
    private String userId;
    private String serviceToken;
    private String siteId;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
}
