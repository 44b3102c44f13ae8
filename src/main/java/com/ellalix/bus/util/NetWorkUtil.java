/*
 * Checks for an active network and, when there is none, asks the user through a dialog to open the
 * wireless settings. The dialog appears only when getActiveNetworkInfo returns null. A network
 * that exists, whatever its connection state, passes without any prompt. Exceptions from the
 * lookup, the dialog or either button go to ExceptionUtil rather than to the caller.
 */
package com.ellalix.bus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetWorkUtil {
	public static void checkNetworkState(final Activity activity) {
		try {
			ConnectivityManager manager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			// 若未设置网络,则显示设置网络的话框
			if (networkInfo == null) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setMessage("都神马年代了，还塞网!");
				dialog.setPositiveButton("打开",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								try {
									Intent intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									// Opens the system wireless settings from the given activity,
									// then closes the dialog.
									activity.startActivity(intent);
									dialog.cancel();
								} catch (Exception e) {
									ExceptionUtil.handlerExcption(e);
								}
							}
						});
				dialog.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								try {
									// The cancel button only dismisses the dialog and leaves the
									// network state unchanged.
									dialog.cancel();
								} catch (Exception e) {
									ExceptionUtil.handlerExcption(e);
								}
							}
						});
				dialog.show();
			}
		} catch (Exception e) {
			ExceptionUtil.handlerExcption(e);
		}
	}
}
