/*
 * Base for list dialogs. The constructor pulls the items and title from subclass hooks. onCreate
 * inflates the layout and applies any optional backgrounds, list width and preselected row. Clicks
 * are forwarded to doOperate with the matching item.
 */
package com.huawei.dsm.mail.page.common.GPS;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.dsm.mail.R;

import java.util.List;

/**
 * 列表对话框基类
 */
abstract class FriendsListDialog extends Dialog implements AdapterView.OnItemClickListener {
    private List<DialogItem> mList;

    private int mTitleId;

    private int mTitleBgId;

    private int mBottomBgId;

    /**
     * -1 means no row is preselected.
     */
    private int mSelect = -1;

    private int mListViewWidth;

    FriendsListDialog(Context context) {
        // The abstract hooks run here, before subclass field initializers, so their
        // implementations must not depend on subclass instance fields.
        super(context, R.style.dialog);

        mList = getBeanList();
        mTitleId = getTitleId();
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.friendslist_dialog);
        
        TextView title = (TextView) findViewById(R.id.friendslist_dialog_title);
        title.setText(mTitleId);
        
        View titleView = findViewById(R.id.friendslist_dialog_title_bg);
        View bottomView = findViewById(R.id.friendslist_dialog_bottom_bg);
        // Ids of 0 or less keep the layout's own backgrounds.
        if (mTitleBgId > 0) {
            titleView.setBackgroundResource(mTitleBgId);
        }
        if (mBottomBgId > 0) {
            bottomView.setBackgroundResource(mBottomBgId);
        }

        ListView lv = (ListView) findViewById(R.id.friendslist_dialog_lv);
        lv.setAdapter(new DialogAdapter(getContext(), mList));
        lv.setOnItemClickListener(this);
        if (mListViewWidth > 0) {
            lv.getLayoutParams().width = mListViewWidth;
        }
        // Out-of-range selections are ignored.
        if (mSelect > -1 && mSelect < lv.getCount()) {
            lv.setSelection(mSelect);
        }

        lv.setFocusable(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the item list are ignored.
        if (position < 0 || position >= mList.size()) {
            return;
        }
        DialogItem item = mList.get(position);
        doOperate(item);
    }

    /**
     * The ids are read only in onCreate, so this must be called before the dialog is first shown.
     */
    public void setTitleAndBottomBackground(int idTitle, int idBottom) {
        mTitleBgId = idTitle;

        mBottomBgId = idBottom;
    }

    // ////////////////虚函数//////////////// //

    /**
     * 执行点击列表后需要进行的操作
     *
     * @param item 列表中点击的项
     */
    abstract void doOperate(DialogItem item);

    // ////////////////取数据函数////////////////
    /**
     * 取得对话框标题ID
     *
     * @return 对话框标题ID
     */
    abstract int getTitleId();

    /**
     * 获取列表对话框中每个ITEM项所需要的信息(即图标ID、名称ID、操作ID)
     *
     * @return 每个ITEM项的信息
     */
    abstract List<DialogItem> getBeanList();

    // ////////////////set函数////////////////
    /**
     * 设置list view的宽度
     *
     * @param aWidth
     *            list view宽度
     */
    public void setListViewWidth(int aWidth) {
        mListViewWidth = aWidth;
    }

    /**
     * 设置列表中选中位置
     *
     * @param index 选中的位置
     */
    public void setSelected(int index) {
        mSelect = index;
    }
}
