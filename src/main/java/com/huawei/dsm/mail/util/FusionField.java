package com.huawei.dsm.mail.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Session globals of the cloud account: who is logged in and the device details sent with each
 * request.
 */
public class FusionField {

    /**
     * Static, so these live as long as the process and are shared by every screen.
     */
    public static String userId = "";

    public static String dsmID = "";

    public static String password = "";

    public static String phoneNum = "";

    public static String countryNum = "";

    public static String serviceToken = "";

    public static String mode = "";

    /**
     * Plain strings, set and read elsewhere; nothing here checks their form.
     */
    public static String screenSize = "";

    /**
     * The contacts backup (CAB) server; a setting: the system property dsm.cab.url.
     */
    public static String cabUrl = System.getProperty("dsm.cab.url", "http://203.0.113.10:8090/cab");

    /**
     * The open account screens, closed together when a login or registration ends.
     */
    public static List<Activity> mRunningAccountActivitiesList = new ArrayList<Activity>();
}
