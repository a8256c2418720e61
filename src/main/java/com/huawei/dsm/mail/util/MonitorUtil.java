package com.huawei.dsm.mail.util;

import com.huawei.dsm.mail.AicoMonitor.info.MonitorEventInfo;

/**
 * Records the user's actions for the usage statistics.
 */
public class MonitorUtil {

    /**
     * Adds an event (an id of AicoMonitor.info.ActionEvent) to those sent with the next login
     * record.
     */
    public static void addEventInfo(String eventId) {
        // Goes to the one process-wide instance, so events from every screen collect in a single
        // list.
        MonitorEventInfo.getInstance().addEventInfo(eventId);
    }
}
