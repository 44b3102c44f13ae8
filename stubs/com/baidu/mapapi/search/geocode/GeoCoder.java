// Working replacement of the map SDK's reverse geocoding server: names the nearest city of a small
// table of city centres, or an error when none lies within NEAR degrees, and hands the result to
// the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
	private static final double NEAR = 1.0;
	private static final Object[][] CITIES = {
			{ "北京市", 39.9042, 116.4074 },
			{ "上海市", 31.2304, 121.4737 },
			{ "广州市", 23.1291, 113.2644 },
			{ "深圳市", 22.5431, 114.0579 },
	};
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(nearestCity(option.location));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	private static String nearestCity(LatLng point) {
		String city = "";
		double best = NEAR;
		for (Object[] row : CITIES) {
			double distance = Math.hypot(point.latitude - (Double) row[1], point.longitude - (Double) row[2]);
			if (distance < best) {
				best = distance;
				city = (String) row[0];
			}
		}
		return city;
	}

	public void destroy() {
		listener = null;
	}
}
