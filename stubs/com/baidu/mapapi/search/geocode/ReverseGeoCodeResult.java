// Stand-in for the map SDK's reverse geocoding result: the city a point lies in; a point in no city
// gives an error result with no address details.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String city;
	}

	private AddressComponent addressDetail;

	ReverseGeoCodeResult(String city) {
		if (city.isEmpty()) {
			error = ERRORNO.RESULT_NOT_FOUND;
		} else {
			addressDetail = new AddressComponent();
			addressDetail.city = city;
		}
	}

	/**
	 * Gives only the city name here, unlike the SDK's full address; getBusinessCircle is always
	 * empty.
	 */
	public String getAddress() {
		return addressDetail == null ? null : addressDetail.city;
	}

	public String getBusinessCircle() {
		return "";
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
