package com.huawei.dsm.mail.helper;

import android.content.Context;

import java.text.DateFormat;

/**
 * The formats that dates are shown in.
 */
public class DateFormatter {

    /**
     * The date format the user chose in the system settings.
     */
    public static DateFormat getDateFormat(Context context) {
        // The setting is read at each call, so a change in the settings shows on the next call.
        return android.text.format.DateFormat.getDateFormat(context);
    }
}
