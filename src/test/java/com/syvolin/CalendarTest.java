package com.syvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syvolin.Start.idle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.activity.FragmentPage2;
import com.syvolin.activity.R;
import com.syvolin.activity.SyvoLin;
import com.syvolin.activity.VerticalScrollLayoutActivity;
import com.syvolin.bean.BodyLog;
import com.syvolin.dao.SQLHandle;
import com.syvolin.dao.iYyeeBodyLogHelper;
import com.torberio.purelunarcalendar.module.LunarCalendar;
import com.torberio.purelunarcalendar.ui.others.CalendarTableCellProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** The record calendar (FragmentPage2), opened from the main screen, on days counted from today. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
	private FragmentPage2 cal;

	@Before
	public void freshProcess() {
		// a new process: the app's caches start empty (the database and preferences are new per test)
		SyvoLin.todayView = null;
		SyvoLin.lastMenstrualDate = "";
		SyvoLin.bodyList = new ArrayList<>();
		SyvoLin.menstrualList = new ArrayList<>();
		SyvoLin.lastWeight = 0;
		app.getSharedPreferences("syvolin", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
	}

	/** Launcher, skip the splash, main screen, jiankang_img; then the user taps today's cell. */
	private Activity openCalendar() throws Exception {
		Activity splash = Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		splash.findViewById(R.id.rl_open).performClick();
		Activity main = Start.open(shadowOf(splash).getNextStartedActivity());
		main.findViewById(R.id.jiankang_img).performClick();
		cal = (FragmentPage2) Start.open(shadowOf(main).getNextStartedActivity());
		tap(day(0));
		return main;
	}

	private static Date day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return c.getTime();
	}

	/** The cell of a day as the user sees it, swiping to its month when it is not on screen. */
	private View cell(Date d) {
		View v = find(cal.findViewById(R.id.pager), ymd.format(d));
		if (v == null) {
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			((ViewPager) cal.findViewById(R.id.pager)).setCurrentItem(
					(c.get(Calendar.YEAR) - LunarCalendar.getMinYear()) * 12 + c.get(Calendar.MONTH), false);
			idle();
			v = find(cal.findViewById(R.id.pager), ymd.format(d));
		}
		return v;
	}

	private View find(View v, String date) {
		if (v.getTag() instanceof LunarCalendar
				&& ymd.format(new Date(((LunarCalendar) v.getTag()).getTimeInMillis())).equals(date)
				&& v.getGlobalVisibleRect(new Rect())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), date);
				if (f != null) return f;
			}
		return null;
	}

	private void tap(Date d) {
		touch(cell(d), 5);
	}

	private static void touch(View v, int x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
		idle();
	}

	private void click(int id) {
		cal.findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) cal.findViewById(id)).getText().toString();
	}

	/** The drawable of a panel icon (the cells use the same ids, so look inside its row). */
	private int icon(int ll, int iv) {
		return shadowOf(((ImageView) cal.findViewById(ll).findViewById(iv)).getDrawable()).getCreatedFromResId();
	}

	private BodyLog row(Date d) {
		return new iYyeeBodyLogHelper(app).SelectBodyByLogDate(ymd.format(d));
	}

	private int rows(Date d) {
		Cursor c = new SQLHandle(app).findQuery("select count(*) from BODYLOG where Date='" + ymd.format(d) + "'");
		c.moveToFirst();
		return c.getInt(0);
	}

	/** The phase line of a day's cell: its colour, or 0 when the line is hidden or bare. */
	private int line(Date d) {
		View line = cell(d).findViewById(R.id.painuanri_iv);
		return line.getVisibility() == View.VISIBLE && line.getBackground() instanceof ColorDrawable
				? ((ColorDrawable) line.getBackground()).getColor() : 0;
	}

	private int color(int id) {
		return app.getResources().getColor(id);
	}

	/** Pages swipe one month at a time, carry lunar dates, mark today; goTodayBtn and the arrow. */
	@Test
	public void monthPages() throws Exception {
		openCalendar();
		Calendar now = Calendar.getInstance();
		assertEquals(String.format("%d年%02d月", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1),
				text(R.id.txtTitleGregorian));
		View today = cell(day(0));
		assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)),
				((TextView) today.findViewById(R.id.txtCellGregorian)).getText().toString());
		assertEquals(R.drawable.shape_calendar_cell_today, shadowOf(today.getBackground()).getCreatedFromResId());

		ViewPager pager = (ViewPager) cal.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		idle();
		now.add(Calendar.MONTH, 1);
		assertEquals(String.format("%d年%02d月", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1),
				text(R.id.txtTitleGregorian));

		// 2026-02-17 is the first day of the first lunar month
		LunarCalendar newYear = (LunarCalendar) cell(ymd.parse("2026-02-17")).getTag();
		assertEquals(1, newYear.getLunarMonth());
		assertEquals(1, newYear.getLunarDay());

		// a day two months ahead hides the records and offers the way back to today
		tap(day(62));
		assertEquals(View.GONE, cal.findViewById(R.id.ll_add_iv).getVisibility());
		View back = ((ViewGroup) cal.findViewById(R.id.ll_six_states)).getChildAt(
				((ViewGroup) cal.findViewById(R.id.ll_six_states)).getChildCount() - 1);
		back.performClick();
		idle();
		assertEquals(View.VISIBLE, cal.findViewById(R.id.ll_add_iv).getVisibility());
		assertEquals("选择日期：" + SyvoLin.todayStr, text(R.id.textView1));
		click(R.id.ll_aiai);
		assertEquals(0, row(day(0)).Sex);
		assertNull(row(day(62)));

		click(R.id.rili_imgPreviousMonth);
		assertTrue(cal.isFinishing());
		assertEquals(VerticalScrollLayoutActivity.class.getName(),
				shadowOf(cal).getNextStartedActivity().getComponent().getClassName());
	}

	/** Period came / went on chosen days: MENSTRUAL, BODYLOG, the cells and the main screen. */
	@Test
	public void periods() throws Exception {
		// the cycle settings as QuickSettings1 saves them and the app loads them: 28 days, 5 days
		app.getSharedPreferences("syvolin", Context.MODE_PRIVATE).edit().putString("periodDaysData", "28天")
				.putString("yjDaysData", "5天").commit();
		SyvoLin.bigPeriod = 28;
		SyvoLin.smallPeriod = 5;
		openCalendar();
		Date start = day(-20), end = day(-16);
		tap(start);
		click(R.id.ll_yimalaile);
		tap(end);
		click(R.id.ll_yimazoule);

		Cursor m = new SQLHandle(app).findQuery("select StartDate, EndDate from MENSTRUAL");
		assertEquals(1, m.getCount());
		m.moveToFirst();
		assertEquals(ymd.format(start), m.getString(0));
		assertEquals(ymd.format(end), m.getString(1));
		assertEquals(0, row(start).Period);
		assertEquals(0, row(end).PeriodGone);

		tap(start);
		assertEquals(R.drawable.rl_yimalaile_press, icon(R.id.ll_yimalaile, R.id.yimalaile_iv));
		assertEquals(color(R.color.line_red), line(start));
		assertEquals(color(R.color.line_red), line(end));
		assertEquals(0, line(day(-15)));
		assertEquals(color(R.color.line_sky), line(day(-11)));
		assertEquals(color(R.color.line_blue), line(day(-6)));
		assertEquals(color(R.color.line_pink), line(day(4)));

		click(R.id.rili_imgPreviousMonth);
		Activity main = Start.open(shadowOf(cal).getNextStartedActivity());
		assertEquals("7", ((TextView) main.findViewById(R.id.line3_tv4)).getText().toString());
	}

	/** A period marked on a day of an earlier month: that month stays on screen with the day chosen. */
	@Test
	public void periodInEarlierMonth() throws Exception {
		openCalendar();
		Date d = day(-40);
		tap(d);
		click(R.id.ll_yimalaile);
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(d), text(R.id.txtTitleGregorian));
		assertTrue(cell(d).isFocused());
	}

	/** Where summer time ends in October, the October page still shows each day once, in its weekday; a cycle's day count
	 * across the change in March is whole. */
	@Test
	public void summerTimeChanges() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		ymd.setTimeZone(TimeZone.getDefault());
		try {
			openCalendar();
			ViewGroup week = (ViewGroup) cell(ymd.parse("2025-10-27")).getParent();
			StringBuilder days = new StringBuilder();
			for (int i = 0; i < week.getChildCount(); i++)
				days.append(((TextView) week.getChildAt(i).findViewById(R.id.txtCellGregorian)).getText()).append(' ');
			assertEquals("26 27 28 29 30 31 1 ", days.toString());
			assertEquals(18, new CalendarTableCellProvider(app.getResources(), 0, app).daysBetween(ymd.parse("2025-03-20"), ymd.parse("2025-04-07")));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** The prediction rule for a 32-day cycle and 6-day periods, from the settings alone. */
	@Test
	public void predictionRule() throws Exception {
		Date last = day(-40);
		app.getSharedPreferences("syvolin", Context.MODE_PRIVATE).edit()
				.putString("wheelMainTime", new SimpleDateFormat("yyyy-M-d").format(last))
				.putString("periodDaysData", "32天").putString("yjDaysData", "6天").commit();
		SyvoLin.bigPeriod = 32;
		SyvoLin.smallPeriod = 6;
		openCalendar();
		int none = 0, sky = color(R.color.line_sky), blue = color(R.color.line_blue), pink = color(R.color.line_pink);
		// days after the last start: ovulation on day 18 (cycle - 14), fertile days 13..22,
		// predicted period once more than 26 (cycle - period) days have passed; then the next cycle
		int[] after = { -1, 0, 12, 13, 17, 18, 19, 22, 23, 26, 27, 31, 32, 45, 50, 59 };
		int[] shown = { none, none, none, sky, sky, blue, sky, sky, none, none, pink, pink, none, sky, blue, pink };
		for (int i = 0; i < after.length; i++)
			assertEquals("day " + after[i], shown[i], line(day(-40 + after[i])));
	}

	/** The five symptom icons toggle the day's flags, the panel icons and the cell icons. */
	@Test
	public void symptoms() throws Exception {
		openCalendar();
		int[] ll = { R.id.ll_aiai, R.id.ll_fenmiwu, R.id.ll_painuan, R.id.ll_chuxue, R.id.ll_fuyao };
		for (int id : ll) click(id);
		BodyLog b = row(day(0));
		assertEquals("0 0 0 0 0", b.Sex + " " + b.Secretions + " " + b.Pain + " " + b.Blood + " " + b.Drug);
		assertEquals(R.drawable.rl_fuyao_press, icon(R.id.ll_fuyao, R.id.fuyao_iv));
		View today = cell(day(0));
		assertEquals(View.VISIBLE, today.findViewById(R.id.aiai_iv).getVisibility());
		// five marks: the bleeding slot turns into "more" and the medication icon gives way
		assertEquals(R.drawable.rl_more_icon,
				shadowOf(today.findViewById(R.id.chuxue_iv).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, today.findViewById(R.id.fuyao_iv).getVisibility());

		click(R.id.ll_aiai);
		assertEquals(1, row(day(0)).Sex);
		assertEquals(R.drawable.rl_aiai_normal, icon(R.id.ll_aiai, R.id.aiai_iv));
		assertEquals(View.GONE, today.findViewById(R.id.aiai_iv).getVisibility());
		assertEquals(View.VISIBLE, today.findViewById(R.id.fuyao_iv).getVisibility());

		// back to the main screen and in again: the cell shows the day's marks
		click(R.id.rili_imgPreviousMonth);
		Activity main = Start.open(shadowOf(cal).getNextStartedActivity());
		main.findViewById(R.id.jiankang_img).performClick();
		cal = (FragmentPage2) Start.open(shadowOf(main).getNextStartedActivity());
		today = cell(day(0));
		assertEquals(View.GONE, today.findViewById(R.id.aiai_iv).getVisibility());
		assertEquals(View.VISIBLE, today.findViewById(R.id.fenmiwu_iv).getVisibility());
		assertEquals(View.VISIBLE, today.findViewById(R.id.fuyao_iv).getVisibility());
	}

	/** The rulers set the day's temperature and weight, and both stay in the day's one row. */
	@Test
	public void temperatureAndWeight() throws Exception {
		openCalendar();
		click(R.id.ll_fenmiwu);
		click(R.id.ll_centigrade);
		ruler(R.id.hsv_scaleplate, 432); // 33.9 + 432 / 160 dp
		assertEquals("36.6℃", text(R.id.centigrade_tv));
		click(R.id.ll_weight);
		ruler(R.id.hsv_weightscaleplate, 260); // 20 + 20 * 260 / 160 dp
		assertEquals("52.5kg", text(R.id.weight_tv));

		assertEquals(1, rows(day(0)));
		BodyLog b = row(day(0));
		assertEquals(36.6f, b.Temperature, 0.001f);
		assertEquals(52.5f, b.Weight, 0.001f);
		assertEquals(0, b.Secretions);

		tap(day(1));
		tap(day(0));
		assertEquals("36.6℃", text(R.id.centigrade_tv));
		assertEquals("52.5kg", text(R.id.weight_tv));
		assertEquals(R.drawable.rl_fenmiwu_press, icon(R.id.ll_fenmiwu, R.id.fenmiwu_iv));
	}

	/** Drags the open ruler popup to a scroll position and confirms it. */
	private void ruler(int scroller, int x) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		HorizontalScrollView hsv = (HorizontalScrollView) popup.findViewById(scroller);
		long t = SystemClock.uptimeMillis();
		hsv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		hsv.scrollTo(x, 0);
		hsv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		popup.findViewById(scroller == R.id.hsv_scaleplate ? R.id.centi_sure : R.id.weight_sure).performClick();
		idle();
	}

	/** The day's note is saved beside the day's marks, shown for that day only, and deleted. */
	@Test
	public void note() throws Exception {
		openCalendar();
		tap(day(-1));
		click(R.id.ll_aiai);
		tap(day(0));
		click(R.id.ll_aiai);
		click(R.id.ll_add_iv);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_add)).setText("头痛");
		popup.findViewById(R.id.add_sure).performClick();
		idle();
		assertEquals("头痛", text(R.id.add_tv));
		assertEquals(1, rows(day(0)));
		assertEquals("头痛", row(day(0)).Bak);

		tap(day(-1));
		assertEquals("备注当日特殊情况", text(R.id.add_tv));
		tap(day(0));
		assertEquals("头痛", text(R.id.add_tv));
		assertEquals(R.drawable.rl_aiai_press, icon(R.id.ll_aiai, R.id.aiai_iv));

		click(R.id.ll_add_iv);
		popup = shadowOf(app).getLatestPopupWindow().getContentView();
		EditText et = (EditText) popup.findViewById(R.id.et_add);
		assertEquals("头痛", et.getText().toString());
		et.setText("");
		popup.findViewById(R.id.add_sure).performClick();
		idle();
		assertEquals("备注当日特殊情况", text(R.id.add_tv));
		assertNull(row(day(0)));
		assertNotNull(row(day(-1)));
		assertFalse(cal.isFinishing());
	}
}
