package com.huawei.dsm.mail;

/**
 * A sender identity of an account: the name and address its mail is sent from.
 */
public class Identity {

    private String mName;

    private String mEmail;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }
}
