/*
 * Base for page-level commands that holds the page; its redo and undo only log, so subclasses
 * change the layers first and then call super.
 */
package com.huawei.dsm.mail.manager.fingerpaint.command;

import com.huawei.dsm.mail.page.fingerpaint.Page;
import com.huawei.dsm.mail.util.Util;

public class PageCommand implements ICommand {


    protected String TAG = getClass().getName();

    protected Page mPage;


    public PageCommand(Page page) {
        mPage = page;
    }


    @Override
    public void redo() {
        Util.log(TAG, "---->redo");
    }


    @Override
    public void undo() {
        Util.log(TAG, "---->undo");
    }
}
