/*
 * Holds a line's ordered station names and the bus states for each station index.
 */
package com.ellalix.bus.entity;

import java.util.ArrayList;
import java.util.HashMap;

//封装路线站点信息
public class BusLine {
	public ArrayList<String> stations;
	public HashMap<Integer, ArrayList<Integer>> buses;
}
