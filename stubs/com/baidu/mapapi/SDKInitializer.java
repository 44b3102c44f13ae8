// Stand-in for the map SDK's initializer: the map engine is not rebuilt here, so there is nothing to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
