/*
 * Converts JSON arrays from the bus API into plain collections. Station numbers in the API are
 * one-based and become zero-based indices here, which BusPositionAdapter uses as row positions.
 */
package com.ellalix.bus.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
	public static HashMap<Integer,ArrayList<Integer>> parseBus(JSONArray ary) {
		HashMap<Integer,ArrayList<Integer>> buses = new HashMap<Integer,ArrayList<Integer>>();
		try {
			for (int i = 0; i < ary.length(); i++) {
				JSONObject obj = ary.getJSONObject(i);
				int s = obj.getInt("station");
				// Groups states by station, so entries {station:3,state:0} and {station:3,state:1}
				// give key 2 mapped to [0,1].
				if(buses.get(s-1) == null){
					ArrayList<Integer> list = new ArrayList<Integer>();
					list.add(obj.getInt("state"));
					buses.put(s-1,list);
				}else{
					List<Integer> list = buses.get(s-1);
					list.add(obj.getInt("state"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return buses;
	}

	public static ArrayList<String> parseStation(JSONArray ary) {
		ArrayList<String> station=new ArrayList<String>();
		try {
			for (int i = 0; i < ary.length(); i++) {
				JSONObject obj = ary.getJSONObject(i);		
				// Insertion at station-1 needs each index to be at most the current size, so
				// entries must come in ascending order. An out-of-range index throws, and the
				// catch returns the stations parsed so far.
				station.add(obj.getInt("station")-1,obj.getString("stateName"));
			}
		} catch (Exception e) {
		 e.printStackTrace();
		}
		return station;
	}
	public static List<String> parseBadData(JSONArray ary) {
		List<String> list=new ArrayList<String>();
		for (int i = 0; i < ary.length(); i++) {
			// The try sits inside the loop, so one unreadable entry is skipped while the rest are
			// kept.
			try {
				list.add(ary.getString(i));
			} catch (Exception e) {
				ExceptionUtil.handlerExcption(e);
			}
		}
		return list;
	}
}
