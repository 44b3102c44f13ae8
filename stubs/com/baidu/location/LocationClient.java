// Stand-in for the location SDK's client, in place of the device's location: start() hands the
// registered listener one fix on the main thread, unless stop() comes first, taken from the system
// properties location.latitude and location.longitude; with no setting it reports no fix
// (Double.MIN_VALUE).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private BDLocationListener listener;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * The option is ignored in this stub, unlike the SDK, which applies it to the fixes that
	 * follow.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		final BDLocation location = new BDLocation(
				Double.parseDouble(System.getProperty("location.latitude", String.valueOf(Double.MIN_VALUE))),
				Double.parseDouble(System.getProperty("location.longitude", String.valueOf(Double.MIN_VALUE))));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
