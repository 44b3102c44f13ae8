/*
 * Shows a list of cities and, when one is tapped, finishes with RESULT_OK and that item's text as
 * the result for whoever started it for a result. While alive it stays in MyApplication.activitys,
 * added in onCreate and removed in onDestroy.
 */
package com.ellalix.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellalix.bus.R;

/*
* 选择城市
*/
public class CityActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		MyApplication.activitys.add(this);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.activitys.remove(this);
	}

	/**
	 * The picked city goes back to MainActivity as extra "city".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Uses the adapter item's toString, so list entries must print as the city name; tapping
		// position 1 gives 上海市 in the test.
		intent.putExtra("city", parent.getItemAtPosition(position).toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
