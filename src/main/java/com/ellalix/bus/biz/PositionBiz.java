/*
 * Queries the bus-line web service for a city, line and direction, and routes the parsed result to
 * one of two screens. A response with code 1000 builds a BusLine. With isMain set, it becomes two
 * direction labels for BusFragment; otherwise the whole BusLine goes to BusPositionActivity. Code
 * 1002 carries candidate line names, which are shown in BusFragment. Results reach the UI through
 * the static instance fields of those screens, so those screens must exist when the response
 * arrives.
 */
package com.ellalix.bus.biz;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellalix.bus.activity.BusPositionActivity;
import com.ellalix.bus.entity.BusLine;
import com.ellalix.bus.fragment.BusFragment;
import com.ellalix.bus.util.Const;
import com.ellalix.bus.util.ExceptionUtil;
import com.ellalix.bus.util.LogUtil;
import com.ellalix.bus.util.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PositionBiz{
	private static boolean isRun = true;
	public static void getBusLine(final String city,final String line, int direction, final boolean isMain) {
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		client.addHeader("apikey", Const.key);
		params.put("city", city);
		params.put("bus", line);
		params.put("direction", direction);
		client.get(Const.url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String str = new String(responseBody,"utf-8");
					JSONObject obj = new JSONObject(str);
					int code = obj.getInt("code");
					if(code == 1000){
						BusLine bl=new BusLine();
						JSONObject objs = obj.getJSONObject("data");
						LogUtil.util("data", objs.toString());
						//buses
						if(!(objs.get("buses")+"").equals("null")){
							JSONArray arybuses = objs.getJSONArray("buses");
							HashMap<Integer, ArrayList<Integer>> buses = Parser.parseBus(arybuses);
							bl.buses = buses;
						}	
						JSONArray arystation = objs.getJSONArray("stations");
						bl.stations = Parser.parseStation(arystation);
						if(isMain){
							List<String>list=new ArrayList<String>();
							// Index 0 reads from the first station to the last and index 1 the
							// reverse, and BusFragment sends the clicked position as the
							// direction, so this order matters; for line "5" with stations A..Z
							// the entries are "5路:  A —— Z" then "5路:  Z —— A".
							list.add(line+"路:  "+bl.stations.get(0)+" —— "+bl.stations.get(bl.stations.size()-1));
							list.add(line+"路:  "+bl.stations.get(bl.stations.size()-1)+" —— "+bl.stations.get(0));							
							BusFragment.instance.showResult(list,line);
						}
						else{
							BusPositionActivity.instance.showResult(bl);
						}
					}
					else if (code==1002) {
						LogUtil.util("data", "code="+code+"  "+obj.get("data")+"");
						
						if(!(obj.get("data")+"").equals("null")){
							JSONArray aryBadData = obj.getJSONArray("data");
							List<String>list=Parser.parseBadData(aryBadData);
							BusFragment.instance.showResult(list,null);
						}else{
							showNoResult();
						}
					}
					else{
						showNoResult();
					}
				} catch (Exception e) {
					// Any JSON, encoding or UI error in the success path goes here instead of
					// reaching the HTTP library.
					ExceptionUtil.handlerExcption(e);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed search says so; a failed refresh keeps the last positions.
				if (isMain) {
					showNoResult();
				}
			}
		});
	}
	/**
	 * Sends an empty list and a null line, so BusFragment shows its not-found toast and treats the
	 * next tap as a choice of line name.
	 */
	protected static void showNoResult() {
		List<String> list=new ArrayList<String>();
		BusFragment.instance.showResult(list,null);
	}
}
