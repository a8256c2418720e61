/*
 * Writes a JSONObject through a new MonitorXmlSaver; the class-level lock lets only one write run
 * at a time.
 */
package com.huawei.dsm.mail.AicoMonitor.data;

import com.huawei.dsm.mail.AicoMonitor.MonitorXmlSaver;

import org.json.JSONObject;

public class XmlStorage
{
    /**
     * 将对象写到xml文件中
     * @param obj 对象
     */
    public static synchronized void writeXmlLocal(JSONObject obj)
    {
        ISaver saver = new MonitorXmlSaver(obj);
        saver.save();
    }

}
