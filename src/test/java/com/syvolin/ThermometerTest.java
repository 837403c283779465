package com.syvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syvolin.Start.idle;
import static com.syvolin.Start.text;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.syvolin.activity.MyDeviceActivity;
import com.syvolin.activity.R;
import com.syvolin.activity.VerticalScrollLayoutActivity;
import com.syvolin.ble.BLEManager;
import com.syvolin.ble.HistoryDataObject;
import com.syvolin.ble.HistoryDataParser;
import com.syvolin.stubs.Thermometer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding, unbinding and syncing the thermometer (the stand-in in stubs/), each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ThermometerTest {
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
	private SharedPreferences prefs;
	private BluetoothAdapter adapter;
	private final Locale locale = Locale.getDefault();

	@Before
	public void phone() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The app's service runs and binds as the manifest declares it; as on Android, unbinding
		// does not call onServiceDisconnected (only a lost service does).
		System.setProperty("robolectric.bindRealServices", "true");
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		// A new process for each test: the app's statics start from their first values.
		Field manager = BLEManager.class.getDeclaredField("ble_instance");
		manager.setAccessible(true);
		manager.set(null, null);
		VerticalScrollLayoutActivity.isBleConnect = false;
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("syvolin", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("isFirst", false).commit();
	}

	@After
	public void off() {
		System.clearProperty("robolectric.bindRealServices");
		Locale.setDefault(locale);
	}

	@Test
	public void bindsTheOneThermometerInRange() throws Exception {
		Thermometer thermometer = new Thermometer("SYV-0001", "00:11:22:33:44:01");
		BluetoothDevice band = adapter.getRemoteDevice("00:11:22:33:44:99");
		shadowOf(band).setName("Band 5");
		Activity main = Start.launch();
		assertEquals("未绑定", text(main, R.id.see_history_tv));
		Activity device = tap(main, R.id.fl_sync);
		device.findViewById(R.id.bind_device).performClick();
		idle();
		thermometer.advertise();
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
			scan.onLeScan(band, -70, new byte[0]);
		waitFor(() -> "SYV-0001".equals(prefs.getString("address", "0")), 9000);
		assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		Activity back = Start.open(shadowOf(device).getNextStartedActivity());
		assertEquals("未同步", text(back, R.id.see_history_tv));
	}

	@Test
	public void twoThermometersLetTheUserChoose() throws Exception {
		Thermometer first = new Thermometer("SYV-0001", "00:11:22:33:44:01");
		Thermometer second = new Thermometer("SYV-0002", "00:11:22:33:44:02");
		Activity main = Start.launch();
		main.findViewById(R.id.setting_img).performClick();
		Activity device = tap(main, R.id.rl6);
		device.findViewById(R.id.bind_device).performClick();
		idle();
		first.advertise();
		second.advertise();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog) != null, 9000);
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView list = chooser.findViewById(R.id.lv_dialog);
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		chooser.findViewById(R.id.confirmU).performClick();
		assertEquals("SYV-0002", prefs.getString("address", "0"));
		assertEquals("SYV-0002", text(device, R.id.layout1_input));
	}

	@Test
	public void unbindsAndThenFindsNoThermometer() throws Exception {
		prefs.edit().putString("address", "SYV-0001").commit();
		Activity main = Start.launch();
		main.findViewById(R.id.setting_img).performClick();
		Activity device = tap(main, R.id.rl6);
		assertEquals("SYV-0001", text(device, R.id.layout1_input));
		device.findViewById(R.id.bind_device).performClick();
		assertEquals("0", prefs.getString("address", ""));
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertEquals("绑定设备", text(device, R.id.bind_tv));
		// Binding again with no thermometer in range ends in the screen's own timeout.
		device.findViewById(R.id.bind_device).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("长时间没有扫描到设备请轻按小怡", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// A second try times out once more, with one message; the closed screen keeps no receiver.
		int toasts = ShadowToast.shownToastCount();
		device.findViewById(R.id.bind_device).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		device.findViewById(R.id.back).performClick();
		new Instrumentation().callActivityOnDestroy(device);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.getBroadcastReceiver().getClass().getEnclosingClass() == MyDeviceActivity.class));
		new Instrumentation().callActivityOnResume(main);
		assertEquals("未绑定", text(main, R.id.see_history_tv));
	}

	@Test
	public void firstSyncStoresLastNight() throws Exception {
		Thermometer thermometer = new Thermometer("SYV-0001", "00:11:22:33:44:01").wear(lastNight(0), night());
		prefs.edit().putString("address", "SYV-0001").putString("wheelMainTime", day(-10)).commit();
		Activity main = Start.launch();
		assertEquals("未同步", text(main, R.id.see_history_tv));
		sync(main, thermometer);
		// The clock and the cycle go to the device, then the requests for the sleep records (all the
		// device holds since eight days back, as nothing was synced yet) and for last night's readings.
		assertTrue(thermometer.commands.get(0).startsWith("aa01 " + day(0) + " "));
		assertTrue(thermometer.commands.get(1).startsWith("aa07 BC "));
		assertTrue(thermometer.commands.toString(), thermometer.commands.contains("aa03 " + day(-1)));
		assertTrue(thermometer.commands.stream().anyMatch(c -> c.startsWith("aa03 " + day(-8) + " ")));
		assertEquals(539, count("select * from SEELPLOG_Temp where Type='3'"));
		assertNight(main);
	}

	@Test
	public void laterSyncAsksFromTheLastStart() throws Exception {
		Thermometer thermometer = new Thermometer("SYV-0001", "00:11:22:33:44:01")
				.wear(lastNight(-1), night()).wear(lastNight(0), night());
		prefs.edit().putString("address", "SYV-0001").putBoolean("isSyncFirst", true)
				.putString("DataStartTime", day(-1) + " 00:00:00").putString("temperature", "36.5℃").commit();
		Locale.setDefault(Locale.GERMANY); // a phone whose numbers take a decimal comma
		Activity main = Start.launch();
		assertEquals("36.5℃", text(main, R.id.basic_temperature_show));
		sync(main, thermometer);
		assertTrue(thermometer.commands.toString(), thermometer.commands.contains("aa03 " + day(-2) + " 23:59:59"));
		assertTrue(count("select * from SEELPLOG_Temp where Type='3' and DateTime like '" + day(-1) + " 0%'") > 0);
		assertNight(main);
	}

	@Test
	public void secondSyncInTheSameScreenKeepsOneCopyOfTheNight() throws Exception {
		Thermometer thermometer = new Thermometer("SYV-0001", "00:11:22:33:44:01").wear(lastNight(0), night());
		prefs.edit().putString("address", "SYV-0001").putString("wheelMainTime", day(-10)).commit();
		Activity main = Start.launch();
		sync(main, thermometer);
		// Four hours on, the same screen syncs again: the sleep records and the night's readings come
		// anew and replace what the first sync stored.
		prefs.edit().putString("DataStartTime", day(-1) + " 00:00:00").commit();
		sync(main, thermometer);
		assertEquals(2, thermometer.commands.stream().filter(c -> c.equals("aa03 " + day(-1))).count());
		assertNight(main);
	}

	/** The history dump parser: a dump with a bad line gives null, as its doc says; each value of a block has its own minute. */
	@Test
	public void historyDumpParsesToNullOnBadLinesAndTimesEveryValue() throws Exception {
		String value = "\u000eB"; // one raw reading, 3650
		for (String bad : new String[] { value, "BT 202401012230", "BT 202401012230 sixty", "BT noon 60" })
			assertEquals(bad, null, HistoryDataParser.parseString("BF 1.0 EL " + bad + " EL " + value + " EL ET 202401012231 EL EF EL"));
		HistoryDataObject dump = HistoryDataParser.parseString(
				"BF 1.0 EL BT 202401012230 60 EL " + value + value + " EL " + value + " EL ET 202401012233 EL EF EL");
		List<String> stamps = new ArrayList<>();
		for (Object sample : (List<?>) field(dump, "objects")) stamps.add((String) field(sample, "dateTime"));
		assertEquals(List.of("2024-01-01-22-30-00", "2024-01-01-22-31-00", "2024-01-01-22-32-00"), stamps);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Last night's records, its basal temperature (36.40, the second lowest of its deep sleep) and the label. */
	private void assertNight(Activity main) {
		assertEquals("36.4℃", text(main, R.id.basic_temperature_show));
		assertEquals("已同步", text(main, R.id.see_history_tv));
		assertEquals(day(0) + " 00:00:00", prefs.getString("DataStartTime", ""));
		assertTrue(count("select * from SEELPLOG where Date='" + day(-1) + "' and SleepType=2") > 0);
		assertEquals(540, count("select * from Temperature_Temp where Date='" + day(-1) + "'"));
		assertEquals(1, count("select * from BODYLOG where Date='" + day(0) + "' and abs(Temperature-36.4)<0.001"));
	}

	// Taps the sync button, lets the thermometer answer the scan and waits for the sync to end (it
	// stores the night's temperature).
	private void sync(Activity main, Thermometer thermometer) throws Exception {
		prefs.edit().remove("temperature").commit();
		main.findViewById(R.id.fl_sync).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5000);
		idle();
		thermometer.advertise();
		waitFor(() -> prefs.contains("temperature"), 10000);
	}

	// A night from 22:30 to 07:30: 30 min awake, an hour of deep sleep at 36.40 (one reading 36.30),
	// seven hours of light sleep at 36.60, then awake.
	private static int[][] night() {
		List<int[]> s = new ArrayList<>();
		stage(s, 30, 1600, 3650);
		stage(s, 60, 20, 3640);
		s.get(59)[3] = 3630;
		stage(s, 419, 500, 3660);
		stage(s, 31, 1600, 3660);
		return s.toArray(new int[0][]);
	}

	// Minutes whose x moves by the given amount from one minute to the next.
	private static void stage(List<int[]> s, int minutes, int move, int raw) {
		for (int i = 0; i < minutes; i++) s.add(new int[] { s.size() % 2 == 0 ? 300 : 300 + move, 200, 900, raw });
	}

	// 22:30 on the day before the given one (0: today).
	private static Date lastNight(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, days);
		c.add(Calendar.MINUTE, -90);
		return c.getTime();
	}

	private static String day(int days) {
		return DAY.format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	private static int count(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("SyvoLin_Db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		try (Cursor c = db.rawQuery(sql, null)) {
			return c.getCount();
		} finally {
			db.close();
		}
	}

	private static Activity tap(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		idle();
		return Start.open(shadowOf(from).getNextStartedActivity());
	}

	private static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
