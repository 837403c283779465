/*
 * Robolectric tests of the main screen, each reaching it through main(): the launcher intent is
 * opened with Start.open, the splash's rl_open is tapped, and the activity that tap starts is
 * opened the same way. Some tests first put records straight into the database through the app's
 * helpers and into the "syvolin" preferences, then read the dashboard's text. Others tap views and
 * read the intent each tap starts, or drive page scrolling, the home page's JavaScript bridge and
 * the back key. The isFirst preference must be committed before the launch in every test, which
 * main() does.
 */
package com.syvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvolin.activity.ArticleActivity;
import com.syvolin.activity.R;
import com.syvolin.activity.VerticalScrollLayoutActivity;
import com.syvolin.bean.SleepLog;
import com.syvolin.dao.iYyeeMenstrualHelper_New;
import com.syvolin.dao.iYyeeSleepLogHelper;
import com.syvolin.dao.iYyeeSleepTempLogHelper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The main screen, reached from the launcher as on a later start (the splash skipped by a tap on it). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * day gives the yyyy-MM-dd dates that the sleep rows and the sleep-temperature row are keyed
	 * by; second gives the full timestamps.
	 */
	private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat second = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Activity main() throws Exception {
		app.getSharedPreferences("syvolin", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
		Activity splash = Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		splash.findViewById(R.id.rl_open).performClick();
		Activity main = Start.open(shadowOf(splash).getNextStartedActivity());
		// Fails the test at once if the splash led anywhere but the paged main screen.
		assertEquals(VerticalScrollLayoutActivity.class, main.getClass());
		return main;
	}

	private static Date daysAgo(int n) {
		// Adding a negative count steps back across month and year ends; the time of day is kept,
		// so daysAgo(0) is the current moment.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -n);
		return c.getTime();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	/** Taps a view and returns the name of the screen it starts (null: none); opens that screen when asked. */
	private static String opens(Activity a, int id, boolean open) throws Exception {
		a.findViewById(id).performClick();
		// Click handlers may post their work, so the looper is idled before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next == null) return null;
		// For a class inside the app's package the short class name begins with a dot, which
		// substring(1) drops to leave the simple name.
		return open ? Start.open(next).getClass().getSimpleName() : next.getComponent().getShortClassName().substring(1);
	}

	private void sleep(String start, String end, int type) {
		SleepLog s = new SleepLog();
		// All rows are dated yesterday, the date the night began, even for spans that start after
		// midnight.
		s.Date = day.format(daysAgo(1));
		s.StartTime = start;
		s.EndTime = end;
		s.SleepType = type;
		assertTrue(new iYyeeSleepLogHelper(app).InsertSleepLog(s));
	}

	@Test
	public void dashboardShowsWhatWasRecorded() throws Exception {
		iYyeeMenstrualHelper_New periods = new iYyeeMenstrualHelper_New(app);
		periods.InsertMenstrual(daysAgo(40), daysAgo(30));
		periods.InsertMenstrual(daysAgo(10), daysAgo(0)); // the latest period: today is cycle day 11
		String y = day.format(daysAgo(1)), t = day.format(new Date());
		// The three spans join end to start, from 23:00 to 07:00, which gives the 8 h night; only
		// the second span has type 2.
		sleep(y + " 23:00:00", t + " 01:00:00", 1);
		sleep(t + " 01:00:00", t + " 04:30:00", 2); // 3.5 h deep of an 8 h night: 0.44
		sleep(t + " 04:30:00", t + " 07:00:00", 1);
		String now = second.format(new Date());
		app.getSharedPreferences("syvolin", Context.MODE_PRIVATE).edit().putString("temperature", "36.52℃")
				.putString("address", "SYVOLIN-01").putString("DataStartTime", now).commit();
		// Uses the same timestamp as DataStartTime, and today's date.
		new iYyeeSleepTempLogHelper(app).InsertRow("3", "0", "0", "0", "0", "0", "120", now, t);

		Activity main = main();
		assertEquals("36.52℃", text(main, R.id.basic_temperature_show));
		assertEquals("良好", text(main, R.id.sleep_quality_show));
		assertEquals("已同步", text(main, R.id.see_history_tv));
		assertEquals(app.getString(R.string.day_status_2), text(main, R.id.line2_tv2));
		assertEquals(app.getString(R.string.pregnant_status_2), text(main, R.id.line4_tv2));
		assertEquals("19", text(main, R.id.line3_tv4)); // 30-day cycle, day 11

		assertEquals("FragmentPage2", opens(main, R.id.jiankang_img, false));
		assertEquals("FragmentPage3", opens(main, R.id.shuimian_img, false));
		assertEquals("WeightActivity", opens(main, R.id.xianti_img, false));
		assertEquals("TemperatureActivity", opens(main, R.id.shebei_img, false));
		assertEquals("LoginActivity", opens(main, R.id.account_img, false));
		assertEquals(null, opens(main, R.id.fl_sync, false)); // synced minutes ago: no new sync
		assertEquals("您今天已同步过", ShadowToast.getTextOfLatestToast());
		// The menu panel rl2 stays hidden until setting_img is tapped.
		assertFalse(main.findViewById(R.id.rl2).isShown());
		main.findViewById(R.id.setting_img).performClick();
		assertTrue(main.findViewById(R.id.rl2).isShown());
	}

	/** Lets the screen draw its frames for a while, as the display does. */
	private static void frames(Activity a) {
		// Each of the ten rounds draws the decor view, which lets scrolling views compute their
		// next scroll step, then moves the main looper's clock on by 100 ms, one second in all.
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 10; i++) {
			a.getWindow().getDecorView().draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void arrowsSwitchPages() throws Exception {
		Activity main = main();
		View pages = main.findViewById(R.id.ScrollLayoutView);
		// A height of zero would let the next check pass with no scroll at all, so layout must
		// have run first.
		assertTrue(pages.getHeight() > 0);
		main.findViewById(R.id.down_arrow_img).performClick();
		frames(main);
		// One tap on the down arrow scrolls exactly one page height.
		assertEquals(pages.getHeight(), pages.getScrollY());
		main.findViewById(R.id.up_arrow).performClick();
		frames(main);
		assertEquals(0, pages.getScrollY());
	}

	private String asset(String name) throws Exception {
		try (InputStream in = app.getAssets().open(name)) {
			// The \A delimiter makes the whole stream a single token, and try-with-resources
			// closes the stream.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void tipOpensItsArticle() throws Exception {
		new iYyeeMenstrualHelper_New(app).InsertMenstrual(daysAgo(15), daysAgo(5));
		Activity main = main();
		WebView web = (WebView) main.findViewById(R.id.webview);
		// The period began 15 days ago, counted as day 1, so today is day 16.
		assertEquals("file:///android_asset/HomeList.html?day=16&tag=android", shadowOf(web).getLastLoadedUrl());

		// every article the page names is shipped
		Matcher m = Pattern.compile("articles/\\d+\\.html").matcher(asset("HomeList.html"));
		int named = 0;
		// Opening a missing asset throws, so each path the page names must ship and contain a
		// heading.
		for (; m.find(); named++) assertTrue(asset(m.group()).contains("<h3>"));
		assertTrue(named > 0);

		// the page's call for a day-16 tip, as it makes it
		Object page = shadowOf(web).getJavascriptInterface("AndroidPage");
		// getMethod finds only public methods; setAccessible also lets the call through when the
		// bridge object's class is not public.
		java.lang.reflect.Method call = page.getClass().getMethod("adrdMethod", String.class);
		call.setAccessible(true); // as the WebView's bridge reaches it
		call.invoke(page, "articles/5.html");
		// The start of the article screen is posted, so the looper runs before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Activity article = Start.open(shadowOf(main).getNextStartedActivity());
		assertEquals(ArticleActivity.class, article.getClass());
		assertEquals("file:///android_asset/articles/5.html",
				shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void menuItemsOpenTheirScreens() throws Exception {
		Activity main = main();
		main.findViewById(R.id.setting_img).performClick();
		// The menu is opened once, and each row is then tapped on the same main screen, each
		// screen it starts being opened in turn.
		assertEquals("LoginActivity", opens(main, R.id.rl1, true));
		assertEquals("LoginActivity", opens(main, R.id.account_img_2, true));
		assertEquals("FragmentPage4", opens(main, R.id.rl2, true));
		assertEquals("MyDeviceActivity", opens(main, R.id.rl6, true));
		assertEquals("OnLineStoreActivity", opens(main, R.id.rl3, true));
		assertEquals("AppActivity", opens(main, R.id.rl4, true));
		assertEquals("AppBackActivity", opens(main, R.id.rl5, true));
	}

	private static void back(Activity a) {
		// Both the key's down and up events are sent, as a real press would send them.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		Activity main = main();
		back(main);
		assertEquals(app.getString(R.string.again_exit_application), ShadowToast.getTextOfLatestToast());
		// Real time passes here, 2.1 s, just beyond the two-second window.
		Thread.sleep(2100);
		back(main); // too late: asks again
		assertFalse(main.isFinishing());
		// The first two presses each showed the prompt; the third, sent straight after the second,
		// falls inside the window and finishes the screen.
		assertEquals(2, ShadowToast.shownToastCount());
		back(main);
		assertTrue(main.isFinishing());
		// The exit also kills the app's own process, which ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
