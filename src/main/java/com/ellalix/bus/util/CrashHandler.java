/*
 * Handles uncaught exceptions. It logs the stack trace, shows a toast, and schedules MainActivity
 * to relaunch before the application exits.
 */
package com.ellalix.bus.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ellalix.bus.activity.MainActivity;
import com.ellalix.bus.activity.MyApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	MyApplication Application;
	public CrashHandler(MyApplication Application) {
		this.Application=Application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		ex.printStackTrace(printWriter);
		String str = stringWriter.toString();
		Log.i("uncaughtException", str);
		// Toast needs a Looper, and the crashing thread may not have one, so a new thread prepares
		// its own and loops to display it.
		new Thread(){
			public void run() {
				Looper.prepare();
				Toast.makeText(Application, "很抱歉，程序即将重启", Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		//再次程序登陆
		try {
			// The five-second pause gives the toast time to appear before the process is torn
			// down.
			Thread.sleep(5000);
		} catch (Exception e) {}
		Intent intent = new Intent(Application,MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(Application, 100, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager alarm = (AlarmManager) Application.getSystemService(Context.ALARM_SERVICE);
		// The alarm fires two seconds from now, after exit() has run, and relaunches MainActivity
		// through the pending intent.
		alarm.set(AlarmManager.RTC,System.currentTimeMillis()+2000, pendingIntent);
		MyApplication.instance.exit();
	}
	
}
