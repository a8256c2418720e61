package com.huawei.dsm.mail.advanced;

import java.io.Serializable;

/**
 * An application the server offers for download, as the download screen receives it: its name,
 * version, icon, size text and the URL of its APK.
 */
public class HttpServerResultEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String version;

    private String icon;

    private String size;

    private int downloadIconId;

    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIcon() {
        return icon;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getDownloadIconId() {
        return downloadIconId;
    }

    public void setDownloadIconId(int downloadIconId) {
        this.downloadIconId = downloadIconId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
