package com.huawei.dsm.mail.advanced;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * The page numbers under the advanced features' tiles: one view per page, each map's values
 * bound to the views named by the ids. PageList lays the views out in a row.
 */
public class SimpleAdapterForPageList extends SimpleAdapter {

    public SimpleAdapterForPageList(Context context, List<HashMap<String, String>> data, int resource,
            String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
