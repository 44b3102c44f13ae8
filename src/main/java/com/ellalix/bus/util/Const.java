package com.ellalix.bus.util;

public class Const {
	/**
	 * Sent as the "apikey" header; url is the endpoint queried with city, bus and direction,
	 * taken from the system property bus.url when it is set.
	 */
	public static final String key="YOUR_API_KEY";
	public static final String url=System.getProperty("bus.url", "http://apis.baidu.com/xiaota/bus_lines/buses_lines");
}
