// Stand-in for the map SDK's reverse geocoding result: the city a point lies in, empty when none.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String city;
	}

	private final AddressComponent addressDetail = new AddressComponent();

	ReverseGeoCodeResult(String city) {
		addressDetail.city = city;
		if (city.isEmpty()) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public String getAddress() {
		return addressDetail.city;
	}

	public String getBusinessCircle() {
		return "";
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
