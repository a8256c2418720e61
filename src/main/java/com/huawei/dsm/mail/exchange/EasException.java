/*
 * Checked exception with no message or cause; StaleFolderListException extends it.
 */
package com.huawei.dsm.mail.exchange;

public class EasException extends Exception {
    private static final long serialVersionUID = 5894556952470989968L;

    public EasException() {
        super();
    }
}
