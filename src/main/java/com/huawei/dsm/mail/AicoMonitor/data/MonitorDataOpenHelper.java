/*
 * Stores monitor records by passing a JSONObject to XmlStorage, and reads them back by SAX-parsing
 * the XML file at AicoMonitorConstant.MONITOR_XML_STORE_ADDRESS with a MonitorHandler built for
 * one monitor type. During the parse, the handler calls one of the static get...Info builders
 * below for each "monitor" element. Each builder copies named attributes into a JSONObject, and
 * three of them wrap the result under a key such as USR_LOGIN_INFO. getMonitorData then turns the
 * chosen object into the bytes of its JSON text. Parse, I/O and JSON errors are printed and
 * swallowed, so callers see null or a partly filled object instead of those exceptions.
 */
package com.huawei.dsm.mail.AicoMonitor.data;

import android.util.Log;
import android.util.Xml;

import com.huawei.dsm.mail.AicoMonitor.info.AicoMonitorConstant;
import com.huawei.dsm.mail.AicoMonitor.info.MonitorEventInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MonitorDataOpenHelper
{

    /**
     * Log tag used when getMonitorData logs the type and object it is about to encode.
     */
    private static final String TAG = "Monitor";
    
    public MonitorDataOpenHelper()
    {
    }

    /**
     * 保存监控数据到Xml文件中
     * @param obj 监控数据信息
     */
    public static void saveMonitorData(JSONObject obj)
    {
        // XmlStorage.writeXmlLocal is static synchronized, so saves from several threads run one
        // after another.
        XmlStorage.writeXmlLocal(obj);
    }
    
    /**
     * 根据监控类型读取xml文件，并进行组包
     * @param monitorType 监控类型，如登入，登出等等
     * @return 组包后的字节数组
     */
    public static byte[] getMonitorData(int monitorType)
    {
        // Null here means the file could not be read or parsed, no "monitor" element was found, or
        // the type matched no case in MonitorHandler.
        JSONObject jsonObject = getMonitorJsonObject(monitorType);
        byte[] bs = null;
        if (jsonObject == null)
        {
            bs = null;
        }
        else
        {
            Log.i(TAG, "monitorType  ==== " + monitorType + ";jsonObject === " + jsonObject.toString());
            // Concatenating with "" calls toString, which gives compact JSON text; getBytes()
            // encodes that text with the platform default charset.
            bs = (jsonObject + "").getBytes();
        }
        return bs;
    }
    
    /**
     * 对激活信息的xml文件解析后封装到json的对象
     * @param attributes xml文件中的“Attributes”标签
     * @return 激活信息的json对象
     */
    public static JSONObject getMonitorActiveInfo(Attributes attributes)
    {
        // Returns a flat object with no wrapper key, unlike getDeviceActiveInfo, which reads the
        // same attributes.
        JSONObject jSONObject = new JSONObject();

        // getValue returns null for an attribute the element lacks, and org.json's put with a null
        // value removes the key, so missing attributes are simply left out of the JSON.
        String packageId = attributes.getValue("package_id");
        String deviceId = attributes.getValue("device_id");
        String deviceType = attributes.getValue("device_type");
        String osVersion = attributes.getValue("os_version");
        // area_info is never read from the XML; every builder here takes it from
        // AicoMonitorConstant.AREA_INFO.
        String areaInfo = AicoMonitorConstant.AREA_INFO;
        String connectType = attributes.getValue("connect_type");
        String netProvider = attributes.getValue("net_provider");
        String deviceBrand = attributes.getValue("device_brand");
        String screenResolution = attributes.getValue("screen_resolution");
        String localActiveTime = attributes.getValue("local_active_time");
        String language = attributes.getValue("language");

        try
        {
            jSONObject.put("package_id", packageId);
            jSONObject.put("device_id", deviceId);
            jSONObject.put("device_type", deviceType);
            jSONObject.put("os_version", osVersion);
            jSONObject.put("area_info", areaInfo);
            // connect_type is stored as a number, so an attribute of "1" becomes 1.
            // Integer.parseInt throws NumberFormatException when the attribute is missing or not
            // numeric. That is not a JSONException, so neither this catch nor the catch blocks in
            // getMonitorJsonObject handle it.
            jSONObject.put("connect_type", Integer.parseInt(connectType));
            jSONObject.put("net_provider", netProvider);
            jSONObject.put("device_brand", deviceBrand);
            jSONObject.put("screen_resolution", screenResolution);
            jSONObject.put("local_active_time", localActiveTime);
            jSONObject.put("language", language);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jSONObject;
    }
    
    /**
     * 对用户日志信息的xml文件解析后封装到json的对象
     * @param attributes xml文件中的“Attributes”标签
     * @return 用户日志信息的json对象
     */
    public static JSONObject getMonitorInfo(Attributes attributes)
    {
        // Carries the same fields as getMonitorActiveInfo plus the login and logout timestamps and
        // duration, all returned flat.
        JSONObject jSONObject = new JSONObject();

        String packageId = attributes.getValue("package_id");
        String deviceId = attributes.getValue("device_id");
        String localLoginTs = attributes.getValue("local_login_ts");
        String localLogoutTs = attributes.getValue("local_logout_ts");
        String duration = attributes.getValue("duration");
        String deviceType = attributes.getValue("device_type");
        String osVersion = attributes.getValue("os_version");
        String areaInfo = AicoMonitorConstant.AREA_INFO;
        String connectType = attributes.getValue("connect_type");
        String netProvider = attributes.getValue("net_provider");
        String deviceBrand = attributes.getValue("device_brand");
        String screenResolution = attributes.getValue("screen_resolution");
        String localActiveTime = attributes.getValue("local_active_time");
        String language = attributes.getValue("language");
        
        try
        {
            jSONObject.put("package_id", packageId);
            jSONObject.put("device_id", deviceId);
            jSONObject.put("local_login_ts", localLoginTs);
            jSONObject.put("local_logout_ts", localLogoutTs);
            // duration stays a string here, while getUsrLogoutInfo stores it as a number.
            jSONObject.put("duration", duration);
            jSONObject.put("device_type", deviceType);
            jSONObject.put("os_version", osVersion);
            jSONObject.put("area_info", areaInfo);
            jSONObject.put("connect_type", Integer.parseInt(connectType));
            jSONObject.put("net_provider", netProvider);
            jSONObject.put("device_brand", deviceBrand);
            jSONObject.put("screen_resolution", screenResolution);
            jSONObject.put("local_active_time", localActiveTime);
            jSONObject.put("language", language);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jSONObject;
    }
    
    /**
     * 对用户日志信息的xml文件解析后封装到json的对象
     * @param attributes xml文件中的“Attributes”标签
     * @return 用户日志信息的json对象
     */
    public static JSONObject getUsrLogoutInfo(Attributes attributes)
    {
        // Result shape is {"USR_LOGOUT_INFO":{"package_id":...,"duration":120}}, holding only the
        // identity, timestamp and duration fields.
        JSONObject usrLogoutObj = new JSONObject();
        String packageId = attributes.getValue("package_id");
        String deviceId = attributes.getValue("device_id");
        String localLoginTs = attributes.getValue("local_login_ts");
        String localLogoutTs = attributes.getValue("local_logout_ts");
        String duration = attributes.getValue("duration");
        // This is logged before the default below is applied, so a missing attribute shows up here
        // as null.
        Log.d("AicoMail", "Monitor MonitorDataOpenHelper.getUsrLogoutInfo:" + duration);
        // 没有记录duration时按0处理
        duration = (duration == null) ? "0" : duration;
        JSONObject usrLogoutInfoObj = new JSONObject();
        
        try
        {
            usrLogoutInfoObj.put("package_id", packageId);
            usrLogoutInfoObj.put("device_id", deviceId);
            usrLogoutInfoObj.put("local_login_ts", localLoginTs);
            usrLogoutInfoObj.put("local_logout_ts", localLogoutTs);
            // After the default, a missing duration becomes 0 and a value such as "120" becomes
            // 120. A non-numeric value throws NumberFormatException, which this catch does not
            // handle.
            usrLogoutInfoObj.put("duration", Integer.parseInt(duration));
            usrLogoutObj.put("USR_LOGOUT_INFO", usrLogoutInfoObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return usrLogoutObj;
    }
    
    /**
     * 对登录日志信息的xml文件解析后封装到json的对象
     * @param attributes xml文件中的“Attributes”标签
     * @return 登录日志信息的json对象
     */
    public static JSONObject getUsrLoginInfo(Attributes attributes)
    {
        // Wraps the login fields under USR_LOGIN_INFO and, when custom events exist, adds them
        // beside it under SELFDEF_EVENT_INFO.
        JSONObject usrLoginObj = new JSONObject();
        // The try also covers the attribute reads, but it catches only JSONException, so a failing
        // parseInt of connect_type still propagates.
        try
        {
            String packageId = attributes.getValue("package_id");
            String deviceId = attributes.getValue("device_id");
            String localLoginTs = attributes.getValue("local_login_ts");
            String deviceType = attributes.getValue("device_type");
            String osVersion = attributes.getValue("os_version");
            String areaInfo = AicoMonitorConstant.AREA_INFO;
            String connectType = attributes.getValue("connect_type");
            String netProvider = attributes.getValue("net_provider");
            JSONObject usrLoginInfoObj = new JSONObject();
            
            usrLoginInfoObj.put("package_id", packageId);
            usrLoginInfoObj.put("device_id", deviceId);
            usrLoginInfoObj.put("local_login_ts", localLoginTs);
            usrLoginInfoObj.put("device_type", deviceType);
            usrLoginInfoObj.put("os_version", osVersion);
            usrLoginInfoObj.put("area_info", areaInfo);
            usrLoginInfoObj.put("connect_type", Integer.parseInt(connectType));
            usrLoginInfoObj.put("net_provider", netProvider);
            
            usrLoginObj.put("USR_LOGIN_INFO", usrLoginInfoObj);
            
            // 添加自定义事件数据
            JSONArray customEventobj = MonitorEventInfo.getInstance().getEventInfo();
            
            // The key is added only for a non-empty array, so a login with no events carries just
            // USR_LOGIN_INFO.
            if (customEventobj != null && customEventobj.length() > 0)
            {
                usrLoginObj.put("SELFDEF_EVENT_INFO", customEventobj);
            }
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return usrLoginObj;
    }
    
    /**
     * 对设备激活信息的xml文件解析后封装到json的对象
     * @param attributes xml文件中的“Attributes”标签
     * @return 设备激活信息的json对象
     */
    public static JSONObject getDeviceActiveInfo(Attributes attributes)
    {
        // Reads the same attributes as getMonitorActiveInfo but nests them under
        // DEVICE_ACTIVE_INFO.
        JSONObject deviceJsonObj = new JSONObject();
        String packageId = attributes.getValue("package_id");
        String deviceId = attributes.getValue("device_id");
        String deviceType = attributes.getValue("device_type");
        String osVersion = attributes.getValue("os_version");
        String deviceBrand = attributes.getValue("device_brand");
        String screenResolution = attributes.getValue("screen_resolution");
        String netProvider = attributes.getValue("net_provider");
        String localActiveTime = attributes.getValue("local_active_time");
        String areaInfo = AicoMonitorConstant.AREA_INFO;
        String connectType = attributes.getValue("connect_type");
        String language = attributes.getValue("language");
        JSONObject deviceActiveObj = new JSONObject();
        
        try 
        {
            deviceActiveObj.put("package_id", packageId);
            deviceActiveObj.put("device_id", deviceId);
            deviceActiveObj.put("device_type", deviceType);
            deviceActiveObj.put("os_version", osVersion);
            deviceActiveObj.put("device_brand", deviceBrand);
            deviceActiveObj.put("screen_resolution", screenResolution);
            deviceActiveObj.put("net_provider", netProvider);
            deviceActiveObj.put("local_active_time", localActiveTime);
            deviceActiveObj.put("area_info", areaInfo);
            deviceActiveObj.put("connect_type", Integer.parseInt(connectType));
            deviceActiveObj.put("language", language);
            deviceJsonObj.put("DEVICE_ACTIVE_INFO", deviceActiveObj);
        } 
        catch (JSONException e) 
        {
            e.printStackTrace();
        }
        return deviceJsonObj;
    }

    /**
     * Parses the whole monitor XML file for one monitor type and returns the handler's object. The
     * handler replaces its object at each "monitor" element, so the last matching element in the
     * file wins. Returns null when the file is missing, unreadable or malformed, or when no
     * element produced an object.
     */
    public static JSONObject getMonitorJsonObject(int monitorType)
    {
        FileInputStream inputStream;
        SAXParserFactory saxParserFactory;
        SAXParser saxParser;
        XMLReader xmlReader;
        MonitorHandler monitorHandler;
        JSONObject localObject = null;
        try 
        {
            // A missing file raises FileNotFoundException, which is an IOException, so it ends in
            // the last catch and the method returns null.
            inputStream = new FileInputStream(new File(AicoMonitorConstant.MONITOR_XML_STORE_ADDRESS));
            saxParserFactory = SAXParserFactory.newInstance();
            saxParser = saxParserFactory.newSAXParser();
            xmlReader = saxParser.getXMLReader();
            // A fresh handler on each call keeps a result from an earlier parse out of this one.
            monitorHandler = new MonitorHandler(monitorType);
            xmlReader.setContentHandler(monitorHandler);
            // Handing the parser a character stream already decoded as UTF-8 makes it use that
            // text as given, rather than any encoding named in the XML declaration.
            xmlReader.parse(new InputSource(new InputStreamReader(inputStream, Xml.Encoding.UTF_8.toString())));
            // Read only after parse returns, once every element has been seen.
            localObject = monitorHandler.getMonitorJSONObject();
            inputStream.close();
        }
        catch (ParserConfigurationException e) 
        {
            e.printStackTrace();
        }
         catch (SAXException e) 
        {
            e.printStackTrace();
        }
         catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        }
         catch (IOException e) 
        {
            e.printStackTrace();
        }
        return localObject;
    }
}
