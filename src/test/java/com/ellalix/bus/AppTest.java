/*
 * Robolectric tests that drive the app through its real screens against a local bus-line server,
 * started once per JVM on a copy of stubs/busline/lines.txt, with its URL kept in the system
 * property bus.url. Location comes from the properties location.latitude and location.longitude,
 * which the stub LocationClient reads and tearDown clears. Every test launches the manifest's
 * launcher activity afresh, types into the search view and taps the button. It then polls the main
 * looper with waitFor until the asynchronous answer shows in the list or a toast. The server,
 * bus.url and MainActivity.cityName outlive each test, so launch and setUp reset what must not
 * leak.
 */
package com.ellalix.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ellalix.bus.activity.BusPositionActivity;
import com.ellalix.bus.activity.CityActivity;
import com.ellalix.bus.activity.MainActivity;
import com.ellalix.bus.util.CrashHandler;
import com.ellalix.bus.util.Parser;
import com.ellalix.bus.widget.MainLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import busline.BusLineServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * The server reads this file on every request, so a test can rewrite it to move buses live;
	 * working on a copy under target keeps the checked-in data untouched.
	 */
	static final Path DATA = Paths.get("target/lines.txt");

	/** Starts the bus-line replacement on a copy of its data once, unless bus.url is set. */
	static void startBusLines() throws Exception {
		// setUp runs this before every test, but the guard starts the server only once per JVM; a
		// bus.url set beforehand skips starting it at all.
		if (System.getProperty("bus.url") == null) {
			Files.copy(Paths.get("stubs/busline/lines.txt"), DATA, StandardCopyOption.REPLACE_EXISTING);
			// Port 0 lets the OS choose a free port, and the chosen one is read back into the URL.
			System.setProperty("bus.url", "http://127.0.0.1:" + BusLineServer.start(0, DATA).getAddress().getPort() + "/");
		}
	}

	/** Starts the launcher activity that the manifest names; MyApplication is already created from it. */
	static Activity launch() throws Exception {
		MainActivity.cityName = "请选择"; // static, so it outlives the previous test's app
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start and resume, so it is on screen when
		// returned.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Idles the main looper, where AsyncHttpClient answers, until the answer is in. */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of a 50 ms sleep plus a looper idle, about 5 s; the sleep gives the
		// HTTP thread time to answer, and the idle then runs the callback it posted.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked again after the loop so that a timeout fails the test here instead of letting it
		// go on.
		assertTrue(done.getAsBoolean());
	}

	private Activity main;

	@Before
	public void setUp() throws Exception {
		startBusLines();
		// Toasts left from earlier tests would otherwise satisfy the getTextOfLatestToast checks.
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		// Keeps a coordinate set by one test from moving the next test's city.
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	private TextView text(int id) {
		return (TextView) main.findViewById(id);
	}

	private void search(String text) {
		search(main, text);
	}

	/** Types the text into the search field and taps the search button. */
	static void search(Activity main, String text) {
		((SearchView) main.findViewById(R.id.main_searchView1)).setQuery(text, false);
		main.findViewById(R.id.mian_searchButton).performClick();
	}

	private List<String> rows() {
		ListView listView = (ListView) main.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<String>();
		// A null adapter before any search gives an empty list instead of a NullPointerException,
		// so waitForRows just keeps polling.
		for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
			// The cast assumes the adapter's items are the row texts themselves.
			rows.add((String) listView.getAdapter().getItem(i));
		}
		return rows;
	}

	private void waitForRows(final String... expected) throws InterruptedException {
		// Order matters: List.equals compares item by item in position.
		waitFor(() -> rows().equals(Arrays.asList(expected)));
	}

	@Test
	public void locatesTheCityFromTheFixOrDefaultCoordinates() throws Exception {
		main = launch();
		// With no property set, the stub reports Double.MIN_VALUE for both, and the app falls back
		// to default coordinates that GeoCoder's table names 北京市.
		assertEquals("北京市", text(R.id.main_cityName).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.m_location).getVisibility());

		// 31.22, 121.48 lies about 0.012 degrees from the 上海市 centre (31.2304, 121.4737), well
		// inside NEAR = 1.0.
		System.setProperty("location.latitude", "31.22");
		System.setProperty("location.longitude", "121.48");
		main = launch();
		assertEquals("上海市", text(R.id.main_cityName).getText().toString());

		// a fix near no city leaves the label as it was and the icon hidden
		System.setProperty("location.latitude", "0");
		System.setProperty("location.longitude", "0");
		// 0, 0 is more than 100 degrees from every city in the table, so GeoCoder sets
		// RESULT_NOT_FOUND, and the label keeps the 请选择 that launch put into cityName.
		main = launch();
		assertEquals("请选择", text(R.id.main_cityName).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.m_location).getVisibility());

		// a main screen closed before its fix arrives stops locating, so no city is set
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
		Robolectric.buildActivity(MainActivity.class).create().destroy();
		// Idling now runs the fix the stub posted in start(); it is dropped because destroy()
		// already cleared the stub's started flag.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请选择", MainActivity.cityName);
	}

	@Test
	public void withoutNetworkTheDialogOpensSettingsOrCloses() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the device as offline and show its dialog at
		// launch.
		shadowOf(manager).setActiveNetworkInfo(null);
		main = launch();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the start it returns, so each check sees only the starts
		// made since the last one.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());

		main = launch();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// null shows that the negative button closed the dialog without starting anything.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void crashSetsARestartAlarmAndFinishesEveryActivity() throws Exception {
		main = launch();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);
		// The default handler is cleared first, so that no later uncaught exception in this JVM
		// reaches the CrashHandler, which ends the process.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// This manager allows everything but exit, so the handler's System.exit becomes a
		// SecurityException the test can catch, and the JVM stays alive.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
			fail("the process should end");
		} catch (SecurityException e) {
			// Status 0 is the exit code the handler ends the process with.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so that the rest of the run exits normally.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The restart alarm is due about 2 s after the crash; the 1000 ms delta allows for the
		// time the handler and the test take.
		assertEquals(System.currentTimeMillis() + 2000, alarm.triggerAtTime, 1000);
		assertEquals(MainActivity.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals("很抱歉，程序即将重启", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cityPickedByHandGoesOnTheLabelAndIntoTheSearch() throws Exception {
		main = launch();
		text(R.id.main_cityName).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the start, so the test builds CityActivity itself from the
		// recorded intent.
		Activity city = Robolectric.buildActivity(CityActivity.class, started).setup().get();
		ListView cities = (ListView) city.findViewById(R.id.listView);
		cities.performItemClick(null, 1, 1);
		assertTrue(city.isFinishing());
		// Results are not passed between activities on their own here, so the recorded code and
		// intent are handed to main by hand.
		shadowOf(main).receiveResult(started, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("上海市", text(R.id.main_cityName).getText().toString());
		// A city picked by hand hides the location icon, unlike a located one.
		assertEquals(View.GONE, main.findViewById(R.id.m_location).getVisibility());

		search("71");
		// The search now runs in 上海市, where bus 71 exists; each found line gives two rows, one per
		// direction, written as start —— end.
		waitForRows("71路:  申昆路枢纽站 —— 延安东路外滩", "71路:  延安东路外滩 —— 申昆路枢纽站");
	}

	@Test
	public void searchListsTheLinesTwoDirections() throws Exception {
		main = launch();
		search("1");
		// An exact name in the default city 北京市 gets server code 1000 and shows as the line's two
		// directions.
		waitForRows("1路:  四惠东 —— 公主坟", "1路:  公主坟 —— 四惠东");
	}

	@Test
	public void partOfANameListsSuggestionsAndTappingOneListsItsDirections() throws Exception {
		main = launch();
		search("0");
		// 0 names no line exactly but is contained in 10 and 101, so the server answers code 1002
		// with those names, and they are listed as suggestions in data-file order.
		waitForRows("10", "101");
		ListView listView = (ListView) main.findViewById(R.id.listView1);
		// Tapping the second suggestion searches 101 as an exact name.
		listView.performItemClick(null, 1, 1);
		waitForRows("101路:  百万庄 —— 红庙", "101路:  红庙 —— 百万庄");
	}

	@Test
	public void searchRejectsEmptyTextAndNoCityAndTellsWhenNothingIsFound() throws Exception {
		main = launch();
		SearchView searchView = (SearchView) main.findViewById(R.id.main_searchView1);
		searchView.setQuery("1", true);
		// After a keyboard submit the field is empty, so the tap below searches empty text and
		// gets the empty-input toast.
		assertEquals("", searchView.getQuery().toString());
		main.findViewById(R.id.mian_searchButton).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());

		search("9");
		// 9 is contained in no 北京市 line name, so the server answers code 1001 and the app toasts
		// that nothing was found.
		waitFor(() -> "搜索不到您找的线路,换个关键字试试".equals(ShadowToast.getTextOfLatestToast()));

		System.setProperty("location.latitude", "0");
		System.setProperty("location.longitude", "0");
		main = launch();
		search("1");
		// With no city the app refuses before sending any request, so the toast is checked at once
		// without waitFor.
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parserGroupsBusesByStationAndKeepsStationsInOrder() throws Exception {
		// Stations 1 and 3 become keys 0 and 2, and each station's states stay in input order.
		assertEquals("{0=[0], 2=[1, 0]}", Parser.parseBus(new JSONArray(
				"[{station:1,state:0},{station:3,state:1},{station:3,state:0}]")).toString());
		// Station d, numbered 4 after a gap at 3, is left out of the result.
		assertEquals(Arrays.asList("a", "b"), Parser.parseStation(new JSONArray(
				"[{station:1,stateName:a},{station:2,stateName:b},{station:4,stateName:d}]")));
		// Numbers and strings alike come back as strings.
		assertEquals(Arrays.asList("10", "101"), Parser.parseBadData(new JSONArray("[10,'101']")));
	}

	@Test
	public void directionRowShowsStationsWithBusesAndRefreshes() throws Exception {
		main = launch();
		search("1");
		waitForRows("1路:  四惠东 —— 公主坟", "1路:  公主坟 —— 四惠东");
		((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
		// Row 1 is the direction 公主坟 —— 四惠东; tapping it starts BusPositionActivity, which is
		// recorded and built here.
		Intent started = shadowOf(main).getNextStartedActivity();
		ActivityController<BusPositionActivity> controller = Robolectric.buildActivity(BusPositionActivity.class, started).setup();
		BusPositionActivity watch = controller.get();
		final ListView stations = (ListView) watch.findViewById(R.id.busposition_listView1);
		// The station list is filled only after the app's first request returns.
		waitFor(() -> stations.getAdapter() != null);
		// leaving and coming back within the 10 s leaves one refresh thread running
		final long threads = refreshThreads();
		controller.pause().stop().restart().resume();
		// waitFor gives a stopped refresh thread time to end before the count is compared.
		waitFor(() -> refreshThreads() == threads);
		// Direction 1 is served with the stations reversed, so 公主坟 is first and 四惠东 last.
		assertEquals("1", ((TextView) watch.findViewById(R.id.busposition_tvLine)).getText().toString());
		assertEquals("公主坟", ((TextView) watch.findViewById(R.id.busposition_tvstart)).getText().toString());
		assertEquals("四惠东", ((TextView) watch.findViewById(R.id.busposition_tvend)).getText().toString());
		// With buses 1:0 3:1 3:1 6:0 6:1 in this direction, state 0 shows busp_ivfrom and state 1
		// busp_ivto1, and a count appears only for two or more; so station 3 (西单, position 2)
		// reads -V2 and station 6 (国贸, position 5) reads VV.
		assertEquals("公主坟 V- | 复兴门 -- | 西单 -V2 | 大望路 -- | 四惠东 --",
				describe(stations, 0, 1, 2, 6, 7));
		assertEquals("国贸 VV", describe(stations, 5));

		// The original text is kept so that finally can restore it for later tests.
		String data = new String(Files.readAllBytes(DATA), "UTF-8");
		try {
			// Moves this direction's buses to station 2 with state 0, twice, so 复兴门 should read
			// V-2 and the others clear.
			Files.write(DATA, data.replace("1:0 3:1 3:1 6:0 6:1", "2:0 2:0").getBytes("UTF-8"));
			// 10.5 s covers the app's 10 s refresh period, so at least one refresh reads the new
			// file.
			Thread.sleep(10500);
			waitFor(() -> describe(stations, 1).equals("复兴门 V-2"));
			assertEquals("公主坟 -- | 西单 --", describe(stations, 0, 2));
		} finally {
			Files.write(DATA, data.getBytes("UTF-8"));
		}
	}

	private static long refreshThreads() {
		// Counts live threads whose class is nested in BusPositionActivity, which is how the
		// refresh thread is recognised.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getEnclosingClass() == BusPositionActivity.class).count();
	}

	/** Per row: station, V or - for busp_ivfrom and busp_ivto1, then the counts shown. */
	private static String describe(ListView list, int... positions) {
		StringBuilder out = new StringBuilder();
		for (int position : positions) {
			// A fresh row is built from the adapter instead of reading on-screen children, so
			// positions off screen can be checked too.
			View row = list.getAdapter().getView(position, null, list);
			out.append(out.length() > 0 ? " | " : "")
					.append(((TextView) row.findViewById(R.id.busposition_tv)).getText()).append(' ')
					.append(row.findViewById(R.id.busp_ivfrom).getVisibility() == View.VISIBLE ? 'V' : '-')
					.append(row.findViewById(R.id.busp_ivto1).getVisibility() == View.VISIBLE ? 'V' : '-')
					.append(((TextView) row.findViewById(R.id.tvFromCounts)).getText())
					.append(((TextView) row.findViewById(R.id.tvToCounts)).getText());
		}
		return out.toString();
	}

	@Test
	public void menuButtonAndDragsOpenAndCloseTheSlideMenu() throws Exception {
		main = launch();
		View slideMenu = main.findViewById(R.id.main_slideMenu);
		main.findViewById(R.id.m_menu).performClick();
		// The button opens the menu, after which canTouch is false; idling 1 s lets the opening
		// finish before dragging.
		assertFalse(MainLayout.canTouch);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

		// A drag to the left closes the menu (canTouch true again), and a drag to the right opens
		// it again.
		drag(slideMenu, 400, 10);
		assertTrue(MainLayout.canTouch);
		drag(slideMenu, 10, 400);
		assertFalse(MainLayout.canTouch);
	}

	private static void drag(View view, float fromX, float toX) {
		// Four events over 1 s at y 300: down, a move to the midpoint, a move to the end, then up,
		// so the view sees a drag in progress and then its release.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, toX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, toX, 300, 0));
	}
}
