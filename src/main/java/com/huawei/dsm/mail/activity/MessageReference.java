package com.huawei.dsm.mail.activity;

import java.io.Serializable;

/**
 * Names a stored message for the screens that pass it on: its account, folder and uid.
 */
public class MessageReference implements Serializable {

    private static final long serialVersionUID = 1L;

    public String accountUuid;

    public String folderName;

    public String uid;
}
