/*
 * Static helpers for the HTTP layer. They open connections, either directly or through the proxy
 * set in FusionCode, and close connections together with their streams. They also parse XML bodies
 * through CustomSAXParserWarpper and add the client's identity headers. Failures while opening are
 * swallowed and show up as a null connection.
 */
package com.huawei.dsm.mail.http;

import android.os.Build;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.account.xml.CustomHandler;
import com.huawei.dsm.mail.account.xml.CustomSAXParserWarpper;
import com.huawei.dsm.mail.util.FusionCode;
import com.huawei.dsm.mail.util.FusionField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class DsmHttpUtil {
	
    public static HttpURLConnection openConnection(String aUrl) {
    	HttpURLConnection connection = null;
        try {
        	// A malformed URL or any other exception yields null instead of propagating.
        	connection = openConnection(new URL(aUrl));
        } catch (Exception e) {}
        return connection;
    }

	public static HttpURLConnection openConnection(URL aUrl) {
		HttpURLConnection connection = null;
        if (FusionCode.isNeedProxy == true) {
        	// A non-numeric hostPort throws NumberFormatException, which this overload does not
        	// catch; the String overload's catch turns it into null.
        	Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(FusionCode.hostUrl, Integer.parseInt(FusionCode.hostPort)));
            try {
				connection = (HttpURLConnection)aUrl.openConnection(proxy);
			} catch (IOException e) {
			}
        } else {            
            try {
				connection = (HttpURLConnection)aUrl.openConnection();
			} catch (IOException e) {
			}
        }
		return connection;
	}
	
	public static void closeConnection(HttpURLConnection aConnection, InputStream aStream, OutputStream aOutputStream) {
		// The output stream closes first, then the input stream, then the connection disconnects.
		// Close errors are ignored so that the later steps still run.
		if(aOutputStream != null) {
			try {
				aOutputStream.close();
			}catch(IOException e) {	}
		}
		if(aStream != null) {
			try {
				aStream.close();
			}catch(IOException e) {	}
		}
		if(aConnection != null) {
			aConnection.disconnect();
		}
	}
	
	/**
	 * 使用CustomSAXParserWarpper解析XML <br>
	 * (参见：{@link com.huawei.dsm.mail.account.xml.CustomSAXParserWarpper#parse(InputStream aStream, CustomHandler aHandler)})。
	 * @param aStream XML文件流
	 * @param aHandler CustomHandler接口实现类
	 * @return aHandler的解析结果，出错时返回null
	 */
	public static Object parseXmlResponse(InputStream aStream, CustomHandler aHandler) {
		Object object = null;
		// A null stream or handler returns null without parsing anything.
		if(aStream != null && aHandler != null) {
			try {
				CustomSAXParserWarpper.parse(aStream, aHandler);
				object = aHandler.getResult();
			}catch(Exception e) {	
				e.printStackTrace();
				object = null;
			}
		}
		return object;
	}
	
	public static void addHttpHead(URLConnection aConnection) {
		if(aConnection != null) {
			Map<String, String> headSet = getDsmHeadSet();
			if(headSet != null) {
				for (Map.Entry<String, String> entry : headSet.entrySet()) {
					// addRequestProperty appends values, so calling this twice on one connection
					// sends each header twice.
					aConnection.addRequestProperty(entry.getKey(), entry.getValue());
				}
			}
		}
	}
	
	private static Map<String, String> getDsmHeadSet() {
		// A fresh map is built on each call, so changes to FusionField values appear in the next
		// request.
		Map<String, String> headSet = new HashMap<String, String>();
		headSet.put("X-Client-Agent", "dsm/dsmclient_v1.0");
		headSet.put("X-User-Account", FusionField.userId);
		headSet.put("X-User-Id", FusionField.userId);
		headSet.put("X-User-Agent", Build.BRAND + Build.MODEL);
		headSet.put("msisdn", FusionField.userId);
		headSet.put("Device-info", "model="
		        + FusionField.mode + "&screen="
		        + FusionField.screenSize
		        + "&engine_id=Android20_dsm&lcdDensity="
		        + (160 * DSMMail.getDensity()));
		headSet.put("country_code", FusionField.countryNum);
		headSet.put("X-Up-Calling-Line-Id", FusionField.userId);
		return headSet;
	}
}
