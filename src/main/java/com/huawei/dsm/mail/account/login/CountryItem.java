package com.huawei.dsm.mail.account.login;

/**
 * One country of the country list: its mobile country code (MCC, the first three digits of an
 * IMSI), its calling code, e.g. "86", and its Chinese and English names.
 */
public class CountryItem {
    private String mcc;
    private String countryCode;
    private String chName;
    private String enName;

    public CountryItem(String mcc, String countryCode, String chName, String enName) {
        this.mcc = mcc;
        this.countryCode = countryCode;
        this.chName = chName;
        this.enName = enName;
    }

    public String getMcc() {
        return mcc;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getChName() {
        return chName;
    }

    public String getEnName() {
        return enName;
    }
}
