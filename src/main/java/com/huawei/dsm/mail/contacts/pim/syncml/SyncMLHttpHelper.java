/*
 * Sends a SyncML request body as an uncompressed HTTP POST with a SyncML content type.
 * getXmlHandler returns a fresh SyncMLHandler on each call, so parse state is never shared.
 */
package com.huawei.dsm.mail.contacts.pim.syncml;

import android.text.TextUtils;

import com.huawei.dsm.mail.account.xml.AbstractXmlHttpHelper;
import com.huawei.dsm.mail.account.xml.CustomHandler;
import com.huawei.dsm.mail.http.IHttpWarper;

import java.io.IOException;
import java.net.HttpURLConnection;

public class SyncMLHttpHelper extends AbstractXmlHttpHelper {

	@Override
	protected IHttpWarper getHttpWarper() {
		return null;
	}

	private String mData;

	@Override
	protected byte[] getOutputData() {

		// An unset or empty body yields null. Otherwise the string is encoded with the platform
		// default charset.
		return TextUtils.isEmpty(mData) ? null : mData.getBytes();
	}

	public void setData(String data) {
		mData = data;
	}

	@Override
	protected boolean needOutGzip() {
		return false;
	}

	@Override
	protected CustomHandler getXmlHandler() {

		return new SyncMLHandler();
	}

	@Override
	protected String getHttpMethod() {
		return "POST";
	}

	@Override
	protected void warpConnection(HttpURLConnection aConnection) throws IOException {
		// Runs the base setup first, then adds the SyncML headers on top of it.
		super.warpConnection(aConnection);

		aConnection.setRequestProperty("Content-Type", "application/vnd.syncml+xml");
		aConnection.setRequestProperty("user-agent", "Huawei-1KeyStore");

	}

}
