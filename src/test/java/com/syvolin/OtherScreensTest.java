package com.syvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.syvolin.activity.AddPlanActivity;
import com.syvolin.activity.FragmentPage1;
import com.syvolin.activity.MainActivity;
import com.syvolin.activity.MyDeviceActivity;
import com.syvolin.activity.R;
import com.syvolin.activity.WaittingActivity;
import com.syvolin.ble.BLEManager;
import com.syvolin.ble.BleDeviceInfo;
import com.syvolin.bean.BodyLog;
import com.syvolin.calendar.widget.SwitchButton;
import com.syvolin.dao.iYyeeBodyLogHelper;
import com.syvolin.example.ExamActivity;
import com.syvolin.widget.table.Coordinate;
import com.syvolin.widget.table.LineChar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The screens no other screen opens (MainActivity, FragmentPage1, AddPlanActivity, ExamActivity, WaittingActivity and
 * the scan dialog of BLEManager.showScanDlg): each opens from its manifest entry with its layout, and what its own
 * code wires on opening works.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Test
	public void screensNothingStartsOpenAndWork() throws Exception {
		// FragmentPage1: both charts draw the sample data onResume gave them, on their own scales.
		Activity page = open(FragmentPage1.class);
		List<float[]> dots = new ArrayList<>();
		List<String> labels = new ArrayList<>();
		draw(page.findViewById(R.id.lineChar1), dots, labels, new ArrayList<>());
		float y38 = labelY(labels, "38.0"), row = labelY(labels, "37.8") - y38;
		float[] sample = {38.0f, 36.3f, 38.0f, 36.9f, 37.9f, 38.0f, 37.4f};
		assertEquals(sample.length, dots.size());
		for (int i = 0; i < sample.length; i++) {
			assertEquals("dot " + i, y38 - 5 + (38.0f - sample[i]) / 0.2f * row, dots.get(i)[1], 0.01f);
			assertEquals(dots.get(0)[0] + i * (dots.get(1)[0] - dots.get(0)[0]), dots.get(i)[0], 0.01f);
		}
		List<float[]> icons = new ArrayList<>();
		labels.clear();
		draw(page.findViewById(R.id.lineChar2), icons, labels, new ArrayList<>());
		float x0 = icons.get(0)[0], col = icons.get(2)[0] - x0, top = icons.get(2)[1], line = icons.get(0)[1] - top;
		List<String> marks = new ArrayList<>();
		for (float[] c : icons) marks.add(Math.round((c[0] - x0) / col + 1) + ":" + Math.round((c[1] - top) / line));
		// Status(day, period, secretion, pain, bleeding, sex, pills): day 1 rows 1 and 4, day 2 rows 0, 1, 3, day 3 rows 2, 5.
		assertEquals(Arrays.asList("1:1", "1:4", "2:0", "2:1", "2:3", "3:2", "3:5"), marks);
		assertEquals("服药", labels.get(31 + 5).replaceAll("@.*", ""));
		// The month stepper wraps the year; the tips panel slides out and back.
		TextView month = page.findViewById(R.id.title_month), year = page.findViewById(R.id.title_year);
		page.findViewById(R.id.last_month_img).performClick();
		assertEquals("2015/8", year.getText() + "/" + month.getText());
		month.setText("12");
		page.findViewById(R.id.next_month_img).performClick();
		assertEquals("2016/1", year.getText() + "/" + month.getText());
		View tips = page.findViewById(R.id.tips_layout);
		page.findViewById(R.id.slide_img).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(-360f, tips.getTranslationY(), 0.01f);
		page.findViewById(R.id.slide_img).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(0f, tips.getTranslationY(), 0.01f);
		page.findViewById(R.id.myDeviceImg).performClick();
		assertEquals(MyDeviceActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// MainActivity: its layout holds the pager and the four tabs; onCreate gives the pager its adapter (empty:
		// its pages are Activities) and the tabs their clicks.
		Activity main = open(MainActivity.class);
		assertTrue(main.findViewById(R.id.viewpager) instanceof ViewPager);
		assertTrue(main.findViewById(R.id.tag_img_four) instanceof ImageView);
		assertEquals("首页", ((TextView) main.findViewById(R.id.tag_one)).getText().toString());
		assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(main.findViewById(R.id.tag_4).hasOnClickListeners());

		// AddPlanActivity: the six switches toggle; the list picks a temperature that confirm puts on the form; the
		// form's confirm saves the day's record.
		Activity plan = Start.open(new Intent(RuntimeEnvironment.getApplication(), AddPlanActivity.class).putExtra("date", "2025-06-01"));
		int[] switches = {R.id.SB1, R.id.SB2, R.id.SB3, R.id.SB4, R.id.SB5, R.id.SB6};
		for (int id : switches) plan.findViewById(id).performClick();
		for (int id : switches) assertTrue(((SwitchButton) plan.findViewById(id)).isChecked());
		plan.findViewById(R.id.SB2).performClick();
		assertFalse(((SwitchButton) plan.findViewById(R.id.SB2)).isChecked());
		plan.findViewById(R.id.rl1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, plan.findViewById(R.id.bottom_lay).getVisibility());
		ListView list = plan.findViewById(R.id.listview);
		assertEquals(41, list.getCount());
		rowWithText(list, "36.8度").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, rowWithText(list, "36.8度").findViewById(R.id.check_txt).getVisibility());
		plan.findViewById(R.id.repeat_confirm).performClick();
		assertEquals("36.8度", ((TextView) plan.findViewById(R.id.temperature_tv2)).getText().toString());
		assertEquals(View.GONE, plan.findViewById(R.id.bottom_lay).getVisibility());
		plan.findViewById(R.id.confirm_tv).performClick();
		BodyLog day = new iYyeeBodyLogHelper(plan).SelectBodyByLogDate("2025-06-01");
		assertEquals(36.8f, day.Temperature, 0.001f);
		assertEquals("0 1 0 0 0 0", day.Period + " " + day.Secretions + " " + day.Pain + " " + day.Blood + " " + day.Sex + " " + day.Drug);
		assertTrue(plan.isFinishing());

		// ExamActivity: its layout, and its exam menu as the window asks for it.
		Activity exam = open(ExamActivity.class);
		Menu menu = new PopupMenu(exam, exam.getWindow().getDecorView()).getMenu();
		assertTrue(exam.onCreateOptionsMenu(menu));
		assertEquals("设置", menu.findItem(R.id.action_settings).getTitle().toString());

		// WaittingActivity: its timer steps the spinner image, and the Waitting broadcast closes it; closed, its timer
		// ends.
		Set<Thread> threads = Thread.getAllStackTraces().keySet();
		Activity waiting = open(WaittingActivity.class);
		Thread spinnerTimer = timerSince(threads);
		ImageView spinner = waiting.findViewById(R.id.d_img);
		List<Integer> seen = new ArrayList<>();
		for (long end = System.currentTimeMillis() + 3000; seen.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!(spinner.getBackground() instanceof GradientDrawable)) continue;
			int color = ((GradientDrawable) spinner.getBackground()).getColor().getDefaultColor();
			if (!seen.contains(color)) seen.add(color);
		}
		assertEquals(2, seen.size());
		assertTrue(Arrays.asList(0xFF9575CD, 0xFF7E57C2, 0xFF512DA8).containsAll(seen));
		waiting.sendBroadcast(new Intent("com.syvolin.activity.Waitting"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(waiting.isFinishing());
		new Instrumentation().callActivityOnDestroy(waiting);
		assertEnds(spinnerTimer);

		// BLEManager.showScanDlg: the dialog lists what the scan found; a pick shows the connecting progress and
		// stops the scan. Cancel, or a pick, ends the dialog's auto-connect timer.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Activity device = open(MyDeviceActivity.class);
		BLEManager ble = BLEManager.sharedBleManage();
		ble.setContext(device);
		threads = Thread.getAllStackTraces().keySet();
		ble.showScanDlg();
		Thread autoConnect = timerSince(threads);
		ShadowDialog.getLatestDialog().findViewById(R.id.negBtn).performClick();
		assertEnds(autoConnect);
		threads = Thread.getAllStackTraces().keySet();
		ble.showScanDlg();
		autoConnect = timerSince(threads);
		Dialog scan = ShadowDialog.getLatestDialog();
		assertTrue(scan.isShowing());
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		try {
			ble.getDeviceInfoList().add(new BleDeviceInfo(adapter.getRemoteDevice("00:11:22:33:44:55"), -60));
			ListView devices = scan.findViewById(R.id.list_device);
			((android.widget.BaseAdapter) devices.getAdapter()).notifyDataSetChanged();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("00:11:22:33:44:55", ((TextView) devices.getChildAt(0).findViewById(R.id.device_address)).getText().toString());
			shadowOf(devices).performItemClick(0);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog && progress.isShowing());
			assertEquals(device.getString(R.string.connecting), shadowOf((ProgressDialog) progress).getMessage().toString());
			assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
			assertEnds(autoConnect);
		} finally {
			ble.getDeviceInfoList().clear(); // the manager's list outlives the dialog
		}
	}

	/** The one timer thread started since the given threads were listed. */
	private static Thread timerSince(Set<Thread> before) {
		List<Thread> timers = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Timer-")) timers.add(t);
		assertEquals(1, timers.size());
		return timers.get(0);
	}

	private static void assertEnds(Thread timer) throws InterruptedException {
		timer.join(2000);
		assertFalse(timer.isAlive());
	}

	/** FragmentPage1's temperature chart: each series in its own colour, its lines joining its dots on days with gaps. */
	@Test
	public void temperatureChartJoinsEachSeriesDots() throws Exception {
		LineChar chart = open(FragmentPage1.class).findViewById(R.id.lineChar1);
		chart.setList(Arrays.asList(Arrays.asList(new Coordinate(1, 10), new Coordinate(3, 12), new Coordinate(4, 8)),
				Arrays.asList(new Coordinate(2, 20), new Coordinate(5, 16))));
		chart.setColor(new ArrayList<>(Arrays.asList(Color.RED, Color.BLUE)));
		List<float[]> dots = new ArrayList<>(), lines = new ArrayList<>();
		draw(chart, dots, new ArrayList<>(), lines);
		List<Integer> colours = new ArrayList<>();
		List<String> at = new ArrayList<>();
		for (float[] d : dots) {
			colours.add((int) d[2]);
			at.add((int) d[2] + "@" + d[0] + "," + d[1]);
		}
		assertEquals(Arrays.asList(Color.RED, Color.RED, Color.RED, Color.BLUE, Color.BLUE), colours);
		List<String> joined = new ArrayList<>(); // each series line as "from dot-to dot"
		for (float[] l : lines)
			if (l[4] == Color.RED || l[4] == Color.BLUE)
				joined.add(at.indexOf((int) l[4] + "@" + l[0] + "," + l[1]) + "-" + at.indexOf((int) l[4] + "@" + l[2] + "," + l[3]));
		assertEquals(Arrays.asList("0-1", "1-2", "3-4"), joined);
	}

	private static Activity open(Class<? extends Activity> screen) throws Exception {
		return Start.open(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	private static View rowWithText(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.name_txt);
			if (name.getText().toString().equals(text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	private static float labelY(List<String> labels, String text) {
		for (String l : labels) if (l.startsWith(text + "@")) return Float.parseFloat(l.substring(text.length() + 1));
		throw new AssertionError("no label " + text);
	}

	/** Draws the chart as its surface does once created, on a canvas that records the dots and icons (with their colour), the texts and the lines. */
	private static void draw(SurfaceView chart, List<float[]> shapes, List<String> texts, List<float[]> lines) throws Exception {
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override public void drawCircle(float x, float y, float r, Paint p) { shapes.add(new float[] {x, y, p.getColor()}); }
			@Override public void drawLine(float x0, float y0, float x1, float y1, Paint p) { lines.add(new float[] {x0, y0, x1, y1, p.getColor()}); }
			@Override public void drawBitmap(Bitmap b, float x, float y, Paint p) { shapes.add(new float[] {x, y}); }
			@Override public void drawText(String t, float x, float y, Paint p) { texts.add(t + "@" + y); }
		};
		// Robolectric's surface holder gives no canvas: the chart gets one that does.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, m, args) -> m.getName().equals("lockCanvas") ? canvas : null);
		Field sfh = chart.getClass().getDeclaredField("sfh");
		sfh.setAccessible(true);
		sfh.set(chart, holder);
		((SurfaceHolder.Callback) chart).surfaceCreated(holder);
	}
}
