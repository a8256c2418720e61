/*
 * Sorts the running platform into two groups: HIGH at API level 14 or above, and LOW below that.
 */
package com.huawei.dsm.mail.exchange;

import android.os.Build;

public class SDKVersion {
    public enum Version {
        HIGH, LOW;
    }

    public final static int SDK_ICS = 14;

    public static Version getVersion() {
        if(Build.VERSION.SDK_INT >= SDK_ICS) {
            return Version.HIGH;
        } else {
            return Version.LOW;
        }     
    }

}
