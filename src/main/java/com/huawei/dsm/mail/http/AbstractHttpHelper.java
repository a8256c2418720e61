/*
 * Sends one HTTP request and turns a 200 response into a result object. sendHttpRequest opens a
 * connection through DsmHttpUtil, lets the subclass's IHttpWarper configure it, adds the shared
 * headers, and writes getOutputData when it is non-null. It then passes the body to
 * getResponseParser's parser, or to doParseOperate when there is none. A non-200 code, IOException
 * or OutOfMemoryError leaves the result null.
 */
package com.huawei.dsm.mail.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

abstract class AbstractHttpHelper {
	/**
	 * Used as both the connect and the read timeout, in milliseconds (30 s each).
	 */
	protected static final int HTTP_TIME_OUT = 30000;
	
	protected IHttpWarper getDefaultWarper(String aMethod) {
		return new DefaultWarper(aMethod);
	}
	
	protected IHttpResponseParser getResponseParser() {
		return null;
	}
	
	Object doParseOperate(InputStream aInputStream, int aLength) {
		return null;
	}
	
	protected byte[] getOutputData() {
		return null;
	}
	
	public Object sendHttpRequest(String aUrl) {
		Object result = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		HttpURLConnection connection = DsmHttpUtil.openConnection(aUrl);
		if(connection != null) {
			try{
				// This must run before getOutputStream or getResponseCode connects, because
				// HttpURLConnection rejects method and flag changes after that.
				getHttpWarper().warpConnection(connection);
				DsmHttpUtil.addHttpHead(connection);
				// getOutputData is called here twice and again in DefaultWarper, so it must return
				// the same bytes each time.
				if(getOutputData() != null) {
					outputStream = connection.getOutputStream();
					outputStream.write(getOutputData());
					outputStream.flush();
				}
				int code = connection.getResponseCode();
				if(HttpURLConnection.HTTP_OK == code) {
					inputStream = connection.getInputStream();
					int length = connection.getContentLength();
					IHttpResponseParser parser = getResponseParser();
					if(parser != null) {
						// A parser's boolean is boxed, so callers that use a parser receive
						// Boolean.TRUE or Boolean.FALSE.
						result = Boolean.valueOf(parser.parseResponse(inputStream, length));
					}else {
						result = doParseOperate(inputStream, length);
					}
				}
			}catch(IOException e) {
				e.printStackTrace();
			}catch(OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}finally {
				DsmHttpUtil.closeConnection(connection, inputStream, outputStream);
			}
		}
		return result;
	}
	
	protected abstract IHttpWarper getHttpWarper();
	
	class DefaultWarper implements IHttpWarper {
		private String mMethod;
		
		DefaultWarper(String aMethod) {
			mMethod = aMethod;
		}

		@Override
		public void warpConnection(HttpURLConnection aConnection)
				throws IOException {
			aConnection.setRequestMethod(mMethod);
            aConnection.setConnectTimeout(HTTP_TIME_OUT);
            aConnection.setReadTimeout(HTTP_TIME_OUT);
            aConnection.setDoInput(true);
            // Output is enabled for any non-GET method; GET enables it only when there is a body.
            // For example, POST with null data still enables output.
            aConnection.setDoOutput(!"GET".equals(mMethod) || getOutputData() != null);
            aConnection.setUseCaches(false);
		} 
	}
}
