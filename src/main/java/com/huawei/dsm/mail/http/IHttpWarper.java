/*
 * Sets a connection's method, timeouts and flags before headers are added and the connection is
 * made.
 */
package com.huawei.dsm.mail.http;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface IHttpWarper {

	void warpConnection(HttpURLConnection aConnection) throws IOException;
}
