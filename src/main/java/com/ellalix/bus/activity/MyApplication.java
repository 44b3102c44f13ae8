/*
 * Holds process-wide state. On creation it records itself in instance, creates the activitys list
 * that activities add themselves to and remove themselves from, installs CrashHandler and
 * initializes the Baidu map SDK. exit finishes each listed activity and then ends the process.
 */
package com.ellalix.bus.activity;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.ellalix.bus.util.CrashHandler;
import com.ellalix.bus.util.ExceptionUtil;

import java.util.ArrayList;

/**
 * 全局application
 */

public class MyApplication extends Application {
	public static boolean isRelease = false;
	public static MyApplication instance;
	public static ArrayList<Activity> activitys;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		activitys = new ArrayList<Activity>();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		try {
			SDKInitializer.initialize(this);
		} catch (Exception e) {
			ExceptionUtil.handlerExcption(e);
		}
	}

	public void exit() {
		for (Activity activity : activitys) {
			activity.finish();
		}
		System.exit(0);
	}
}
