/*
 * Parses a 200 response stream; sendHttpRequest returns the boolean boxed.
 */
package com.huawei.dsm.mail.http;

import java.io.InputStream;

public interface IHttpResponseParser {

	boolean parseResponse(InputStream aStream, int aLength);
}
