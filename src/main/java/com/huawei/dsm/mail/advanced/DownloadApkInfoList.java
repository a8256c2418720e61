/*
 * Maps the JSON reply of the APK info request: a result code plus a body whose apps array gives
 * each APK's id, url and version.
 */
package com.huawei.dsm.mail.advanced;

public class DownloadApkInfoList {
	public String type;
	public String sequenceId;
	public DownlodInfoBody body;
	public String result;

	public static class DownlodInfoBody {
		public ApkInfo[] apps;
	}

	public static class ApkInfo {
		public String id;
		public String url;
		public String version;
	}
}
