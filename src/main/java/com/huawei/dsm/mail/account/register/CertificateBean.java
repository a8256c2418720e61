package com.huawei.dsm.mail.account.register;

/**
 * What the user entered for a registration or password reset, with the phone's IMEI and IMSI.
 */
public class CertificateBean {
    /**
     * The setters only store and check nothing, so any value, null included, is kept as given.
     */
    private String imei;
    private String imsi;
    private String userAccouont;
    private String password;
    private String countryNum;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getUserAccouont() {
        return userAccouont;
    }

    public void setUserAccouont(String userAccouont) {
        this.userAccouont = userAccouont;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return "+" and the calling code, e.g. "+86", for a phone account; "" for an email account
     */
    public String getCountryNum() {
        return countryNum;
    }

    public void setCountryNum(String countryNum) {
        this.countryNum = countryNum;
    }
}
