/*
 * Single-method contract for objects that write themselves out when save() is called.
 */
package com.huawei.dsm.mail.AicoMonitor.data;

public interface ISaver
{
    /**
     * 保存对象
     */
    void save();
}
