/*
 * Holder for one list-dialog row: an icon drawable id (0 or less shows no icon), a label string
 * id, and an operation id for the click handler.
 */
package com.huawei.dsm.mail.page.common.GPS;

/**
 * 该类封装列表对话框中一个ITEM的信息
 */
public class DialogItem {
    private int mImageId;

    private int mTextId;

    private int mOperateId;

    public DialogItem(int aImageId, int aTextId, int aOperateId) {
        mImageId = aImageId;
        mTextId = aTextId;
        mOperateId = aOperateId;
    }

    int getImageId() {
        return mImageId;
    }

    int getTextId() {
        return mTextId;
    }

    public int getOperateId() {
        return mOperateId;
    }

    @Override
    public String toString() {
        return "mImageId=" + mImageId + "mTextId=" + mTextId + "mOperateId=" + mOperateId;
    }
}
