/*
 * Defines the JSON key names used for monitor records, plus a plain mutable bean with one field
 * per key. The four upper-case constants name record sections: device activation, login, logout
 * and self-defined event. Each lower-case constant spells exactly the name of one private field.
 * Each field has a getter and setter that store and return the value with no checks.
 */
package com.huawei.dsm.mail.AicoMonitor.bean;

/**
 * The json bean for monitor.
 */
public class MonitorBean {
    /**
     * Device info.
     */
    public static final String DEVICE_ACTIVE_INFO = "DEVICE_ACTIVE_INFO";
    /**
     * Keys of the device activation record; connect_type is the only one backed by an int field,
     * the rest by strings.
     */
    public static final String PACKAGE_ID         = "package_id";
    public static final String DEVICE_ID          = "device_id";
    public static final String DEVICE_TYPE        = "device_type";
    public static final String OS_VERSION         = "os_version";
    public static final String DEVICE_BRAND       = "device_brand";
    public static final String AREA_INFO          = "area_info";
    public static final String LANGUAGE           = "language";
    public static final String SCREEN_RESOLUTION  = "screen_resolution";
    public static final String NET_PROVIDER       = "net_provider";
    public static final String CONNECT_TYPE       = "connect_type";
    public static final String LOCAL_ACTIVE_TIME  = "local_active_time";

    /**
     * Login and logout info.
     */
    public static final String USR_LOGIN_INFO     = "USR_LOGIN_INFO";
    public static final String USR_LOGOUT_INFO    = "USR_LOGOUT_INFO";
    /**
     * Login and logout timestamps are kept as strings here, while duration is an int.
     */
    public static final String LOCAL_LOGIN_TS     = "local_login_ts";
    public static final String LOCAL_LOGOUT_TS    = "local_logout_ts";
    public static final String DURATION           = "duration";

    /**
     * Event info.
     */
    public static final String SELFDEF_EVENT_INFO = "SELFDEF_EVENT_INFO";
    /**
     * Event timestamp and value are strings; event_id is an int field.
     */
    public static final String LOCAL_EVENT_TS     = "local_event_ts";
    public static final String EVENT_VALUE        = "event_value";
    public static final String EVENT_ID           = "event_id";

    /**
     * Field names mirror the key constants above; string fields start as null and the three int
     * fields (connect_type, event_id, duration) start at 0.
     */
    private String             package_id;
    private String             device_id;
    private String             device_type;
    private String             os_version;
    private String             device_brand;
    private String             screen_resolution;
    private String             net_provider;
    /**
     * An int, so an unset connection type reads as 0 rather than null.
     */
    private int                connect_type;
    private String             local_active_time;
    private String             area_info;
    private String             language;
    private String             local_login_ts;
    private String             local_logout_ts;
    private String             local_event_ts;
    private int                event_id;
    private String             event_value;
    private int                duration;

    /**
     * Getters and setters below keep the field names' underscores and assign or return values as
     * given, with no validation or conversion.
     */
    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public String getScreen_resolution() {
        return screen_resolution;
    }

    public void setScreen_resolution(String screen_resolution) {
        this.screen_resolution = screen_resolution;
    }

    public String getNet_provider() {
        return net_provider;
    }

    public void setNet_provider(String net_provider) {
        this.net_provider = net_provider;
    }

    public String getLocal_active_time() {
        return local_active_time;
    }

    public void setLocal_active_time(String local_active_time) {
        this.local_active_time = local_active_time;
    }

    public String getArea_info() {
        return area_info;
    }

    public void setArea_info(String area_info) {
        this.area_info = area_info;
    }

    /**
     * Returns an int, unlike the string-typed getters around it.
     */
    public int getConnect_type() {
        return connect_type;
    }

    public void setConnect_type(int connect_type) {
        this.connect_type = connect_type;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLocal_login_ts() {
        return local_login_ts;
    }

    public void setLocal_login_ts(String local_login_ts) {
        this.local_login_ts = local_login_ts;
    }

    public String getLocal_event_ts() {
        return local_event_ts;
    }

    public void setLocal_event_ts(String local_event_ts) {
        this.local_event_ts = local_event_ts;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public String getEvent_value() {
        return event_value;
    }

    public void setEvent_value(String event_value) {
        this.event_value = event_value;
    }

    public String getLocal_logout_ts() {
        return local_logout_ts;
    }

    public void setLocal_logout_ts(String local_logout_ts) {
        this.local_logout_ts = local_logout_ts;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Only package_id and device_id appear; with package_id "p" and device_id unset it yields
     * "package_id :p, device_id :null".
     */
    @Override
    public String toString() {
        return "package_id :" + package_id + ", device_id :" + device_id;
    }

}
