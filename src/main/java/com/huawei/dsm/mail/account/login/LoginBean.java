package com.huawei.dsm.mail.account.login;

/**
 * The account a password reset was for, handed from the worker thread to the screen.
 */
public class LoginBean {
    private String countryNum;
    private String phone;
    private String password;

    public void setCountryNum(String countryNum) {
        this.countryNum = countryNum;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
