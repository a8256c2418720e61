/*
 * Mutable holder pairing a result code string with its description text.
 */
package com.huawei.dsm.mail.AicoMonitor.info;

public class ResultInfo {
    public String  resultCode;
    public String resultDesc;
}
