/*
 * Binds DialogItem objects to list rows made of an icon and a label. Each item carries resource
 * ids, not data, and getView resolves them into the row's views.
 */
package com.huawei.dsm.mail.page.common.GPS;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.dsm.mail.R;

import java.util.List;

public class DialogAdapter extends ArrayAdapter<DialogItem> {

    public DialogAdapter(Context context, List<DialogItem> list) {
        // Zero resource ids are passed because getView inflates its own layout, so ArrayAdapter's
        // default row view is never used.
        super(context, 0, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (-1 == position) {
            return null;
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.friendslist_dialog_item, null);
        }

        DialogItem item = getItem(position);
        if (item != null) {
            int id = item.getImageId();
            ImageView iv = (ImageView) convertView.findViewById(R.id.friendslist_dialog_item_iv);
            //id值大于0时才显示图片，否则就清除之前显示的内容
            if (id > 0) {
                iv.setImageResource(item.getImageId());
            } else {
                iv.setImageBitmap(null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.friendslist_dialog_item_tv);
            // getTextId is a string resource id, so setText(int) resolves it. An invalid id
            // throws.
            tv.setText(item.getTextId());
        }

        return convertView;
    }
}
