/*
 * Feeds a recipient drop-down with contact names and email addresses filtered from the local mail
 * database.
 */
package com.huawei.dsm.mail;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.huawei.dsm.mail.contacts.db.DSMMailDatabaseUtil;
import com.huawei.dsm.mail.mail.Address;

/**
 * ResourceCursorAdapter suggesting locally stored recipient addresses.
 */
public class LocalEmailAddrAdapter extends ResourceCursorAdapter {
    /**
     * Lazily created process-wide instance returned by getInstance.
     */
    private static LocalEmailAddrAdapter   sInstance;

    private DSMMailDatabaseUtil databaseUtil;

    public LocalEmailAddrAdapter(Context context) {
        // Starts with no cursor; rows arrive when filtering runs runQueryOnBackgroundThread.
        super(context, R.layout.recipient_dropdown_item, null);
        // The database helper is built from DSMMail.app rather than the passed context.
        databaseUtil = new DSMMailDatabaseUtil(DSMMail.app);
    }

    public static LocalEmailAddrAdapter getInstance(Context context) {
        // The context given on later calls is ignored once the instance exists.
        if (sInstance == null) {
            sInstance = new LocalEmailAddrAdapter(context);
        }

        return sInstance;
    }

    @Override
    public final String convertToString(Cursor cursor) {
        // Selecting a row yields the Address text built from its contact_name and email_address
        // columns.
        String name = cursor.getString(cursor.getColumnIndex("contact_name"));
        String address = cursor.getString(cursor.getColumnIndex("email_address"));
        return new Address(address, name).toString();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        TextView nameView = (TextView) view.findViewById(R.id.text1);
        TextView addressView = (TextView) view.findViewById(R.id.text2);
        nameView.setText(cursor.getString(cursor.getColumnIndex("contact_name")));
        addressView.setText(cursor.getString(cursor.getColumnIndex("email_address")));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence inCp) {
        // The typed text goes to filterMail with the fixed argument 1, and the returned cursor
        // becomes the adapter's data.
        return databaseUtil.filterMail(inCp.toString(), 1);
    }

    public void closeDataBase() {
        // Delegates to the helper's closeDatabase.
        databaseUtil.closeDatabase();
    }

}
