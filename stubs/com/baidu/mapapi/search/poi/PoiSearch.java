// Stand-in for the map SDK's place search: MainActivity only declares a field of it.
package com.baidu.mapapi.search.poi;

public class PoiSearch {
}
