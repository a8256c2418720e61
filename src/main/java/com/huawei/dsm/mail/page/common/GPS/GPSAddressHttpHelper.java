/*
 * Sends one GET to a URL built by the caller, going through the HTTP proxy from FusionCode when
 * one is needed. It reads the whole body as UTF-8 and turns the JSON answer into AddressBean
 * objects. parse checks the status, then reads each result's coordinates. After that it reads
 * either place fields plus a distance from the query's location, or the formatted address plus
 * city, district and route. Any I/O or JSON error is logged and gives null.
 */
package com.huawei.dsm.mail.page.common.GPS;

import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.huawei.dsm.mail.page.common.GPS.AddressDBHelper.AddressBean;
import com.huawei.dsm.mail.util.FusionCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One GET to the map service, whose URL the caller builds in full. Type 3 is a geocode answer
 * (results[].formatted_address and address_components); type 1 a place search answer
 * (results[].name, vicinity and reference, with the distance from the query's location). Both
 * read results[].geometry.location.
 */
public class GPSAddressHttpHelper {
    private static final String TAG = "GPSAddressHttpHelper";

    /**
     * Any type other than 1 is read as a geocode answer.
     */
    private static final int TYPE_PLACES = 1;

    /**
     * The value is in milliseconds and applies to the connect and to the read separately.
     */
    private static final int TIME_OUT = 30000;

    private String mUrl;

    private int mType;

    public GPSAddressHttpHelper(String url, int type) {
        mUrl = url;
        mType = type;
    }

    /**
     * Sends the request on the calling thread. Returns the addresses in the service's order, an
     * empty list when it found none, or null when the request or the answer failed.
     */
    public ArrayList<AddressBean> sendRequest() {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            URL url = new URL(mUrl);
            if (FusionCode.isNeedProxy) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(FusionCode.hostUrl,
                        Integer.parseInt(FusionCode.hostPort)));
                connection = (HttpURLConnection) url.openConnection(proxy);
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            // Asking for the response code sends the request; any status other than 200 gives
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("AicoMail", TAG + " status " + connection.getResponseCode());
                return null;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buff = new byte[GPSUtil.IO_BUFFER_LENGTH];
            // Reading stops when read returns 0 or -1.
            for (int len; (len = in.read(buff)) > 0;) {
                body.write(buff, 0, len);
            }
            return parse(new String(body.toByteArray(), "UTF-8"));
        } catch (IOException e) {
            Log.e("AicoMail", TAG + " " + e.toString());
        } catch (JSONException e) {
            Log.e("AicoMail", TAG + " " + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("AicoMail", TAG + " " + e.toString());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private ArrayList<AddressBean> parse(String json) throws JSONException {
        JSONObject answer = new JSONObject(json);
        String status = answer.optString("status");
        // ZERO_RESULTS gives an empty list, while any other status except OK gives null.
        if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
            Log.e("AicoMail", TAG + " status " + status);
            return null;
        }
        ArrayList<AddressBean> beans = new ArrayList<AddressBean>();
        JSONArray results = answer.optJSONArray("results");
        // A missing results array also gives an empty list.
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            AddressBean bean = new AddressBean();
            // A result without geometry.location throws JSONException, which turns the whole
            // answer into null in sendRequest.
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            bean.setmLatitude(location.getDouble("lat"));
            bean.setmLongitude(location.getDouble("lng"));
            if (mType == TYPE_PLACES) {
                bean.setmTitle(result.optString("name"));
                bean.setmAdr(result.optString("vicinity"));
                bean.mReference = result.optString("reference");
                bean.setmDistance(distanceFromQuery(bean));
            } else {
                bean.setmAdr(result.optString("formatted_address"));
                readComponents(result.optJSONArray("address_components"), bean);
            }
            beans.add(bean);
        }
        return beans;
    }

    private static void readComponents(JSONArray components, AddressBean bean) {
        for (int i = 0; components != null && i < components.length(); i++) {
            JSONObject component = components.optJSONObject(i);
            // The types array is turned into its JSON text. Matching the name inside quotes keeps
            // "locality" from matching "sublocality". A null array becomes "null" and matches
            // nothing. A later component of the same kind replaces an earlier one.
            String types = String.valueOf(component.optJSONArray("types"));
            String name = component.optString("long_name");
            if (types.contains("\"locality\"")) {
                bean.mCity = name;
            } else if (types.contains("\"sublocality\"")) {
                bean.mDistrict = name;
            } else if (types.contains("\"route\"")) {
                bean.mRoute = name;
            }
        }
    }

    /**
     * Metres from the query's location=lat,lng to the place; 0 when the query has none.
     */
    private float distanceFromQuery(AddressBean bean) {
        // For a query with location=31.2,121.5 the origin is latitude 31.2 and longitude 121.5.
        String origin = Uri.parse(mUrl).getQueryParameter("location");
        if (origin == null || origin.indexOf(',') < 0) {
            return 0;
        }
        float[] distance = new float[1];
        try {
            // distanceBetween writes the distance in metres into distance[0].
            Location.distanceBetween(Double.parseDouble(origin.substring(0, origin.indexOf(','))),
                    Double.parseDouble(origin.substring(origin.indexOf(',') + 1)), bean.getmLatitude(),
                    bean.getmLongitude(), distance);
        } catch (NumberFormatException e) {
            // A part that is not a number gives a distance of 0 rather than an error.
            return 0;
        }
        return distance[0];
    }
}
