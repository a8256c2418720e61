/*
 * Reads the whole response body into memory, decodes it as UTF-8, and returns whatever the
 * subclass's parseJson makes of it.
 */
package com.huawei.dsm.mail.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractJsonHttpHelper extends AbstractHttpHelper {

	@Override
	Object doParseOperate(InputStream aInputStream, int aLength) {
		return getJsonResponse(aInputStream, aLength);
	}
	
	/**
	 * The length argument is unused: reading runs in 20 KB chunks until end of stream. A read
	 * error returns null without calling parseJson.
	 */
	private Object getJsonResponse(InputStream aStream, long aLength) {
		Object result = null;
		byte temp[] = new byte[1024 * 20];
		int ch = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			boolean isContinue = true;
			while (isContinue) {
				ch = aStream.read(temp);
				if (ch != -1) {
					bos.write(temp, 0, ch);
				} else {
					isContinue = false;
					String str = new String(bos.toByteArray(), "UTF-8");
					result = parseJson(str);
				}
			}
		} catch (IOException e) {
		} finally {
			if(bos != null) {
				try {
					bos.close();
				}catch(IOException e) {	}
			}
		}
		return result;
	}
	
	protected abstract Object parseJson(String aJson);
}
