/*
 * Lists search results and turns a tap into the next query. Results arrive through showResult,
 * which PositionBiz calls on the static instance. A null line marks the list as line names, and a
 * non-null line marks it as the two directions of that line. Tapping a line name re-queries it
 * with isMain true. Tapping a direction requests positions and opens BusPositionActivity with the
 * same city, line and direction.
 */
package com.ellalix.bus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ellalix.bus.R;
import com.ellalix.bus.activity.BusPositionActivity;
import com.ellalix.bus.activity.MainActivity;
import com.ellalix.bus.biz.PositionBiz;

import java.util.ArrayList;
import java.util.List;

public class BusFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	public ArrayList<String> lines = new ArrayList<String>();
	public static BusFragment instance;
	private ArrayAdapter<String> adapter;
	private String line; // 记录查询线路
	{
		// Runs on every construction, so results go to the most recently built fragment.
		instance=this;
	}

	/**
	 * 创建View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bus_fragment, null);
		listView = (ListView) view.findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		return view;
	}

	/**
	 * 加载数据源,刷新列表
	 */
	public void showResult(List<String> list, String line) {
		lines.clear();
		lines.addAll(list);
		// The adapter is created once and bound to lines; clear and addAll keep the same list
		// object, so notifyDataSetChanged is enough afterwards.
		if (adapter == null) {
			adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.select_dialog_item, lines);
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		if (list.size() == 0) {
			Toast.makeText(getActivity(), "搜索不到您找的线路,换个关键字试试", Toast.LENGTH_SHORT).show();
		}
		this.line = line;
	}
	/**
	 * listView 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String str=null;
		// A trailing 市 is dropped before querying, so "北京市" is sent as "北京".
		if(MainActivity.cityName.endsWith("市")){
			str=MainActivity.cityName.substring(0,MainActivity.cityName.length()-1);
		}
		else{
			str=MainActivity.cityName;
		}
		if(line == null){// 点击第一层
			String s = (String) parent.getItemAtPosition(position);
			PositionBiz.getBusLine(str, s,
					0, true);
		}
		else{// 点击第二层
			// The position is 0 or 1 here, matching the direction order of the labels built in
			// PositionBiz.
			PositionBiz.getBusLine(str, line,
					position, false);
			Intent intent = new Intent(getActivity(),BusPositionActivity.class);
			intent.putExtra("city", str);
			intent.putExtra("direction", position);
			intent.putExtra("line", line);
			startActivity(intent);
		}
	}
	
}
