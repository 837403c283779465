package com.syvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.syvolin.activity.R;
import com.syvolin.activity.SyvoLin;
import com.syvolin.activity.TemperatureActivity;
import com.syvolin.activity.WeightActivity;
import com.syvolin.bean.BodyLog;
import com.syvolin.dao.iYyeeBodyLogHelper;
import com.syvolin.dao.iYyeeMenstrualHelper_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The weight and temperature charts (main screen: xianti_img, shebei_img): values recorded through the
 * calendar's helper reach the chart page's InitReport, one per day of the cycle, oldest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void weightChartGetsRecordedWeights() throws Exception {
		iYyeeMenstrualHelper_New calendar = new iYyeeMenstrualHelper_New(RuntimeEnvironment.getApplication());
		Date now = new Date();
		calendar.setWeightByDate(new Date(now.getTime() - 3 * DAY), "52.5");
		calendar.setWeightByDate(new Date(now.getTime() - DAY), "53.0");
		calendar.setWeightByDate(now, "52.8");
		String js = chartCall(R.id.xianti_img, WeightActivity.class, R.id.webview_w, "WeightStatistics.html");
		assertEquals(expectedCall(now, "52.5", null, "53.0", "52.8"), js);
	}

	@Test
	public void temperatureChartGetsRecordedTemperatures() throws Exception {
		iYyeeMenstrualHelper_New calendar = new iYyeeMenstrualHelper_New(RuntimeEnvironment.getApplication());
		Date now = new Date();
		calendar.setTemperatureByDate(new Date(now.getTime() - 3 * DAY), "36.4");
		calendar.setTemperatureByDate(new Date(now.getTime() - 2 * DAY), "36.45");
		calendar.setTemperatureByDate(now, "36.8");
		String js = chartCall(R.id.shebei_img, TemperatureActivity.class, R.id.webview_t, "TemperatureStatistics.html");
		assertEquals(expectedCall(now, "36.4", "36.45", null, "36.8"), js);
	}

	/** The list of all body logs carries the recorded weight. */
	@Test
	public void bodyLogListCarriesTheWeight() throws Exception {
		new iYyeeMenstrualHelper_New(RuntimeEnvironment.getApplication()).setWeightByDate(new Date(), "52.8");
		List<BodyLog> all = new iYyeeBodyLogHelper(RuntimeEnvironment.getApplication()).SelectBodyLogAll();
		assertEquals(52.8f, all.get(0).Weight, 0.001f);
	}

	/** Taps the main screen's button, checks the page the chart screen loads and returns the call it makes once the page is loaded. */
	private static String chartCall(int button, Class<?> screen, int webview, String page) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("syvolin", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
		Activity main = Start.launch();
		main.findViewById(button).performClick();
		Activity chart = Start.open(shadowOf(main).getNextStartedActivity());
		assertEquals(screen, chart.getClass());
		WebView web = (WebView) chart.findViewById(webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("file:///android_asset/" + page, shadow.getLastLoadedUrl());
		assertTrue(new String(chart.getAssets().open(page).readAllBytes(), "UTF-8").contains("function InitReport(start, days, values)"));
		shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
		return shadow.getLastLoadedUrl();
	}

	/** The call for a cycle whose last four days (today last) hold the given values; null is a day with no record. */
	private static String expectedCall(Date now, String... lastDays) {
		int days = SyvoLin.bigPeriod;
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < days; i++) {
			int fromEnd = days - 1 - i;
			String v = fromEnd < lastDays.length ? lastDays[lastDays.length - 1 - fromEnd] : null;
			values.add(v == null ? "0.0" : v);
		}
		String start = new SimpleDateFormat("yyyy/MM/dd").format(new Date(now.getTime() - (days - 1) * DAY));
		return "javascript:InitReport('" + start + "', " + days + ", '" + String.join(", ", values) + "');";
	}
}
