/*
 * Supplies one list row per station of a BusLine, showing the station name plus markers for buses
 * reported at that station. getView looks up busline.buses by the row's zero-based station index;
 * each state value of 0 counts toward the "from" marker and any other value counts toward the "to"
 * marker. A count appears as text only when more than one bus shares a marker. The BusLine fields
 * are read on every call, so stations must be non-null, and its size sets the row count.
 */
package com.ellalix.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellalix.bus.R;
import com.ellalix.bus.entity.BusLine;

import java.util.ArrayList;
import java.util.HashMap;

public class BusPositionAdapter extends BaseAdapter{
	private Context context;
	private BusLine busline;
	private LayoutInflater inflater;
	public BusPositionAdapter(Context context, BusLine busline) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.busline = busline;
	}
	public int getCount() {
		return busline.stations.size();
	}
	public Object getItem(int position) {
		return busline.stations.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the holder is built only when a fresh view is inflated and is
		// reused through the tag afterwards.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_buspostion, parent,false);
			ViewHolder holder = new ViewHolder();
			holder.busp_ivfrom = (ImageView) convertView.findViewById(R.id.busp_ivfrom);
			holder.busp_ivto1 = (ImageView) convertView.findViewById(R.id.busp_ivto1);
			holder.tvFromCounts = (TextView) convertView.findViewById(R.id.tvFromCounts);
			holder.tvToCounts = (TextView) convertView.findViewById(R.id.tvToCounts);
			holder.busposition_tvstart = (TextView) convertView.findViewById(R.id.busposition_tv);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		HashMap<Integer, ArrayList<Integer>> buses = busline.buses;
		if(buses!=null){
			ArrayList<Integer> list = buses.get(position);
			int from = 0,to = 0;
			if(list!=null){
				// Example: a list of [0,0,1] for this position gives from=2 and to=1, so both
				// icons show, "2" appears beside the from icon, and the to count stays blank.
				for (int i = 0; i < list.size(); i++) {
					int j = list.get(i);
					if(j==0){
						from++;
					}
					else{
						to++;
					}
				}					
				if(from>0){
					holder.busp_ivfrom.setVisibility(View.VISIBLE);
				}
				else{
					holder.busp_ivfrom.setVisibility(View.GONE);
				}
				if(from>1){
					holder.tvFromCounts.setText(from+"");
				}else{
					holder.tvFromCounts.setText("");
				}
				if(to>0){
					holder.busp_ivto1.setVisibility(View.VISIBLE);
				}else{
					holder.busp_ivto1.setVisibility(View.GONE);
				}
				if(to>1){
					holder.tvToCounts.setText(to+"");
				}else {
					holder.tvToCounts.setText("");
				}
			}else {
				// Every branch resets all four views because a recycled row may still show markers
				// from an earlier station.
				holder.busp_ivfrom.setVisibility(View.GONE);
				holder.busp_ivto1.setVisibility(View.GONE);
				holder.tvFromCounts.setText("");
				holder.tvToCounts.setText("");
			}	
		}else{
			holder.busp_ivfrom.setVisibility(View.GONE);
			holder.busp_ivto1.setVisibility(View.GONE);
			holder.tvFromCounts.setText("");
			holder.tvToCounts.setText("");
		}
		
		//Station name
		holder.busposition_tvstart.setText(busline.stations.get(position));
		return convertView;
	}
	class ViewHolder{
		ImageView busp_ivfrom,busp_ivto1;
		TextView tvFromCounts,tvToCounts,busposition_tvstart;
	}
}
