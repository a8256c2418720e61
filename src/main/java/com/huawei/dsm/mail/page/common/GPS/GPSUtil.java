/*
 * Application subclass that, once created, records the default display's width, height and a
 * density figure in static fields. It also holds the constant URL templates, buffer size and
 * location-update settings used by the GPS code. The screen values stay 0 until onCreate has run,
 * so read them through the getters only after the application has started.
 */
package com.huawei.dsm.mail.page.common.GPS;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class GPSUtil extends Application {
    // GPS map
    public static final String GOOGLE_MAP_INFO_URL =
            "http://maps.google.com/maps/api/geocode/json?"
                    + "sensor=false&language=%s&latlng=%s,%s";

    /**
     * Placeholders are filled in order with latitude, longitude, width, height and language.
     */
    public static final String GOOGLE_MAP_IMG_URL =
            "http://maps.google.com/maps/api/staticmap?" + "center=%s,%s&zoom=12&size=%sx%s"
                    + "&sensor=false&maptype=roadmap&format=jpg&language=%s";

    public static final int IO_BUFFER_LENGTH = 1024;
    /**
     * 10 000 ms; LocationWorker waits this long before falling back to the last known location.
     */
    public static final int GET_LOCATION_TIMEOUT = 1000 * 10;
    public static final int MIN_TIME = 100; // Minimum time interval between
                                            // location updates, in
    // milliseconds
    public static final int MIN_DISTANCE = 1; // Minimum distance interval
                                              // between location
    // updates, in metres

    public static int MAX_WIDTH_OR_HEIGHT = getDeviceWidth() / 3;
    /**
     * Extra height added to the requested map image height.
     */
    public static final int CUT_HEIGHT = 40;
    public static final String GOOGLE_MAP_URL = "http://maps.google.com/maps?q=";

    // Screen
    private static int deviceWidth;
    private static int deviceHeight;
    private static int density;

    @Override
    public void onCreate() {
        super.onCreate();
        Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        GPSUtil.deviceWidth = dis.getWidth();
        GPSUtil.deviceHeight = dis.getHeight();
        // Recomputed here because the field initialiser ran while deviceWidth was still 0, which
        // left it at 0; a 720-pixel-wide display now gives 240.
        GPSUtil.MAX_WIDTH_OR_HEIGHT = GPSUtil.deviceWidth / 3;
        DisplayMetrics dm = new DisplayMetrics();
        dis.getMetrics(dm);
        // Ratio of dots per inch to the scale factor, truncated to an int by the cast.
        GPSUtil.density = (int) (dm.densityDpi / dm.density);
    }

    public static int getDensity() {
        return density;
    }

    public static int getDeviceWidth() {
        return deviceWidth;
    }

    public static int getDeviceHeight() {
        return deviceHeight;
    }
}
