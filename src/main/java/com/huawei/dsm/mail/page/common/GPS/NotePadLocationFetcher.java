/*
 * The last known GPS fix, or failing that the network one, is cached in mLastLocation before a
 * TrendsLocationWorker listens on GPS and a NetLocationWorker on the network provider, each only
 * if that provider is enabled. The network worker just records its first fix in the static
 * mNetLocation and stops. The GPS worker either reports a fix itself or, at its timeout, picks
 * between mNetLocation and mLastLocation, both of which are shared by every fetch.
 */
package com.huawei.dsm.mail.page.common.GPS;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Starts GPS and network location updates and reports one fix to the callback, either on the first
 * GPS update better than the last known fix or from the network or last known fix after a 15 second
 * timeout.
 */
public class NotePadLocationFetcher extends LocationFetcher {

	private static final String TAG = "TrendsLocationFetcher";
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * Written only by NetLocationWorker and read by the timeout handler; nothing here resets it,
	 * so a fix from an earlier fetch can be chosen by a later one.
	 */
	static Location mNetLocation;
	private LocationListener mListener;
	private NetLocationWorker mNetListener;
	private LocationManager mLocationManager;

	/**
	 * Acts only when both listeners exist; mNetListener is created only when the network provider
	 * was enabled, so after a GPS-only fetch this removes nothing.
	 */
	public void removeUpdate() {
		if (mLocationManager != null && mListener != null && mNetListener != null) {
			mLocationManager.removeUpdates(mListener);
			mLocationManager.removeUpdates(mNetListener);
		}
	}

	/**
	 * A null callback makes the call a no-op; a null last known fix leaves mLastLocation as it
	 * was.
	 */
	public void getTrendsLocation(android.content.Context context, ILocationCallback callback) {
		if (callback != null) {
			mLocationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = mLocationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				mLastLocation = location;
			}
			// Creating the worker posts its 15 second timeout at once, so a fallback report is
			// scheduled even when no provider turns out to be enabled.
			mListener = new TrendsLocationWorker(mLocationManager, callback);
			boolean isLocation = false;
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				isLocation = true;
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 5,
						mListener);
			}
			if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				isLocation = true;
				mNetListener = new NetLocationWorker(mLocationManager);
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 4800,
						5, mNetListener);
			}
			// With no provider enabled the cached fix is fed in directly: a null mLastLocation
			// passes isBetterLocation(null, null) and the callback gets null at once; a real one
			// compares equal to itself, is not reported here, and the timeout reports instead.
			if (!isLocation) {
				mListener.onLocationChanged(mLastLocation);
			}
		}
	}

	/**
	 * A null baseline makes any candidate better, even null; a null candidate never beats a real
	 * one. Fixes more than two minutes apart are ranked by age alone; otherwise a more accurate
	 * fix wins, a newer one wins unless less accurate, and a newer one up to 200 m less accurate
	 * wins only from the same provider.
	 */
	protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		} else if (location == null) {
			return false;
		}
		boolean isFromSameProvider = false;
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;
		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}
		// The cast truncates toward zero, so a fix only 0.6 m more accurate gives 0 and does not
		// count as more accurate.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		isFromSameProvider = isSameProvider(location.getProvider(),
				currentBestLocation.getProvider());
		boolean isBetter = isMoreAccurate
				|| (isNewer && !isLessAccurate)
				|| (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
		return isBetter;
	}

	private static boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	protected static class NetLocationWorker implements LocationListener {
		protected LocationManager locationManager;

		public NetLocationWorker(LocationManager lm) {
			this.locationManager = lm;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		/**
		 * Only the first non-null network fix is kept and the worker then unregisters; a null
		 * update leaves it listening.
		 */
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				mNetLocation = location;
				Log.i("AicoMail", "TrendsLocationFetcherget net work location.");
			} else {
				return;
			}
			this.locationManager.removeUpdates(this);
		}
	}

	/**
	 * The called flag makes the first of a better GPS update or the timeout the only one that
	 * reports; the other is then ignored.
	 */
	static class TrendsLocationWorker implements LocationListener {
		protected ILocationCallback callback;
		protected LocationManager locationManager;
		protected boolean called;

		// Fallback after the timeout: report the network fix or the last known one
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler(Looper.getMainLooper()) {
			// If mNetLocation is null, isBetterLocation returns true only when mLastLocation is
			// also null, so the callback receives null only when neither fix exists.
			public void handleMessage(Message msg) {
				if (!called) {
					called = true;
					Location location = null;
					if (isBetterLocation(mNetLocation, mLastLocation)) {
						location = mNetLocation;
						Log.i("AicoMail",
								"TrendsLocationFetcher[handleMessage]isBetterLocation is network location.");
					} else {
						location = mLastLocation;
						Log.i("AicoMail",
								"TrendsLocationFetcher[handleMessage]isBetterLocation is last location.");
					}
					if (callback != null) {
						callback.onGetLocation(location);
					}
					locationManager.removeUpdates(TrendsLocationWorker.this);
				}
			}
		};

		public TrendsLocationWorker(LocationManager locationManager, ILocationCallback callback) {
			this.locationManager = locationManager;
			this.callback = callback;
			handler.sendEmptyMessageDelayed(0, 1000 * 15);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			if (!called) {
				// A GPS fix that is not better than mLastLocation is not reported; a later fix
				// or the timeout fallback then reports instead.
				if (isBetterLocation(location, mLastLocation) && callback != null) {
					called = true;
					callback.onGetLocation(location);
					locationManager.removeUpdates(this);
				}
				Log.i("AicoMail", "TrendsLocationFetcherisBetterLocation is false");
				// Every non-null fix, reported or not, becomes the new baseline, so later GPS
				// fixes and the timeout compare against the latest one.
				if (location != null) {
					mLastLocation = location;
				}
			}
		}
	}
}
