/*
 * Posts an upgrade query as a small XML document that names the service, the version type and the
 * client version passed to the constructor, and parses the XML reply with UpgradeHandler into an
 * UpgradeBean.
 */
package com.huawei.dsm.mail.account.upgrade;

import com.huawei.dsm.mail.account.xml.AbstractXmlHttpHelper;
import com.huawei.dsm.mail.account.xml.CustomHandler;
import com.huawei.dsm.mail.http.IHttpWarper;

import java.io.IOException;
import java.net.HttpURLConnection;

public class UpgradeXmlHttpHelper extends AbstractXmlHttpHelper {

    private String versionName;

    public UpgradeXmlHttpHelper(String aVersionName) {
        super();
        versionName = aVersionName;

    }

    @Override
    protected IHttpWarper getHttpWarper() {
        return null;
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected void warpConnection(HttpURLConnection aConnection) throws IOException {
        super.warpConnection(aConnection);
        // Set after super.warpConnection, so these headers replace any same-named values that the
        // base class set.
        aConnection.setRequestProperty("Content-Type", "text/xml");

        aConnection.setRequestProperty("Accept-Language", "utf-8");
        aConnection.setRequestProperty("connection", "Keep-Alive");
    }

    @Override
    protected CustomHandler getXmlHandler() {

        return new UpgradeHandler();
    }

    @Override
    protected byte[] getOutputData() {

        String serviceID = "DSM";
        String versionType = "Android20_dsm_mail";
        String outPutXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<root>"
                + "<rule name=\"ServiceID\">" + serviceID + "</rule>"
                + "<rule name=\"VersionType\">" + versionType + "</rule>"
                + "<rule name=\"Version\">" + versionName + "</rule>" + "</root>";

        // getBytes without a charset uses the platform default charset, which on Android is UTF-8
        // and matches the declared encoding.
        return outPutXml.getBytes();
    }

}
