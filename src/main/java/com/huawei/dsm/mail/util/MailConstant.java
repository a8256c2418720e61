package com.huawei.dsm.mail.util;

import android.os.Environment;

/**
 * Where the app keeps its files on the external storage.
 */
public class MailConstant {

    /**
     * Fixed once when the class loads. The trailing slash lets file and folder names be appended
     * directly.
     */
    public static final String PARENT_DIRECTORY = Environment.getExternalStorageDirectory()
            + "/aico_mail/";

    public static final String CONTACTS_EXPORT_TO_PATH = PARENT_DIRECTORY + "contacts/";
}
