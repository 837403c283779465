package com.syvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syvolin.Start.idle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvolin.activity.R;
import com.syvolin.bean.SleepLog;
import com.syvolin.dao.iYyeeSleepLogHelper;
import com.syvolin.dao.iYyeeSleepTempLogHelper;
import com.syvolin.util.TimeUtil;
import com.syvolin.widget.table.BarChartPanel;
import com.syvolin.widget.table.LineChar4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Sleep: last night's report, correcting its sleep and wake time, and the history, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SleepTest {

	/** The main screen's sleep button: FragmentPage3 shows the night's totals and draws its charts. */
	@Test
	public void reportShowsTheSyncedNight() throws Exception {
		samples();
		sync();
		sync(); // a second sync the same day rebuilds the night in place
		Activity r = report();
		assertReport(r, "20:00-06:29", "10小时26分", "2小时19分", "5小时48分", "1次");
		View chart = r.findViewById(R.id.linechar4);
		Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(b));
		chart.draw(new Canvas(b)); // a redraw counts the night's hours once, as the first draw did
		assertEquals("2 5 2", LineChar4.duration_active + " " + LineChar4.duration_shallow + " " + LineChar4.duration_deep);
		// the night's last segment (light, 02:20-06:29) fills the chart's right end
		assertEquals(r.getResources().getColor(R.color.shallow_sleep_duration), b.getPixel(chart.getWidth() - 20, 5));
		chart = r.findViewById(R.id.linechar3);
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** sleep_edit_tv: the pickers set a new window; OK rebuilds the night, and an edit that finds no night keeps it. */
	@Test
	public void editRebuildsTheNightInTheNewWindow() throws Exception {
		samples();
		sync();
		Activity r = report();
		View pop = editor(r);
		pick(pop, R.id.timePicker_sleep, 3); // 20 -> 23 yesterday: asleep already, no night found
		pop.findViewById(R.id.ok).performClick();
		idle();
		assertEquals("20:00-06:29", text(r, R.id.sleep_time_tv));

		pop = editor(r);
		pick(pop, R.id.timePicker_sleep, -1); // 23 -> 22 yesterday
		pick(pop, R.id.timePicker_wake, 25); // 06 yesterday -> 07 today
		assertEquals("昨天 22:00 今天 07:29", text(pop, R.id.left_date_time) + " " + text(pop, R.id.time_sleep) + " "
				+ text(pop, R.id.right_date_time) + " " + text(pop, R.id.time_wake));
		pop.findViewById(R.id.ok).performClick();
		idle();
		assertReport(r, "22:00-06:29", "8小时26分", "2小时19分", "5小时48分", "1次");

		pop = editor(r);
		pick(pop, R.id.timePicker_wake, 16); // 07 -> 23 yesterday: 昨天 22:00 to 昨天 23:29 is too short
		assertEquals("昨天 昨天 23:29", text(pop, R.id.left_date_time) + " " + text(pop, R.id.right_date_time) + " " + text(pop, R.id.time_wake));
		pop.findViewById(R.id.ok).performClick();
		idle();
		assertEquals("请输入超过4小时的时段", ShadowToast.getTextOfLatestToast());
		assertReport(r, "22:00-06:29", "8小时26分", "2小时19分", "5小时48分", "1次");
	}

	/** sleep_his_img: one bar per night, and the bar under the screen's centre shows its night. */
	@Test
	public void historyShowsTheNightOfTheChosenBar() throws Exception {
		iYyeeSleepLogHelper logs = new iYyeeSleepLogHelper(app());
		for (int n = 0; n < 12; n++) { // night n: light 23:00-01:00, then n+1 times 10 min deep
			String d = day(-1 - n), next = day(-n);
			row(logs, d, d + " 23:00:00", next + " 01:00:00", 1);
			row(logs, d, next + " 01:00:00", String.format("%s %02d:%02d:00", next, 1 + (n + 1) / 6, (n + 1) % 6 * 10), 2);
		}
		Activity r = report();
		r.findViewById(R.id.sleep_his_img).performClick();
		Activity h = Start.open(shadowOf(r).getNextStartedActivity());
		assertEquals(12, ((BarChartPanel) h.findViewById(R.id.chart)).list_char.size());
		View hs = h.findViewById(R.id.history_hs);
		hs.scrollTo(11 * 57, 0); // the right end: the newest bar under the centre
		long t = SystemClock.uptimeMillis();
		hs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		idle();
		assertEquals("昨晚睡眠记录 0小时10分 2小时00分", text(h, R.id.date_title_hitstory_tv) + " "
				+ text(h, R.id.date_deep_details_tv) + " " + text(h, R.id.date_shallow_details_tv));
		hs.scrollTo(3 * 57 + 20, 0); // night 8
		hs.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100, 0));
		idle();
		assertEquals(title(day(-9)) + " 1小时30分", text(h, R.id.date_title_hitstory_tv) + " " + text(h, R.id.date_deep_details_tv));
		// a quick drag to the right lets go and the chart flings on to the oldest night, which the texts then show
		hs.scrollTo(11 * 57, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		t = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++)
			hs.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, 100 + 100 * i, 100, 0));
		View row = (View) hs.getParent();
		Canvas c = new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			row.draw(c);
		}
		assertEquals(0, hs.getScrollX());
		assertEquals(title(day(-12)) + " 2小时00分", text(h, R.id.date_title_hitstory_tv) + " " + text(h, R.id.date_deep_details_tv));
	}

	/** A history whose nights are all under half an hour draws its bars inside the chart. */
	@Test
	public void historyOfShortNights() throws Exception {
		iYyeeSleepLogHelper logs = new iYyeeSleepLogHelper(app());
		row(logs, day(-1), day(0) + " 01:00:00", day(0) + " 01:10:00", 1);
		row(logs, day(-1), day(0) + " 01:10:00", day(0) + " 01:20:00", 2);
		Activity r = report();
		r.findViewById(R.id.sleep_his_img).performClick();
		View chart = Start.open(shadowOf(r).getNextStartedActivity()).findViewById(R.id.chart);
		List<Float> tops = new ArrayList<>();
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override public void drawRect(float left, float top, float right, float bottom, Paint p) { tops.add(top); }
		});
		assertEquals(2, tops.size()); // the night's light and deep parts
		for (float top : tops) assertTrue("bar top " + top, top >= 0 && top < chart.getHeight());
	}

	/** The report's totals for segments chosen here: equal neighbours merge, each awake run is one waking. */
	@Test
	public void reportTotalsOfChosenSegments() throws Exception {
		iYyeeSleepLogHelper logs = new iYyeeSleepLogHelper(app());
		String y = day(-1), t = day(0);
		row(logs, day(-2), day(-2) + " 23:00:00", y + " 07:00:00", 2); // the night before: not shown
		row(logs, y, y + " 23:00:00", y + " 23:29:00", 0);
		row(logs, y, y + " 23:30:00", t + " 00:59:00", 1);
		row(logs, y, t + " 01:00:00", t + " 02:59:00", 1);
		row(logs, y, t + " 03:00:00", t + " 04:29:00", 2);
		row(logs, y, t + " 04:30:00", t + " 04:44:00", 0);
		row(logs, y, t + " 04:45:00", t + " 06:59:00", 1);
		assertReport(report(), "23:00-06:59", "7小时55分", "1小时29分", "5小时43分", "2次");
		assertEquals(8.0, TimeUtil.getDuration("201504302200", "201505010600"), 0); // a night across a month end
	}

	/** The report's charts drawn before the screen gives them a night do not fail. */
	@Test
	public void chartsDrawBeforeTheirNight() {
		View page = LayoutInflater.from(app()).inflate(R.layout.fragment_page3, null);
		LineChar4 line4 = page.findViewById(R.id.linechar4);
		line4.setList(new ArrayList<Map<String, Object>>()); // the empty list the chart starts with
		Canvas c = new Canvas(Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888));
		line4.draw(c);
		page.findViewById(R.id.linechar3).draw(c);
	}

	/** One record of a night: found by its date and by its id, with its own date; updated and deleted by its id. */
	@Test
	public void recordIsFoundUpdatedAndDeletedById() throws Exception {
		iYyeeSleepLogHelper logs = new iYyeeSleepLogHelper(app());
		String y = day(-1);
		row(logs, y, y + " 23:00:00", day(0) + " 06:00:00", 2);
		SleepLog l = logs.SelectSleepByLogDate(y);
		assertEquals(y + " " + y + " 23:00:00", l.Date + " " + l.StartTime);
		assertEquals(y, logs.SelectSleepLogById(l.ID).Date);
		l.SleepType = 1;
		logs.UpdateSleepByLogId(l.ID, l);
		assertEquals(1, logs.SelectSleepLogDate(y).size());
		assertEquals(1, logs.SelectSleepByLogDate(y).SleepType);
		assertTrue(logs.DeleteSleepByLogId(logs.SelectSleepByLogDate(y).ID));
		assertEquals(0, logs.SelectSleepLogDate(y).size());
	}

	// --- a night as a sync stores it from the thermometer: one sample each 10 min, yesterday 20:00 to today 09:00:
	// awake (3000) to 22:20, light (500) to 23:50, deep (50) to 02:50, light to 06:50, then awake
	static void samples() throws Exception {
		iYyeeSleepTempLogHelper h = new iYyeeSleepTempLogHelper(app());
		for (int m = 20 * 60; m <= 33 * 60; m += 10) {
			double v = m < 22 * 60 + 30 ? 3000 : m < 24 * 60 ? 500 : m < 27 * 60 ? 50 : m < 31 * 60 ? 500 : 3000;
			String at = String.format("%s %02d:%02d:00", day(m < 24 * 60 ? -1 : 0), m / 60 % 24, m % 60);
			h.InsertRow("3", "120", "80", "40", "36.5", "", String.valueOf(v), at, "");
		}
	}

	static void sync() throws Exception {
		new iYyeeSleepTempLogHelper(app()).ProcessData();
	}

	static void row(iYyeeSleepLogHelper logs, String date, String start, String end, int type) {
		SleepLog l = new SleepLog();
		l.Date = date;
		l.StartTime = start;
		l.EndTime = end;
		l.SleepType = type;
		logs.InsertSleepLog(l);
	}

	/** The launcher, then the main screen's sleep button. */
	static Activity report() throws Exception {
		app().getSharedPreferences("syvolin", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
		Activity main = Start.launch();
		main.findViewById(R.id.shuimian_img).performClick();
		return Start.open(shadowOf(main).getNextStartedActivity());
	}

	static void assertReport(Activity r, String fromTo, String total, String deep, String light, String wakens) {
		assertEquals(fromTo + " 睡眠时长：" + total + " " + deep + " " + light + " " + wakens,
				text(r, R.id.sleep_time_tv) + " " + text(r, R.id.sleep_duration_tv) + " " + text(r, R.id.deep_details_tv)
						+ " " + text(r, R.id.shallow_details_tv) + " " + text(r, R.id.waken_times_tv));
	}

	static View editor(Activity r) {
		r.findViewById(R.id.sleep_edit_tv).performClick();
		idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Drags a picker's hour wheel by rows, lets go, and lets the screen draw until the wheel settles. */
	static void pick(View pop, int picker, int rows) {
		View wheel = pop.findViewById(picker).findViewById(R.id.hour);
		int unit = wheel.getHeight() / 3, y = 2000;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y - rows * unit, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 10, y - rows * unit, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 10, y - rows * unit, 0));
		Canvas c = new Canvas(Bitmap.createBitmap(pop.getWidth(), pop.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			pop.draw(c);
		}
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The history's title for the night of day d (yyyy-MM-dd). */
	static String title(String d) {
		return Integer.parseInt(d.substring(5, 7)) + "月" + Integer.parseInt(d.substring(8)) + "日睡眠记录";
	}

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
