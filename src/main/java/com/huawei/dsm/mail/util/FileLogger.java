package com.huawei.dsm.mail.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to aico_mail/log.txt on the SD card, for logs a user can send in.
 */
public class FileLogger {

    /**
     * Synchronized so lines logged from different threads never interleave in the file.
     */
    public static synchronized void log(String tag, String msg) {
        File file = new File(Environment.getExternalStorageDirectory(), "aico_mail/log.txt");
        // A failed mkdirs surfaces as the IOException from FileWriter below, and the line is
        // dropped.
        file.getParentFile().mkdirs();
        try {
            // Opened in append mode, so the file grows across runs.
            FileWriter writer = new FileWriter(file, true);
            try {
                // Locale.US keeps the timestamp's digits ASCII whatever the device's language.
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                        + " " + tag + " " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // no SD card: the line is dropped
        }
    }
}
