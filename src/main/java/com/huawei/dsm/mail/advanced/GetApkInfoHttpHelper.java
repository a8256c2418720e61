/*
 * Posts a fixed byte payload to a given URL through AbstractJsonHttpHelper and parses the JSON
 * reply into a DownloadApkInfoList. The base class asks this helper for the connection setup, the
 * request body and the JSON parser. getApkInfoList ties these together by calling sendHttpRequest
 * and casting its result.
 */
package com.huawei.dsm.mail.advanced;

import com.huawei.dsm.mail.http.AbstractJsonHttpHelper;
import com.huawei.dsm.mail.http.IHttpWarper;
import com.huawei.dsm.mail.util.JsonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetApkInfoHttpHelper extends AbstractJsonHttpHelper {
	/**
	 * This is read only when the connection is set up, so setPostMethod must come before
	 * getApkInfoList to change the request method.
	 */
	protected String isPostMethod = "POST";

	private byte[] mData;

	private String mUrl;

	public GetApkInfoHttpHelper(byte[] data, String url) {
		mData = data;
		mUrl = url;
	}

	@Override
	protected IHttpWarper getHttpWarper() {
		IHttpWarper httpWarper = new IHttpWarper() {
			@Override
			public void warpConnection(HttpURLConnection connection)
					throws IOException {
				connection.setRequestMethod(isPostMethod);
				// Connecting and reading each time out after 30 seconds.
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				connection.setRequestProperty("content-type", "application/octet-stream");

				connection.setDoInput(true);
				connection.setDoOutput(true);
				// Don't use a cached copy.
				connection.setUseCaches(false);
			}
		};
		return httpWarper;
	}

	@Override
	protected byte[] getOutputData() {

		return mData;
	}

	public DownloadApkInfoList getApkInfoList() {
		Object object = this.sendHttpRequest(mUrl);
		DownloadApkInfoList downApkInfoList = (DownloadApkInfoList) object;
		return downApkInfoList;
	}

	@Override
	protected Object parseJson(String jsonString) {
		return JsonUtils
				.simpleJsonToObject(jsonString, DownloadApkInfoList.class);
	}

	public void setPostMethod(String isPostMethod) {
		this.isPostMethod = isPostMethod;
	}
}
