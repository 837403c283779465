/*
 * Walks the first-run path under Robolectric. guide() launches with nothing saved, steps through
 * the three-page help pager and taps start, which yields QuickSettings1 tagged "AppHelp". pick()
 * and pickStart() fill rows through the shared list panel and the date dialog, and prefs() reads
 * the "syvolin" preferences the screens write. The tests check that cycle and body values are
 * saved under fixed keys and come back when a screen reopens, and that Next with a blank field
 * stays. They also check that the chosen cycle length drives the main screen's countdown and,
 * after a change in the settings, the calendar's ovulation mark.
 */
package com.syvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syvolin.Start.idle;
import static com.syvolin.Start.text;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvolin.activity.AppHelpActivity;
import com.syvolin.activity.LoginRegisterActivity;
import com.syvolin.activity.QuickSettings1;
import com.syvolin.activity.QuickSettings2;
import com.syvolin.activity.R;
import com.syvolin.activity.SyvoLin;
import com.syvolin.activity.VerticalScrollLayoutActivity;

import com.torberio.purelunarcalendar.module.LunarCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** First run: the guide, cycle settings (QuickSettings1), body profile (QuickSettings2), and the cycle length they save. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	/**
	 * This is the same preferences file the app writes, so the tests can seed it before a screen
	 * opens and read it back afterwards.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("syvolin", Context.MODE_PRIVATE);
	}

	/** Opens the list behind a row, taps the entry reading {@code row} and confirms. */
	static void pick(Activity a, int rowLayout, String row) {
		a.findViewById(rowLayout).performClick();
		// Idling first lets the panel opened by the tap be shown before its list is read.
		idle();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Rows are built from the adapter, not taken from the list's children, so entries past the
		// visible ones (such as "35天") can still be found.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (((TextView) v.findViewById(R.id.name_txt)).getText().toString().equals(row)) {
				v.performClick();
				// The first matching row is tapped and confirmed at once; if no row matches, the
				// test fails below.
				a.findViewById(R.id.repeat_confirm).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + row);
	}

	/** Picks the last period's start in the date dialog, {@code daysAgo} days before today. */
	static void pickStart(Activity a, int daysAgo) {
		a.findViewById(R.id.last_yj_layout).performClick();
		idle();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based and updateDate takes them the same way, so the date passes
		// straight through. For example, daysAgo 10 gives the date ten days before today.
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** From the launcher through the guide to its start button; returns the cycle settings it opens. */
	static Activity guide() throws Exception {
		Activity help = Start.launch();
		assertEquals(AppHelpActivity.class, help.getClass());
		ViewPager pager = (ViewPager) help.findViewById(R.id.queue_viewpager);
		// The pager must have exactly three pages; the loop moves to the second and third in turn,
		// idling after each change, before start is tapped.
		assertEquals(3, pager.getAdapter().getCount());
		for (int i = 1; i < 3; i++) {
			pager.setCurrentItem(i);
			idle();
		}
		help.findViewById(R.id.start_btn).performClick();
		assertTrue(help.isFinishing());
		Intent next = shadowOf(help).getNextStartedActivity();
		assertEquals(QuickSettings1.class.getName(), next.getComponent().getClassName());
		assertEquals("AppHelp", next.getStringExtra("settag"));
		return Start.open(next);
	}

	@Test
	public void guideOpensCycleSettings() throws Exception {
		Activity qs1 = guide();
		// With nothing saved yet, the start-date field is empty.
		assertEquals("", text(qs1, R.id.layout1_input));
	}

	@Test
	public void cycleSettingsAreSavedAndShownAgain() throws Exception {
		Activity qs1 = guide();
		pickStart(qs1, 10);
		pick(qs1, R.id.days_yj_layout, "5天");
		pick(qs1, R.id.period_day_layout, "35天");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -10);
		// The month gets +1 because Calendar counts months from 0, and there is no zero padding,
		// so 5 March 2024 is "2024-3-5", the same form the other tests preset.
		String start = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		assertEquals(start, prefs().getString("wheelMainTime", null));
		assertEquals("5天", prefs().getString("yjDaysData", null));
		assertEquals("35天", prefs().getString("periodDaysData", null));

		qs1.findViewById(R.id.nextBtn).performClick();
		Intent next = shadowOf(qs1).getNextStartedActivity();
		assertEquals(QuickSettings2.class.getName(), next.getComponent().getClassName());
		assertEquals("AppHelp", next.getStringExtra("settag"));
		// the screen opened again shows what was saved
		Activity again = Start.open(new Intent(qs1, QuickSettings1.class));
		assertEquals(start, text(again, R.id.layout1_input));
		assertEquals("5天", text(again, R.id.layout2_input));
		assertEquals("35天", text(again, R.id.layout3_input));
	}

	@Test
	public void bodyProfileIsSavedThenLoginRegisterOpens() throws Exception {
		// Presets the cycle so Next can go on without the dialogs being used.
		prefs().edit().putString("wheelMainTime", "2024-3-5").putString("yjDaysData", "6天")
				.putString("periodDaysData", "28天").commit();
		Activity qs1 = guide();
		qs1.findViewById(R.id.nextBtn).performClick();
		Activity qs2 = Start.open(shadowOf(qs1).getNextStartedActivity());
		pick(qs2, R.id.age_layout, "31岁");
		pick(qs2, R.id.tall_layout, "165cm");
		pick(qs2, R.id.weight_layout, "52kg");
		assertEquals("31岁", text(qs2, R.id.layout1_input));
		assertEquals("31岁", prefs().getString("age", null));
		assertEquals("165cm", prefs().getString("tall", null));
		assertEquals("52kg", prefs().getString("weight", null));

		qs2.findViewById(R.id.finishBtn).performClick();
		assertTrue(qs2.isFinishing());
		assertEquals(LoginRegisterActivity.class.getName(),
				shadowOf(qs2).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chosenCycleLengthIsWhatTheMainScreenCountsWith() throws Exception {
		Activity qs1 = guide();
		pickStart(qs1, 10);
		pick(qs1, R.id.days_yj_layout, "5天");
		pick(qs1, R.id.period_day_layout, "35天");
		// a later start, in a new process: isFirst was cleared by the main screen, statics are back at their defaults
		prefs().edit().putBoolean("isFirst", false).commit();
		// Set to 30, not 35, so the 24 below can only come from the saved 35-day length.
		SyvoLin.bigPeriod = 30;
		Activity main = Start.launch();
		assertEquals(VerticalScrollLayoutActivity.class, main.getClass());
		// day 11 of a 35-day cycle: 24 days to the next period
		assertEquals("24", text(main, R.id.line3_tv4));

		// then, in the same process, the cycle is changed to 28 days in the settings, and the calendar counts with it:
		// the ovulation day (blue line) is 14 days after the start
		main.findViewById(R.id.setting_img).performClick();
		main.findViewById(R.id.rl2).performClick();
		Activity settings = Start.open(shadowOf(main).getNextStartedActivity());
		settings.findViewById(R.id.period_setting_layout).performClick();
		// The pick alone saves 28 days; Next is never tapped.
		pick(Start.open(shadowOf(settings).getNextStartedActivity()), R.id.period_day_layout, "28天");
		main.findViewById(R.id.jiankang_img).performClick();
		Activity calendar = Start.open(shadowOf(main).getNextStartedActivity());
		Calendar day = Calendar.getInstance();
		// The start was 10 days ago and ovulation is 14 days after it, so the ovulation day is 10
		// + 4: four days from today.
		day.add(Calendar.DAY_OF_MONTH, 4);
		List<View> cells = new ArrayList<View>();
		cells(calendar.getWindow().getDecorView(), day, cells);
		// Every cell tagged with that date is collected and each must show the blue line; there
		// must be at least one.
		assertTrue(cells.size() > 0);
		int blue = calendar.getResources().getColor(R.color.line_blue);
		for (View cell : cells) {
			Object line = cell.findViewById(R.id.painuanri_iv).getBackground();
			// A background that is not a ColorDrawable counts as 0, which fails against blue.
			assertEquals(blue, line instanceof ColorDrawable ? ((ColorDrawable) line).getColor() : 0);
		}
	}

	/** The calendar's day cells (tagged with their date) for the given day. */
	static void cells(View v, Calendar day, List<View> out) {
		// Cells are recognised by their LunarCalendar tag and matched on Gregorian year, month and
		// day.
		if (v.getTag() instanceof LunarCalendar) {
			LunarCalendar d = (LunarCalendar) v.getTag();
			if (d.getGregorianDate(Calendar.YEAR) == day.get(Calendar.YEAR) && d.getGregorianDate(Calendar.MONTH) == day.get(Calendar.MONTH)
					&& d.getGregorianDate(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH))
				out.add(v);
		}
		// Recurses depth-first through every descendant, so cells at any depth are found.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cells(((ViewGroup) v).getChildAt(i), day, out);
	}

	@Test
	public void nextWithAnEmptyFieldStays() throws Exception {
		prefs().edit().putString("wheelMainTime", "2024-3-5").putString("yjDaysData", "6天").commit();
		// Opened directly with no cycle length saved, so the third field is blank.
		Activity qs1 = Start.open(new Intent(RuntimeEnvironment.getApplication(), QuickSettings1.class).putExtra("settag", "AppHelp"));
		qs1.findViewById(R.id.nextBtn).performClick();
		assertEquals("请完整填写信息", ShadowToast.getTextOfLatestToast());
		// No next screen is queued, and the screen itself does not finish.
		assertNull(shadowOf(qs1).getNextStartedActivity());
		assertTrue(!qs1.isFinishing());
	}
}
