/*
 * Logs at info level only while MyApplication.isRelease is false; a null msg is logged as "null".
 */
package com.ellalix.bus.util;

import android.util.Log;

import com.ellalix.bus.activity.MyApplication;

//日志打印工具类
public class LogUtil {
	public static void util(String tag,Object msg){
		if(!MyApplication.isRelease) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
