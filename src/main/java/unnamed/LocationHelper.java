/*
 * Obtains the device location through an AMap client and keeps the newest successful result in one
 * shared LocationInfo. Callers request permissions first. startLocation then configures and starts
 * the client and schedules stopLocation after the timeout. The listener fills the shared info,
 * which getInfo returns; CoordinateConverter holds the offset math applied to each fix.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public final class LocationHelper {
	public final static class CoordinateConverter {
		/**
		 * Adds the offset that transform computes at the input point. Outside the bounds checked
		 * by outOfChina the offset is zero, so the input comes back unchanged.
		 */
		public static LocationPoint gcj02ToBd09(double gcjLat, double gcjLng) {
			LocationPoint p = transform(gcjLat, gcjLng);
			double bdLat = p.latitude + gcjLat;
			double bdLng = p.longitude + gcjLng;
			return new LocationPoint(bdLat, bdLng);
		}
		/**
		 * Takes the offset at the input, evaluates it again at the input minus that first offset,
		 * and subtracts the second result, which is one refinement step. Outside the bounds it
		 * returns the input unchanged.
		 */
		public static LocationPoint bd09ToGcj02(double gcjLat, double gcjLng) {
			LocationPoint first = transform(gcjLat, gcjLng);
			LocationPoint p = transform(gcjLat - first.latitude, gcjLng - first.longitude);
			return new LocationPoint(gcjLat - p.latitude, gcjLng - p.longitude);
		}
		private static boolean outOfChina(double lat, double lon) {
			// Latitude: 0.8293, 55.8271
			// Longitude: 72.004, 137.8347
			return lon < 72.004 || lon > 137.8347 || (lat < 0.8293 || lat > 55.8271);
		}
		// Returns the offset to apply at the given point; no offset outside China.
		private static LocationPoint transform(double wgsLat, double wgsLng) {
			if (outOfChina(wgsLat, wgsLng))
				return new LocationPoint(0, 0);
			
			double a = 6378245.0; // Semi Major
			double ee = 0.00669342162296594323; // Eccentricity squared
			// Raw latitude offset, built as a polynomial plus sine series in the shifted
			// coordinates wgsLat − 35 and wgsLng − 105; dLon below is built the same way.
			double dLat = -100.0 + 2.0 * (wgsLng - 105.0) +
					3.0 * (wgsLat - 35.0) + 0.2 * (wgsLat - 35.0) * (wgsLat - 35.0) +
					0.1 * (wgsLng - 105.0) * (wgsLat - 35.0) +
					0.2 * Math.sqrt(Math.abs(wgsLng - 105.0)) +
					(20.0 * Math.sin(6.0 * (wgsLng - 105.0) * Math.PI) + 20.0 * Math.sin(2.0 * (wgsLng - 105.0) * Math.PI)) * 2.0 / 3.0 +
					(20.0 * Math.sin((wgsLat - 35.0) * Math.PI) + 40.0 * Math.sin(((wgsLat - 35.0) / 3.0) * Math.PI)) * 2.0 / 3.0 +
					(160.0 * Math.sin(((wgsLat - 35.0) / 12.0) * Math.PI) + 320 * Math.sin(((wgsLat - 35.0) * Math.PI / 30.0))) * 2.0 / 3.0;
			
			double dLon = 300.0 + (wgsLng - 105.0) +
					2.0 * (wgsLat - 35.0) + 0.1 * (wgsLng - 105.0) * (wgsLng - 105.0) +
					0.1 * (wgsLng - 105.0) * (wgsLat - 35.0) + 0.1 * Math.sqrt(Math.abs(wgsLng - 105.0)) +
					(20.0 * Math.sin(6.0 * (wgsLng - 105.0) * Math.PI) + 20.0 * Math.sin(2.0 * (wgsLng - 105.0) * Math.PI)) * 2.0 / 3.0 +
					(20.0 * Math.sin((wgsLng - 105.0) * Math.PI) + 40.0 * Math.sin(((wgsLng - 105.0) / 3.0) * Math.PI)) * 2.0 / 3.0 +
					(150.0 * Math.sin(((wgsLng - 105.0) / 12.0) * Math.PI) + 300 * Math.sin(((wgsLng - 105.0) / 30.0 * Math.PI))) * 2.0 / 3.0;
			
			double radLat = wgsLat / 180.0 * Math.PI;
			double magic = Math.sin(radLat);
			// magic becomes 1 − ee·sin²(latitude), the term that both radii of curvature depend
			// on.
			magic = 1 - ee * magic * magic;
			double sqrtMagic = Math.sqrt(magic);
			// Divides each raw offset by the length of one degree at this latitude, turning it
			// into degrees. For latitude that length uses the meridian radius a(1−ee)/magic^1.5,
			// and for longitude it uses a·cos(lat)/√magic.
			dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
			dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
			return new LocationPoint(dLat, dLon);
		}
	}
	
	/**
	 * Its fields stay null until the listener records a successful fix.
	 */
	public final static class LocationInfo {
		public LocationPoint point;
		public String province;
		public String city;
		public String district;
		public String address;
	}
	
	public final static class LocationPoint {
		public double latitude;
		public double longitude;
		public LocationPoint(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	private static AMapLocationClient locationClient;
	/**
	 * A single shared instance that getInfo returns directly, so readers see the values the
	 * listener writes later.
	 */
	private final static LocationInfo info = new LocationInfo();
	
	/**
	 * Asks for both location permissions, with request code 0, when either one is missing; the
	 * result goes to the activity's permission callback.
	 */
	public static void requestPermissions(Activity activity) {
		if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
				PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Logger.debug("misses permission");
			String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
			ActivityCompat.requestPermissions(activity, permissions, 0);
		}
	}
	
	public static LocationInfo getInfo() {
		return info;
	}
	
	private static Runnable onTimeout = new Runnable() {
		@Override public final void run() {
			stopLocation();
		}
	};
	
	private static AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public final void onLocationChanged(AMapLocation location) {
			// Error code 0 takes the success path. Any other code is only logged, so info keeps
			// the last good fix.
			if (location.getErrorCode() == 0) {
				info.point = CoordinateConverter.bd09ToGcj02(
						location.getLatitude(),
						location.getLongitude());
				info.province = location.getProvince();
				info.city = location.getCity();
				info.district = location.getDistrict();
				info.address = location.getAddress();
			} else
				Logger.warn(location.getErrorCode());
		}
	};
	
	public static void startLocation(int interval, int timeout) {
		Logger.debug(interval, timeout);
		
		// The client is made once with the application context and reused; later calls only
		// replace its options.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(AppContext.getApplication());
			locationClient.setLocationListener(locationListener);
		}
		
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		option.setInterval(interval);
		option.setNeedAddress(true); // Include address.
		option.setWifiScan(false); // Don't scan WiFi.
		option.setMockEnable(true); // Allow mock locations.
		option.setHttpTimeOut(12_000); // Set 12-second timeout.
		locationClient.setLocationOption(option);
		
		locationClient.startLocation();
		
		// Stop locating after the timeout.
		ThreadUtils.removeWorkerCallbacks(onTimeout);
		// The pending onTimeout was removed just above, so repeated calls leave only this latest
		// deadline to stop the client.
		ThreadUtils.postDelayed(timeout, onTimeout);
	}
	
	/**
	 * Needs startLocation to have run first, because locationClient is only created there.
	 */
	public static void stopLocation() {
		Logger.debug();
		locationClient.stopLocation();
	}
}
