// Stand-in for the location SDK's listener: receives the fixes that LocationClient hands on.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
