/*
 * Collects device, network, locale and clock facts from Android services and static settings, and
 * packs them into JSON for the monitoring requests. getMonitorInfo is the entry point: a login
 * request gathers twelve fields through the other getters, and a logout request pairs the package
 * and device ids with a logout timestamp and a session duration. getDurationTime computes that
 * duration by reading a stored record through MonitorDataOpenHelper and parsing its local_login_ts
 * with the same fourteen-digit format that getLocalTime writes. Several values depend on statics
 * in AicoMonitorConstant that callers must set first.
 */
package com.huawei.dsm.mail.AicoMonitor.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.huawei.dsm.mail.AicoMonitor.data.MonitorDataOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorBaseInfo {

	/**
	 * Loads the raw resource AicoMonitorConstant.RESOURCE_ID as a properties file and returns its
	 * package_id entry. A null context, or any failure while loading, gives an empty string; a
	 * file without that key gives null.
	 */
	public static String getPackageId(Context context) throws Exception {

		String packageId = "";
		if (context == null) {
			packageId = "";
		} else {
            try {    
                Properties properties = new Properties();    
                properties.load(context.getResources().openRawResource(AicoMonitorConstant.RESOURCE_ID));    
                packageId = properties.getProperty("package_id");
            } catch (Exception e) {    
                    e.printStackTrace();    
            }  
		}

		return packageId;
	}

	/**
	 * 获取当前的版本号
	 */
	public static String getVersionName(Context context) throws Exception {

		// Returns the versionName of this app's own package. A lookup failure propagates through
		// the throws clause, and a null context throws NullPointerException.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;

		packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

		String version = packInfo.versionName;
		return version;
	}

	/**
	 * A null context yields an empty string, but a missing telephony service yields null. With
	 * org.json, putting a null value removes the key, so getMonitorInfo then leaves out device_id.
	 */
	@SuppressLint("NewApi")
	public static String getDeviceId(Context context) {
		String deviceId;
		if (context == null) {
			deviceId = "";
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (null == tm) {
				Log.w("Monitor", "No IMEI.");
				deviceId = null;
			} else {
				deviceId = tm.getDeviceId();
			}
		}
		return deviceId;
	}

	public static String getDeviceType(Context context) {
		String model = Build.MODEL;
		return model;
	}

	public static String getOsVersion(Context context) {
		// No separator is added, so a release of "4.4" gives "Android4.4".
		return AicoMonitorConstant.PLATFORM_ANDROID
				+ android.os.Build.VERSION.RELEASE;
	}

	public static String getDeviceBrand(Context context) {
		return Build.MANUFACTURER;
	}

	public static String getScreenResolution(Context context) {
		// A width of 720 and a height of 1280 give "720*1280".
		return String.valueOf(AicoMonitorConstant.SCREEN_WIDTH) + "*"
				+ AicoMonitorConstant.SCREEN_HEIGHT;
	}

	/**
	 * Starts from "0" and changes it only for a connected network. Wi-Fi gives "4"; on mobile, a
	 * subtype of exactly HSPA gives "2", exactly EDGE gives "1", and any name containing LTE gives
	 * "3". Every other case ends in "0", such as a network that is still connecting, another
	 * network type, or a subtype like HSDPA.
	 */
	public static String getConnectType(Context context) {
		String connectType = "0";
		if (context == null) {
			connectType = "0";
		} else {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null == connectivity) {
				connectType = "0";
			} else {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnectedOrConnecting()) {
					if (info.getType() == ConnectivityManager.TYPE_WIFI
							&& info.isConnected()) {
						connectType = AicoMonitorConstant.CONNECT_WIFI;
						return connectType;
					} else if (info.getType() == ConnectivityManager.TYPE_MOBILE
							&& info.isConnected()) {
						// Upper-casing lets subtype names match the upper-case constants whatever
						// case they arrive in.
						String subName = info.getSubtypeName().toUpperCase();
						if (subName
								.equals(AicoMonitorConstant.CONNECT_TYPE_HSPA)) {
							connectType = AicoMonitorConstant.CONNECT_3G;
							return connectType;
						} else if (subName
								.equals(AicoMonitorConstant.CONNECT_TYPE_EDGE)) {
							connectType = AicoMonitorConstant.CONNECT_2G;
							return connectType;
						} else if (subName
								.contains(AicoMonitorConstant.CONNECT_TYPE_LTE)) {
							connectType = AicoMonitorConstant.CONNECT_4G;
							return connectType;
						}
					}
				}
			}
		}
		return connectType;
	}

	public static String getAreaInfo(Context context) {
		return AicoMonitorConstant.AREA_INFO;
	}

	/**
	 * True only when there is an active network and it reports itself available; a null context
	 * throws.
	 */
	public static boolean checkNetWork(Context context) {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() != null)
			flag = manager.getActiveNetworkInfo().isAvailable();
		return flag;
	}
	
    /**
     * The Chinese and English labels need an exact language and country pair, while Japanese and
     * Korean match on language alone. For example, zh_HK and en_AU both fall through to "other".
     */
    public static String getLanguage(Context context) {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (language.equals("zh") && country.equals("TW")) {
                        language = AicoMonitorConstant.LANGUAGE_TRADITIONAL_CHINESE;
        } else if (language.equals("zh")
                        && country.equals("CN")) {
                        language = AicoMonitorConstant.LANGUAGE_SIMPLIFIED_CHINESE;
        } else if (language.equals("en") && country.equals("US")) {
                        language = AicoMonitorConstant.LANGUAGE_AMERICAN_ENGLISH;
        } else if (language.equals("en")
                        && country.equals("GB")) {
                        language = AicoMonitorConstant.LANGUAGE_BRITISH_ENGLISH;
        } else if (language.equals("ja")) {
                        language = AicoMonitorConstant.LANGUAGE_JAPANESE;
        } else if (language.equals("ko")) {
                        language = AicoMonitorConstant.LANGUAGE_KOREA;
        } else {
                language = "other";
        }
        return language;
    }
    
    /**
     * Formats the current time in the default time zone as fourteen digits, year first. A new
     * formatter is created on each call, so no formatter is shared between threads.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getLocalTime() {
            SimpleDateFormat df = new SimpleDateFormat(AicoMonitorConstant.DATE_FORMAT_YYYYMMDDHHMMSS);
            Date date = new Date();
            String localTime = df.format(date);
            return localTime;
    }
    
    /**
     * Matches the start of the operator's numeric code against the known codes, two of which map
     * to the same label. A null context, no telephony service, an empty code or any other prefix
     * gives "other".
     */
    public static String getNetProvider(Context context) {
        String provider = "other";
        if (context == null) {
                        provider = "other";
        } else {
                TelephonyManager iPhoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (null == iPhoneManager) {
                    provider = "other";
                } else {
                    String iNumeric = iPhoneManager.getNetworkOperator();
                    if (null == iNumeric || iNumeric.length() <= 0) {
                    	provider = "other";
                    } else {
                        // Check for MCC/MNC assigned to China Mobile
                        if (iNumeric.startsWith(
                                AicoMonitorConstant.NET_PROVIDER_CHINA_MOBILE_OPERATOR01) || 
                                                iNumeric.startsWith(
                                                                AicoMonitorConstant.NET_PROVIDER_CHINA_MOBILE_OPERATOR02)) {
                                        provider = AicoMonitorConstant.NET_PROVIDER_CHINA_MOBILE;
                        } else if (iNumeric
                                        .startsWith(AicoMonitorConstant.NET_PROVIDER_CHINA_UNICOM_OPERATOR)) {
                                        provider = AicoMonitorConstant.NET_PROVIDER_CHINA_UNICOM;
                        } else if (iNumeric.startsWith(AicoMonitorConstant.NET_PROVIDER_CHINA_TELECOM_OPERATOR)) { 
                                        provider = AicoMonitorConstant.NET_PROVIDER_CHINA_TELECOM;                                            
                        } else {
                                        provider = "other";
                        } 

                    }
                }
        }
        
        return provider;
    }
    
    /**
     * Returns whole seconds since the login timestamp, truncated by integer division, so 90,500 ms
     * elapsed gives "90". With no stored record it returns "0". If the record lacks local_login_ts
     * or its text fails to parse, preTime stays 0 and the result is the current time in seconds
     * since the epoch.
     */
    public static String getDurationTime() {
            long currentTime = System.currentTimeMillis();
            long preTime = 0;
            // Reads record type USER_MONITOR_INFO (0); the key read below is the one
            // getMonitorInfo writes for a login request.
            JSONObject jObj = MonitorDataOpenHelper.getMonitorJsonObject(AicoMonitorConstant.USER_MONITOR_INFO);
            if (null == jObj) {
                return String.valueOf(0);
            } else {
                try {
                    String loginTs = jObj.getString("local_login_ts");
                    SimpleDateFormat sdf = new SimpleDateFormat(AicoMonitorConstant.DATE_FORMAT_YYYYMMDDHHMMSS);
                    Date d = null;
                    try {
                            d = sdf.parse(loginTs);
                            preTime = d.getTime();
                    } catch (ParseException e) {
                            e.printStackTrace();
                    }
                } catch (JSONException e) {
                            e.printStackTrace();
                }
                return String.valueOf((currentTime - preTime) / 1000);
            }
    }
    
    /**
     * Static and synchronized, so calls are serialized on the MonitorBaseInfo class. Type 2 builds
     * twelve login fields and type 3 builds four logout fields; any other type, including
     * USER_ACTIVE_REQUEST, returns an empty object. A JSONException skips the remaining puts, and
     * the partly filled object is still returned.
     */
    public static synchronized JSONObject getMonitorInfo(int type, Context context) {
    	
    	JSONObject jObj = new JSONObject();
		switch (type) {
		case ActionEvent.USER_LOGIN_REQUEST:
			String packageId = null;
			try {
				packageId = getPackageId(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String deviceId = getDeviceId(context);
			String deviceType = getDeviceType(context);
			String osVersion = getOsVersion(context);
			String deviceBrand = getDeviceBrand(context);
			String screenResolution = getScreenResolution(context);
			String netProvider = getNetProvider(context);
			// local_active_time and local_login_ts come from two separate clock reads, so they can
			// differ by a second.
			String localActiveTime = getLocalTime();
			String areaInfo = getAreaInfo(context);
			String connectType = getConnectType(context);
			String language = getLanguage(context);
			String localLoginTs = getLocalTime();

			try {
				jObj.put("package_id", packageId);
				jObj.put("device_id", deviceId);
				jObj.put("device_type", deviceType);
				jObj.put("os_version", osVersion);
				jObj.put("device_brand", deviceBrand);
				jObj.put("screen_resolution", screenResolution);
				jObj.put("net_provider", netProvider);
				jObj.put("local_active_time", localActiveTime);
				jObj.put("area_info", areaInfo);
				// getConnectType returns only digit strings, so parseInt succeeds and connect_type
				// is stored as a number, unlike the string duration in the logout case.
				jObj.put("connect_type", Integer.parseInt(connectType));
				jObj.put("language", language);
				jObj.put("local_login_ts", localLoginTs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ActionEvent.USER_LOGOUT_REQUEST:
			Log.d("AicoMail","Monitor:USER_LOGOUT_REQUEST");
			// packageId and deviceId are declared in the login case but scoped to the whole switch
			// block, so this case reassigns them without declaring them again.
			packageId = null;
			try {
				packageId = getPackageId(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				deviceId = getDeviceId(context);
				String logoutTime = getLocalTime();
				String duringTime = getDurationTime();

				jObj.put("package_id", packageId);
				jObj.put("device_id", deviceId);
				jObj.put("local_logout_ts", logoutTime);
				jObj.put("duration", duringTime);
				Log.d("AicoMail","Monitor:" + duringTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		
    	return jObj;
    }

}
