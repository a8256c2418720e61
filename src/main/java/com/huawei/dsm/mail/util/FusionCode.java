package com.huawei.dsm.mail.util;

/**
 * App-wide switches. The HTTP proxy is a setting: the system properties dsm.proxy.host and
 * dsm.proxy.port; without them requests go direct.
 */
public class FusionCode {

    /**
     * Null when the property is unset.
     */
    public static String hostUrl = System.getProperty("dsm.proxy.host");

    public static String hostPort = System.getProperty("dsm.proxy.port");

    /**
     * Computed once at class load; setting the properties later doesn't switch the proxy on.
     */
    public static boolean isNeedProxy = hostUrl != null && hostPort != null;

    public static boolean autoInsertGPS = false;

    /**
     * True while a contacts backup or restore runs.
     */
    public static boolean pimWork = false;

    public static String[] imageTypes;

    public static String[] audioTypes;

    public static String[] videoTypes;

    public static String[] textTypes;

    public static String[] appTypes;
}
