/*
 * Two static services, getLocation and getLocationInfo, report results through callback
 * interfaces. getLocation reports a device position once: it stores the last known GPS or network
 * fix in the shared static mLastLocation and registers a LocationWorker with each enabled
 * provider. The worker delivers the first fix, or mLastLocation after a ten-second timeout, and
 * then unregisters. getLocationInfo reverse-geocodes coordinates and can also download a static
 * map image; it queues a FetchLocationWorker on ThreadSingleWorker. That worker's run performs the
 * HTTP requests, parses the JSON answer into a LocationInfo and reports the results, and a failed
 * address lookup cancels the image download.
 */
package com.huawei.dsm.mail.page.common.GPS;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import com.huawei.dsm.mail.util.FusionCode;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFetcher {

    public static final int MAX_CONNECTION_TIMEOUT = 1000 * 60;
    public static final int MAX_READ_TIMEOUT = 1000 * 30;

    private static final String TAG = "LocationFetcher";

    /**
     * Shared by every getLocation call and read by each worker's timeout. Only getLocation writes
     * it, so a fix delivered through onLocationChanged never updates it.
     */
    protected static Location mLastLocation;

    protected LocationFetcher() {}

    /**
     * Get current location and pass it to the callback.
     */
    public static void getLocation(Context context, ILocationCallback callback) {
        if (null == callback)
            return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is preferred; the network provider is asked only when GPS has no cached fix.
        Location lastLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (null == lastLocation) {
            lastLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // A null result keeps the value from an earlier call instead of clearing it.
        if (null != lastLocation) {
            mLastLocation = lastLocation;
        }
        // Constructing the worker already starts its timeout, so the callback is still called
        // after the timeout if no provider reports.
        LocationListener worker = new LocationWorker(manager, callback);
        boolean registered = false;
        // Both providers may be registered with the same worker; whichever fix arrives first is
        // delivered, and removeUpdates detaches the worker from both.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            registered = true;
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPSUtil.MIN_TIME,
                    GPSUtil.MIN_DISTANCE, worker);
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            registered = true;
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, GPSUtil.MIN_TIME,
                    GPSUtil.MIN_DISTANCE, worker);
        }
        // With no provider enabled, the cached location, possibly null, is delivered at once; the
        // pending timeout then finds called set and does nothing.
        if (!registered)
            worker.onLocationChanged(mLastLocation);
    }

    /**
     * Get location info and img from google map and pass them to the
     * callback.
     */
    public static void getLocationInfo(double aLatitude, double aLongitude,
            ILocationInfoCallback callback, String aLanguage, int imgWidth, int imgHeight) {
        if (null == callback)
            return;
        // A tasks value of 3 combines TASK_GETINFO and TASK_GETIMG. The height grows by
        // CUT_HEIGHT, so asking for 300 by 200 requests a 300 by 240 image.
        ThreadSingleWorker.getInstance().addTask(
                new FetchLocationWorker(aLanguage, aLatitude, aLongitude, callback, 3,
                        imgWidth, imgHeight + GPSUtil.CUT_HEIGHT));
    }

    /**
     * Get location info from google map and pass it to the callback.
     */
    public static void getLocationInfo(double aLatitude, double aLongitude,
            ILocationInfoCallback callback, String aLanguage) {
        if (null == callback)
            return;
        // A tasks value of 1 asks only for the address, so onGetMap is never called.
        ThreadSingleWorker.getInstance().addTask(
                new FetchLocationWorker(aLanguage, aLatitude, aLongitude, callback, 1, 0, 0));
    }

    // ========================Location worker=========================
    protected static class LocationWorker implements LocationListener {

        protected ILocationCallback callback;
        protected LocationManager locationManager;
        /**
         * Set by whichever of the timeout or onLocationChanged runs first, so the callback fires
         * at most once per worker.
         */
        protected boolean called;
        /**
         * Runs on the main thread. After GET_LOCATION_TIMEOUT it reports mLastLocation, which may
         * be null, if no fix has arrived yet.
         */
        private Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (!called) {
                    called = true;
                    callback.onGetLocation(mLastLocation);
                    locationManager.removeUpdates(LocationWorker.this);
                }
            };
        };

        public LocationWorker(LocationManager aLocationManager, ILocationCallback aCallback) {
            locationManager = aLocationManager;
            callback = aCallback;
            handler.sendEmptyMessageDelayed(0, GPSUtil.GET_LOCATION_TIMEOUT);
        }

        @Override
        public void onLocationChanged(Location aLocation) {
            if (!called) {
                called = true;
                // Updates are removed before the callback runs, so no further fixes reach this
                // worker.
                locationManager.removeUpdates(this);
                if (null != callback)
                    callback.onGetLocation(aLocation);
            }
        }

        public void onProviderDisabled(String aProvider) {}

        public void onProviderEnabled(String aProvider) {}

        public void onStatusChanged(String aProvider, int aStatus, Bundle aExtras) {}
    }

    // ========================Fetch location worker========================
    private static class FetchLocationWorker implements Runnable {

        private static final String OK = "OK";

        /**
         * Bit flags combined in tasks: 1 fetches the address and 2 fetches the map image.
         */
        private static final int TASK_GETINFO = 1;
        private static final int TASK_GETIMG = 1 << 1;
        private ILocationInfoCallback callback;
        private int tasks;
        private String lanaguage;
        private double latitude;
        private double longitude;
        private int imgWidth;
        private int imgHeight;

        FetchLocationWorker(String aLanguage, double aLatitude, double aLongitude,
                ILocationInfoCallback aCallback, int aTasks, int aImgWidth, int aImgHeight) {
            lanaguage = aLanguage;
            latitude = aLatitude;
            longitude = aLongitude;
            callback = aCallback;
            tasks = aTasks;
            imgWidth = aImgWidth;
            imgHeight = aImgHeight;
            if (callback == null)
                throw new NullPointerException(String.format("Callback should not be null!"));
        }

        @Override
        public void run() {
            // Order matters: fetchInfo clears TASK_GETIMG when no address is found, so the image
            // check below reads the updated bits.
            if ((tasks & TASK_GETINFO) != 0) {
                fetchInfo();
            }
            if ((tasks & TASK_GETIMG) != 0) {
                fetchImg();
            }
        }

        private void fetchImg() {
            HttpClient client = null;
            InputStream is = null;
            ByteArrayOutputStream baos = null;
            byte[] bytes = null;
            try {
                StringBuilder url = new StringBuilder(String.format(GPSUtil.GOOGLE_MAP_IMG_URL,
                        latitude, longitude, imgWidth, imgHeight, lanaguage));
                // %7c is the percent-encoded vertical bar that separates the marker style from its
                // position, placing a red marker at the map centre.
                url.append("&markers=color:red%7c").append(latitude).append(',').append(longitude);
                HttpGet request = new HttpGet(url.toString());
                client = getHttpClient();
                HttpResponse response = client.execute(request);
                // Any other status leaves bytes null, and exceptions are only logged, so onGetMap
                // receives null on every failure.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    byte[] buff = new byte[GPSUtil.IO_BUFFER_LENGTH];
                    baos = new ByteArrayOutputStream();
                    is = response.getEntity().getContent();
                    int len;
                    // Copies the body in IO_BUFFER_LENGTH chunks until read returns -1 at the end
                    // of the stream.
                    while ((len = is.read(buff)) > 0) {
                        baos.write(buff, 0, len);
                    }
                    bytes = baos.toByteArray();
                }
            } catch (Exception e) {
                Log.e("AicoMail", TAG + e.toString());
            } finally {
                close(baos);
                close(is);
                if (client != null) {
                    // Each fetch builds its own client, so shutting its connection manager down
                    // releases the connection without affecting other requests.
                    client.getConnectionManager().shutdown();
                }
            }
            callback.onGetMap(bytes);
        }

        private void fetchInfo() {
            HttpClient client = null;
            InputStream is = null;
            ByteArrayOutputStream baos = null;
            LocationInfo info = null;
            try {
                HttpGet request = new HttpGet(String.format(GPSUtil.GOOGLE_MAP_INFO_URL,
                        lanaguage, latitude, longitude));
                client = getHttpClient();
                HttpResponse response = client.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    int len;
                    byte[] buff = new byte[GPSUtil.IO_BUFFER_LENGTH];
                    baos = new ByteArrayOutputStream();
                    is = response.getEntity().getContent();
                    while ((len = is.read(buff)) > 0) {
                        baos.write(buff, 0, len);
                    }
                    // Decoded with the platform default charset.
                    String json = new String(baos.toByteArray());
                    // A JSONException from malformed text lands in the catch below and leaves info
                    // null.
                    info = optJson(json);
                }
            } catch (Exception e) {
                Log.e("AicoMail", TAG + e.toString());
            } finally {
                close(baos);
                close(is);
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
                // Called from finally, so onGetInfo runs once per fetch. It receives null for a
                // non-200 status, a network error or a non-OK answer.
                callback.onGetInfo(info);
            }
            // Without location info the map image is not fetched
            if (info == null)
                tasks = tasks & (~TASK_GETIMG);
        }

        private LocationInfo optJson(String json) throws JSONException {
            LocationInfo info = null;
            JSONObject obj = new JSONObject(json);
            // Any status other than OK returns null.
            if (OK.equals(obj.opt("status"))) {
                JSONArray array = obj.optJSONArray("results");
                // A missing results array or a null first element returns null; otherwise only the
                // first result is read.
                if (array == null || array.isNull(0)) {
                    return info;
                } else {
                    info = new LocationInfo();
                }
                obj = array.optJSONObject(0);
                info.formattedAddress = obj.optString("formatted_address");
                array = obj.optJSONArray("address_components");
                // If address_components or a types array is missing, the resulting
                // NullPointerException ends the loop here. The fields already set, including
                // formattedAddress, are kept.
                try {
                    for (int i = 0, n = array.length(); i < n; i++) {
                        obj = array.optJSONObject(i);
                        // Each component is classified by the first entry of its types array. For
                        // example, types ["locality","political"] with long_name Springfield sets
                        // locality. A later component of the same type overwrites an earlier one,
                        // and a missing long_name yields an empty string.
                        String type = obj.optJSONArray("types").optString(0);
                        if ("country".equals(type)) {
                            info.country = obj.optString("long_name");
                        } else if ("administrative_area_level_1".equals(type)) {
                            info.province = obj.optString("long_name");
                        } else if ("locality".equals(type)) {
                            info.locality = obj.optString("long_name");
                        } else if ("sublocality".equals(type)) {
                            info.sublocality = obj.optString("long_name");
                        } else if ("route".equals(type)) {
                            info.route = obj.optString("long_name");
                        } else if ("street_number".equals(type)) {
                            info.streetNumber = obj.optString("long_name");
                        }
                    }
                } catch (Exception e) {
                    Log.e("AicoMail", TAG + e.toString());
                }
            }
            return info;
        }

        private HttpClient getHttpClient() {
            HttpParams params = new BasicHttpParams();
            // 60 s to connect, and 30 s of socket inactivity while reading.
            HttpConnectionParams.setConnectionTimeout(params, MAX_CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, MAX_READ_TIMEOUT);
            if (FusionCode.isNeedProxy) {
                // A non-numeric hostPort throws NumberFormatException inside the fetch methods'
                // try. It is logged there, and the callback receives a null result.
                ConnRouteParams.setDefaultProxy(params, new HttpHost(FusionCode.hostUrl, Integer.parseInt(FusionCode.hostPort)));
            }
            HttpClient client = new DefaultHttpClient(params);
            return client;
        }

    }

    // ====================Related classes======================
    public static class LocationInfo {
        /**
         * Fields stay null unless optJson finds the matching component; toString returns only
         * formattedAddress.
         */
        public String formattedAddress;
        public String country;
        public String province;
        public String locality;
        public String sublocality;
        public String route;
        public String streetNumber;

        @Override
        public String toString() {
            return formattedAddress;
        }
    }

    public interface ILocationCallback {
        public void onGetLocation(Location aLocation);
    }

    public interface ILocationInfoCallback {
        /**
         * Called only when the image task runs; receives null when the download failed.
         */
        public void onGetMap(byte[] aBuff);

        /**
         * Receives null when the lookup failed or returned no result.
         */
        public void onGetInfo(LocationInfo aInfo);
    }

    // ========================The functions below are tools.========================

    private static void close(Closeable c) {
        // Accepts null, so finally blocks can pass streams that were never opened; an IOException
        // on close is logged, not rethrown.
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            Log.e("AicoMail", TAG + e.toString());
        }
    }
}
