/*
 * SAX handler that, at each "monitor" element, builds a JSONObject from the element's attributes
 * using the MonitorDataOpenHelper builder chosen by monitorType. The object is kept in a field and
 * is read through getMonitorJSONObject once the parse has finished.
 */
package com.huawei.dsm.mail.AicoMonitor.data;

import com.huawei.dsm.mail.AicoMonitor.info.ActionEvent;
import com.huawei.dsm.mail.AicoMonitor.info.AicoMonitorConstant;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MonitorHandler extends DefaultHandler
{
    
    /**
     * Stays null until a matching element is seen; each later "monitor" element replaces it, so
     * after the parse it holds the last one.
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
        // Only elements named "monitor" are used; every other element goes straight on to the
        // superclass.
        if (localName.equals("monitor")) 
        {        
            // A type not listed below leaves jsonObject unchanged.
            switch (monitorType) 
            {
                case AicoMonitorConstant.USER_ACTIVE_INFO:
                {
                    jsonObject = MonitorDataOpenHelper.getMonitorActiveInfo(attributes);
                    break;
                }
                case AicoMonitorConstant.USER_MONITOR_INFO:
                {
                    jsonObject = MonitorDataOpenHelper.getMonitorInfo(attributes);
                    break;
                }
                case ActionEvent.USER_ACTIVE_REQUEST:
                {
                    jsonObject = MonitorDataOpenHelper.getDeviceActiveInfo(attributes);
                    break;
                }
                case ActionEvent.USER_LOGIN_REQUEST:
                {
                    jsonObject = MonitorDataOpenHelper.getUsrLoginInfo(attributes);
                    break;
                }
                case ActionEvent.USER_LOGOUT_REQUEST:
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
        // DefaultHandler's startElement does nothing, so this call only keeps the usual chain to
        // the superclass.
        super.startElement(uri, localName, qName, attributes);
    }
    
}
