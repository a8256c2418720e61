/*
 * Receives the result of the APK info lookup: either the id-keyed info map together with the
 * requested APK id, or a failure notice.
 */
package com.huawei.dsm.mail.advanced;

import com.huawei.dsm.mail.advanced.DownloadApkInfoList.ApkInfo;

import java.util.HashMap;

public interface GetApkInfoListener {
	public void setApkInfoMap(HashMap<String, ApkInfo> apkInfoMap, String apkID);

	public void getApkInfoFail();
}
