package com.huawei.dsm.mail.page.common;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the external storage (the SD card).
 */
public class MemoryStatus {

    private MemoryStatus() {
    }

    /**
     * Bytes free for the app on the external storage; 0 when it is not mounted.
     */
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Cast to long before multiplying so two ints can't overflow. For example, 1,000,000
        // blocks × 4096 bytes = 4,096,000,000, which is past the int range.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }
}
