package com.huawei.dsm.mail.AicoMonitor.data;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns "monitor" element attributes into JSON, choosing the builder by
 * monitorType.
 */
public class MonitorHandler extends DefaultHandler
{
    
    /**
     * Stays null until a matching "monitor" element is parsed, and is replaced on each one, so the
     * last such element in the file wins.
     */
    private JSONObject jsonObject;

    /**
     * 获取解析后的JSONObject对象
     * @return 解析后的JSONObject对象
     */
    public synchronized JSONObject getMonitorJSONObject() 
    {
        return jsonObject;
    }
    
    /**
     * 监控类型
     */
    public int monitorType;        
    
    public MonitorHandler(int monitorType) 
    {
        super();
        this.monitorType = monitorType;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
    {  
        if (localName.equals("monitor")) 
        {        
            // The mapping is -1 for activation info, 0 for full user log info, 1 for device
            // activation, 2 for login and 3 for logout. Any other value leaves jsonObject
            // unchanged.
            switch (monitorType) 
            {
                case -1:
                {
                    jsonObject = MonitorDataOpenHelper.getMonitorActiveInfo(attributes);
                    break;
                }
                case 0:
                {
                    jsonObject = MonitorDataOpenHelper.getMonitorInfo(attributes);
                    break;
                }
                case 1:
                {
                    jsonObject = MonitorDataOpenHelper.getDeviceActiveInfo(attributes);
                    break;
                }
                case 2:
                {
                    jsonObject = MonitorDataOpenHelper.getUsrLoginInfo(attributes);
                    break;
                }
                case 3:
                {
                    jsonObject = MonitorDataOpenHelper.getUsrLogoutInfo(attributes);
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        super.startElement(uri, localName, qName, attributes);
    }
    
}
