/*
 * Dialog built on FriendsListDialog that shows ten fixed entries, each an icon and a label, under
 * a custom title and bottom background. The list is sized to the title image's intrinsic width.
 * When doOperate receives an item, it sends the item's two ids to the handler registered through
 * setHandler, using the message code given there, and then closes. If no handler was set, the
 * dialog only closes.
 */
package com.huawei.dsm.mail.page.common.GPS;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.huawei.dsm.mail.R;

import java.util.ArrayList;
import java.util.List;

public class ImageHandleDialog extends FriendsListDialog {
    private Handler mHandler;
    private int mWhat;

    public ImageHandleDialog(Context context) {
        super(context);
        setTitleAndBottomBackground(R.drawable.imagehandle_dialog_title_bg,
                R.drawable.imagehandle_dialog_bottom_bg);
        // Loads the title drawable again so that the list width matches its natural pixel width.
        Drawable d = context.getResources().getDrawable(R.drawable.imagehandle_dialog_title_bg);
        int width = d.getIntrinsicWidth();
        setListViewWidth(width);
    }

    /**
     * The code is reused as Message.what for every later selection, so one handler can tell this
     * dialog's messages apart from others.
     */
    public void setHandler(Handler handler, int what) {
        this.mHandler = handler;
        this.mWhat = what;
    }

    @Override
    void doOperate(DialogItem aDialogBean) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = mWhat;
            // arg1 carries the operate id and arg2 the image id, so the receiver needs no
            // reference to the DialogItem itself.
            msg.arg1 = aDialogBean.getOperateId();
            msg.arg2 = aDialogBean.getImageId();
            mHandler.sendMessage(msg);
        }
        dismiss();
    }

    @Override
    int getTitleId() {
        return R.string.imagehandle_dialog_title;
    }

    @Override
    List<DialogItem> getBeanList() {
        // Insertion order is display order; the third argument runs from 0 to 9 following it.
        List<DialogItem> list = new ArrayList<DialogItem>();
        list.add(new DialogItem(R.drawable.gps_sort_service,
                R.string.imagehandle_sort_all, 0));
        list.add(new DialogItem(R.drawable.gps_sort_food,
                R.string.imagehandle_sort_food, 1));
        list.add(new DialogItem(R.drawable.gps_sort_shop,
                R.string.imagehandle_sort_shop, 2));
        list.add(new DialogItem(R.drawable.gps_sort_hotel,
                R.string.imagehandle_sort_hotel, 3));
        list.add(new DialogItem(R.drawable.gps_sort_outing,
                R.string.imagehandle_sort_outing, 4));
        list.add(new DialogItem(R.drawable.gps_sort_entertainment,
                R.string.imagehandle_sort_entertainment, 5));
        list.add(new DialogItem(R.drawable.gps_sort_service,
                R.string.imagehandle_sort_service, 6));
        list.add(new DialogItem(R.drawable.gps_sort_education,
                R.string.imagehandle_sort_education, 7));
        list.add(new DialogItem(R.drawable.gps_sort_health,
                R.string.imagehandle_sort_health, 8));
        list.add(new DialogItem(R.drawable.gps_sort_business,
                R.string.imagehandle_sort_business, 9));
        return list;
    }
}
