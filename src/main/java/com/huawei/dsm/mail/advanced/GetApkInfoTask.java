/*
 * Asks a remote service about two known APKs on its own thread and builds a map from APK id to its
 * info. It then hands the map to a listener and writes it to an XML file in the download
 * directory. run posts a JSON request through GetApkInfoHttpHelper. On result "0000" it fills the
 * map, notifies the listener and writes the file; a null reply or any other code calls
 * getApkInfoFail. getInstance starts one shared task with no listener whose map callers can read,
 * while a task made with the public constructor still has to be started by its caller.
 */
package com.huawei.dsm.mail.advanced;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.dsm.mail.advanced.DownloadApkInfoList.ApkInfo;
import com.huawei.dsm.mail.download.DownloadManager;
import com.huawei.dsm.mail.util.FusionField;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GetApkInfoTask extends Thread {
    private static final String TAG = "GetApkInfoTask";
	public GetApkInfoListener mListener;

	private HashMap<String, ApkInfo> mApkInfoHashMap = new HashMap<String, ApkInfo>();
	
	private static GetApkInfoTask mInstance;
	
	public static final String RESPONSE_RESULT_SUCCESS = "0000";
	
	public static final String DSM_NOTEPAD = "Android_DSM_Notepad_apk";
	public static final String WAKA = "Android_DSM_Waka_apk";

	public String apkID = "";
	public GetApkInfoTask(GetApkInfoListener listener,String apkID) {
		this.mListener = listener;
        this.apkID = apkID;
	}
	
	private GetApkInfoTask() {
		
	}
	
	/**
	 * Creates and starts the shared task once; later calls return the same thread. Its map may
	 * still be empty while the request is in flight.
	 */
	public static synchronized GetApkInfoTask getInstance() {
		if (mInstance == null) {
			mInstance = new GetApkInfoTask();
			mInstance.start();
		}
		return mInstance;
	}
	
	public HashMap<String, ApkInfo> getApkInfoMap() {
		return mApkInfoHashMap;
	}

    /**
     * Replaces any earlier file, creating the directory if needed. Each map entry becomes one apk
     * element with id, optional package name, url and version, in HashMap iteration order.
     */
    private void createApkinfoFile() throws IOException{
        String filePath = DownloadManager.DOWNLOAD_PATH;
        String fileName = "WebRecmdApps.xml";
        
        File file = null;
        file = new File(filePath);
        if (!file.exists()) 
        	file.mkdirs();
        file = new File(file, fileName);
        
        if (file.exists())
        	file.delete();
	    file.createNewFile();
        
	    StringBuffer sbBuffer = new StringBuffer(2000);
	    sbBuffer.append("<?xml version=").append("'").append("1.0").append("'").append(" ");
	    sbBuffer.append("encoding=").append("'").append("utf-8").append("'").append(" ");
	    sbBuffer.append("standalone=").append("'").append("yes").append("'").append(" ?>\r\n");
	    sbBuffer.append("<apks>\r\n");
	    
	    Set<String> keySet= mApkInfoHashMap.keySet();   
		
	    for(Iterator<String> iter = keySet.iterator(); iter.hasNext();){
	    	sbBuffer.append("    <apk>\r\n");
	         String key = iter.next(); 
	         ApkInfo apkInfo = mApkInfoHashMap.get(key);
	         sbBuffer.append("      <id>").append(apkInfo.id).append("</id>").append("\r\n");
	         addApkMoreInfo(sbBuffer,apkInfo.id);
	         sbBuffer.append("      <url>").append(apkInfo.url).append("</url>").append("\r\n");
	         sbBuffer.append("      <version>").append(apkInfo.version).append("</version>").append("\r\n");
	         sbBuffer.append("    </apk>\r\n");
	    }
	    sbBuffer.append("</apks>");
	    
	    Log.d("dbg","xml-------->>" + sbBuffer.toString() );
	    	
		PrintWriter out=new PrintWriter(file);
		out.print(sbBuffer.toString());
		out.flush();
		out.close();
    }
    
    /**
     * Only the notepad id gets an extra package name element.
     */
    private void addApkMoreInfo(StringBuffer sbBuffer, String apkId) {
    	if (DSM_NOTEPAD.equals(apkId)) {
    		sbBuffer.append("      <pkgName>").append("com.huawei.android.dsm.notepad").append("</pkgName>").append("\r\n");
    	}   
	}

	@Override
	public synchronized void run() {
		try {
			// The finally block calls Looper.loop, which blocks, so this thread keeps running
			// after the request ends, including on early return or exception.
			Looper.prepare();

			JSONObject header;

            header = createHeader();
			if(header ==null || TextUtils.isEmpty(header.toString())){
                return;
            }
			byte[] aData = header.toString().getBytes();
			String GetApkInfo_URL = "http://203.0.113.10:38180/TAPS/TAPSService";
			GetApkInfoHttpHelper helper = new GetApkInfoHttpHelper(
					aData, GetApkInfo_URL);
			
			Object object = helper.getApkInfoList();
			DownloadApkInfoList mApkInfoList = (DownloadApkInfoList) object;
			// Only "0000" counts as success.
			if (mApkInfoList != null && RESPONSE_RESULT_SUCCESS.equals(mApkInfoList.result)) {
				int size = 0;
				// A missing apps array gives size 0, and the listener then gets an unchanged map.
				if (mApkInfoList.body.apps != null) {
					size = mApkInfoList.body.apps.length;
				}
				for (int i = 0; i < size; i++) {
					// Entries are keyed by APK id, so a repeated id keeps the last entry.
					mApkInfoHashMap.put(mApkInfoList.body.apps[i].id, mApkInfoList.body.apps[i]);
				}
			    if (mListener != null) {
			        mListener.setApkInfoMap(mApkInfoHashMap,apkID);
			    }

				// The file is written after the listener call, so a write failure only reaches the
				// catch block.
				createApkinfoFile();  
			} else {
				if (mListener != null) {
					mListener.getApkInfoFail();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Looper.loop();
		}
	}

	/**
	 * Builds the request from the device name, the current time in milliseconds as sequence id,
	 * FusionField.userId, a fixed screen size and a body listing the two APK ids with their
	 * versions. accumulate stores the first app as a single value and turns apps into an array
	 * when the second is added.
	 */
	protected JSONObject createHeader() throws JSONException {
		Log.i(TAG, "create header");
		JSONObject header = new JSONObject();
		header.put("engine_id", android.os.Build.DEVICE);
        header.put("sequence_id", System.currentTimeMillis()+"");
		header.put("type", "appdownload");
        header.put("user_id",FusionField.userId);
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("model", android.os.Build.DEVICE);
        deviceInfo.put("screen", "320*480");
        header.put("device_info",deviceInfo);
        JSONObject bodyJson = new JSONObject();
        JSONObject notepadApp = new JSONObject();
        notepadApp.put("id", "Android_DSM_Notepad_apk");
        notepadApp.put("version", "1.0.11");
        bodyJson.accumulate("apps",notepadApp);
        JSONObject wakaApp = new JSONObject();
        wakaApp.put("id", "Android_DSM_Waka_apk");
        wakaApp.put("version", "1.0.00");
        bodyJson.accumulate("apps",wakaApp);
        header.put("body",bodyJson);
		Log.i(TAG, header.toString());
		return header;
	}
}
