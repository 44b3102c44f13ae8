/*
 * Holds one static helper that turns any exception into a logged stack trace.
 */
package com.ellalix.bus.util;

import android.util.Log;

//异常处理工具类
public class ExceptionUtil {
	/**
	 * Logs the exception's stack trace through LogUtil, so only when isRelease is false.
	 */
	public static void handlerExcption(Exception e){
		LogUtil.util("Exception", Log.getStackTraceString(e));
	}
}
