/*
 * Shows real-time bus positions for one line, reading the line name, city and direction from the
 * launching intent. While the activity is started, a background thread wakes every 10 seconds and
 * posts to a Handler, which calls PositionBiz.getBusLine for that line. showResult copies a
 * BusLine's stations and buses into this activity's own busLine, builds the list adapter on the
 * first call and refreshes it on every call.
 */
package com.ellalix.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalix.bus.R;
import com.ellalix.bus.adapter.BusPositionAdapter;
import com.ellalix.bus.biz.PositionBiz;
import com.ellalix.bus.entity.BusLine;

/*
* 实时位置 公交车
*/
public class BusPositionActivity extends Activity {

	private ListView listView;

	/**
	 * The adapter is bound to this one object, so showResult overwrites its fields instead of
	 * replacing it, and the adapter then sees the new data.
	 */
	public BusLine busLine;
	private String line;
	private String city;
	private int direction;
	private TextView linetTextView;
	private TextView startteTextView;
	private TextView endteTextView;
	/**
	 * Set in onCreate to the most recently created activity, and cleared when that one is destroyed.
	 */
	public static BusPositionActivity instance;
	private BusPositionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busposition);
		MyApplication.activitys.add(this);
		instance = this;
		busLine = new BusLine();
		setViews();
		getData();
	}

	private void setViews() {
		listView = (ListView) findViewById(R.id.busposition_listView1);
		linetTextView = (TextView) findViewById(R.id.busposition_tvLine);
		startteTextView = (TextView) findViewById(R.id.busposition_tvstart);
		endteTextView = (TextView) findViewById(R.id.busposition_tvend);
	}

	private void getData() {
		Intent intent = getIntent();
		line = intent.getStringExtra("line");
		city = intent.getStringExtra("city");
		// direction is -1 when the intent carries no "direction" extra.
		direction = intent.getIntExtra("direction", -1);
		linetTextView.setText(line);
	}

	public void showResult(BusLine bl) {
		busLine.stations = bl.stations;
		busLine.buses = bl.buses;
		if(adapter==null){
			adapter = new BusPositionAdapter(this, busLine);
			listView.setAdapter(adapter);
			// The terminal labels are set only when the adapter is first built, so later results
			// do not change them.
			startteTextView.setText(busLine.stations.get(0));//起始站
			endteTextView.setText(busLine.stations.get(busLine.stations.size() - 1));// 终点站
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Created during construction on the main thread, so handleMessage, and the refresh call in
	 * it, run on the main thread rather than the sleeping worker thread.
	 */
	private Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			PositionBiz.getBusLine(city, line, direction, false);
		}
	};
	private boolean isrun = true;
	private Thread thread;

	@Override
	protected void onStart() {
		super.onStart();
		// Reset so that a restart after onStop loops again with a fresh thread.
		isrun = true;

		// 每10秒刷新一次公交位置
		thread = new Thread() {
			@Override
			public void run() {
				// Sleeps before sending, so the first refresh comes 10 seconds after onStart. onStop
				// interrupts the sleep, which ends this thread without a refresh.
				while (isrun) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						return;
					}
					h.sendEmptyMessage(1);
				}
			}
		};
		thread.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the flag ends the loop if the thread is between its sleep and its send, and the
		// interrupt wakes it if it is sleeping.
		isrun = false;
		thread.interrupt();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.activitys.remove(this);
		// The check keeps an older instance's destroy from clearing a newer instance's
		// registration.
		if (instance == this) {
			instance = null;
		}
	}
}
