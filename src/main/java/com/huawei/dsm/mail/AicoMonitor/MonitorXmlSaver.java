package com.huawei.dsm.mail.AicoMonitor;

import android.util.Log;
import android.util.Xml;

import com.huawei.dsm.mail.AicoMonitor.data.ISaver;
import com.huawei.dsm.mail.AicoMonitor.info.AicoMonitorConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes one monitor record to the monitor file as a single "monitor" element, one attribute
 * per key, replacing what the file held.
 */
public class MonitorXmlSaver implements ISaver {

    private final JSONObject mRecord;

    public MonitorXmlSaver(JSONObject record) {
        mRecord = record;
    }

    @Override
    public void save() {
        if (mRecord == null) {
            return;
        }
        File file = new File(AicoMonitorConstant.MONITOR_XML_STORE_ADDRESS);
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, AicoMonitorConstant.MONITOR_XML_PREFIX);
            Iterator<String> keys = mRecord.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                serializer.attribute(null, key, mRecord.optString(key));
            }
            serializer.endTag(null, AicoMonitorConstant.MONITOR_XML_PREFIX);
            serializer.endDocument();
        } catch (IOException e) {
            Log.w("Monitor", "monitor record not saved", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to write
                }
            }
        }
    }
}
