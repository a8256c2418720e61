/*
 * EasException subtype; SyncManager.runPing catches it from the ping loop and prints it.
 */
package com.huawei.dsm.mail.exchange;

public class StaleFolderListException extends EasException {

    private static final long serialVersionUID = 1L;

}
