/*
 * Runs the main screen: a slide menu, a city label, a search field for a line, and a BusFragment
 * in the fragment container. On creation it checks network state, starts Baidu location updates
 * and adds the fragment. Each location fix runs a reverse geocode whose city becomes the shared
 * cityName and the label, while a city picked in CityActivity overrides it. Searching, from the
 * button or by submitting the field, needs a non-empty query and a chosen city; it then asks
 * PositionBiz.getBusLine for the line with direction 0. onDestroy stops the location client and
 * releases the geocoder.
 */
package com.ellalix.bus.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.ellalix.bus.R;
import com.ellalix.bus.biz.PositionBiz;
import com.ellalix.bus.fragment.BusFragment;
import com.ellalix.bus.util.ExceptionUtil;
import com.ellalix.bus.util.LogUtil;
import com.ellalix.bus.util.NetWorkUtil;
import com.ellalix.bus.widget.SlideMenu;

/*
*主界面
*/
public class MainActivity extends FragmentActivity implements
		SearchView.OnQueryTextListener {
	private SlideMenu slideMenu;
	private ImageView ivLocation;
	private TextView tvCityName;
	private SearchView searchView;
	/**
	 * The field is static, so the value is shared across instances. The initial placeholder text
	 * is what doClick compares against to tell that no city is chosen.
	 */
	public static String cityName = "请选择";
	private LinearLayout llFragment;
	private LocationClient locationClient;
	private GeoCoder mSearch;
	private double latitude;
	private double longitude;
	private String searchLine;
	private PoiSearch mPoiSearch;
	/**
	 * The array has three slots, but only index 0 is filled here.
	 */
	private Fragment[] fragments = new Fragment[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.activitys.add(this);
		// An exception in any setup step goes to ExceptionUtil and skips the steps after it, so
		// onCreate still returns.
		try {
			setViews();
			NetWorkUtil.checkNetworkState(this);//网络状态检查
			setCityPosition();
			setFragment();
		} catch (Exception e) {
			ExceptionUtil.handlerExcption(e);
		}

	}

	private void setFragment() {
		fragments[0] = new BusFragment();
		FragmentTransaction bt = getSupportFragmentManager()
				.beginTransaction();
		bt.add(R.id.main_ll_fragment, fragments[0]);
		bt.commit();
	}

	private void setViews() {
		ivLocation = (ImageView) findViewById(R.id.m_location);
		tvCityName = (TextView) findViewById(R.id.main_cityName);

		searchView = (SearchView) findViewById(R.id.main_searchView1);
		searchView.setSubmitButtonEnabled(false);
		searchView.setIconifiedByDefault(true);
		searchView.onActionViewExpanded();
		searchView.setOnQueryTextListener(this);
		// The platform's internal query text view is looked up by resource name so that its colour
		// and size can be changed.
		int id = searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) searchView.findViewById(id);
		textView.setTextColor(Color.RED);
		textView.setTextSize(12);
		// The field stays expanded but loses focus and focusability, so it does not take focus
		// when the screen opens.
		searchView.clearFocus();
		searchView.setFocusable(false);
		slideMenu = (SlideMenu) findViewById(R.id.main_slideMenu);
		slideMenu.isAlwaysSlide(true);
		slideMenu.setSlideScale(1.0f);

		tvCityName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 100 is the one onActivityResult checks for.
				startActivityForResult(new Intent(MainActivity.this,
						CityActivity.class), 100);
			}
		});

		llFragment = (LinearLayout) findViewById(R.id.main_ll_fragment);
	}

	/**
	 * 根据经纬度搜索城市名称
	 */
	public void searchCity() {
		// One GeoCoder, kept in mSearch, serves every fix; onDestroy releases it.
		if (mSearch == null) {
			mSearch = GeoCoder.newInstance();
		}

		// A new listener is built on each fix and replaces the previous one on the shared
		// GeoCoder.
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null) {
					// 获取地理编码结果
					if (result.error == SearchResult.ERRORNO.NO_ERROR) {

					}
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null) {

					// 获取反向地理编码结果
					// A failed reverse geocode has no address details; the label keeps cityName.
					if (result.error == SearchResult.ERRORNO.NO_ERROR) {
						LogUtil.util("tag", "result1=" + result.getAddress());
						LogUtil.util("tag", "result1=" + result.getBusinessCircle());

						String city = result.getAddressDetail().city;
						// Only a non-empty city updates cityName and shows the location icon.
						if (city != null && !city.equals("")) {
							cityName = city;
							ivLocation.setVisibility(View.VISIBLE);
						}
					}
				}
				// Runs even for a null or failed result, so the label shows the placeholder or the
				// last chosen or located city.
				tvCityName.setText(cityName);
			}
		};

		mSearch.setOnGetGeoCodeResultListener(listener);
		Log.i("tag", "latitude=" + latitude + "   longitude=" + longitude);
		LatLng currentPosition = new LatLng(latitude, longitude);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(currentPosition));
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.m_menu:
			slideMenu.popupMenu();
			break;
		case R.id.mian_searchButton://搜索按钮点击事件
			// searchLine is null until the field's text first changes.
			if (searchLine == null || searchLine.equals("")) {
				Toast toast = Toast.makeText(getApplicationContext(), "输入内容不能为空",
						Toast.LENGTH_SHORT);
				toast.show();
				break;
			}
			if (cityName.equals("请选择")) {
				Toast toast = Toast.makeText(getApplicationContext(), "请选择城市",
						Toast.LENGTH_SHORT);
				toast.show();
				break;
			}
			LogUtil.util("tag", "search=" + searchLine);
			String city = cityName;
			// Strips a trailing 市 from the city name. For 北京市, lastIndexOf gives 2, which equals
			// length-1, so the search uses 北京. For 北京, lastIndexOf gives -1, so the name is
			// unchanged.
			if(cityName.lastIndexOf("市") == cityName.length()-1)
				city = cityName.substring(0, cityName.length()-1);
			LogUtil.util("city", city);
			PositionBiz.getBusLine(city, searchLine, 0,true);
			searchView.clearFocus();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.activitys.remove(this);
		if (locationClient != null) {
			locationClient.stop();
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
	}

	/**
	 * 定位城市
	 */
	public void setCityPosition() {
		locationClient = new LocationClient(this);
		MyLocationListener myLocationListener = new MyLocationListener();
		locationClient.registerLocationListener(myLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			try {
				latitude = bdLocation.getLatitude();
				longitude = bdLocation.getLongitude();
				// 定位失败时使用默认坐标
				if (latitude == Double.MIN_VALUE
						|| longitude == Double.MIN_VALUE) {
					latitude = 39.882303;
					longitude = 116.471529;
				}
				Log.i("tag", "latitude=" + latitude + "   longitude=" + longitude);
				searchCity();
			} catch (Exception e) {
				ExceptionUtil.handlerExcption(e);
			}
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Searches as the search button does, then clears the field; clearing also fires
		// onQueryTextChange, which resets searchLine to empty.
		doClick(findViewById(R.id.mian_searchButton));
		searchView.setQuery("", false);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		searchLine = newText;
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the city unchanged. A picked city hides the location icon, and
		// a later successful reverse geocode would show it and set the city again.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			cityName = data.getStringExtra("city");
			tvCityName.setText(cityName);
			ivLocation.setVisibility(View.GONE);
		}
	}

}
