/*
 * Drives the settings screen (FragmentPage4) under Robolectric. settings() reaches it as a
 * returning user would, and each test opens the intent it returns, sometimes more than once, so
 * every new instance rereads the "syvolin" shared preferences. The tests check that the unit
 * toggle and the accuracy pick are saved there and shown again, that the period settings run
 * through QuickSettings1 and QuickSettings2 and come back here, and that the account row follows
 * login and logout against a local AccountServer. The preference helpers and pick() come from
 * SetupTest.
 */
package com.syvolin;

import static com.syvolin.Start.idle;
import static com.syvolin.SetupTest.pick;
import static com.syvolin.SetupTest.prefs;
import static com.syvolin.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.syvolin.activity.AccountInfoActivity;
import com.syvolin.activity.FragmentPage4;
import com.syvolin.activity.LoginActivity;
import com.syvolin.activity.QuickSettings1;
import com.syvolin.activity.QuickSettings2;
import com.syvolin.activity.R;
import com.syvolin.activity.VerticalScrollLayoutActivity;
import com.syvolin.stubs.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The settings screen (FragmentPage4), reached from the main screen's sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** A later start: the launcher opens the main screen; its menu's settings row (rl2) opens the settings. */
	static Intent settings() throws Exception {
		// In SetupTest, launching without this flag lands on the guide instead of the main screen.
		prefs().edit().putBoolean("isFirst", false).commit();
		Activity main = Start.launch();
		main.findViewById(R.id.setting_img).performClick();
		main.findViewById(R.id.rl2).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, and it is returned
		// unstarted so callers can open it themselves, as often as they need.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FragmentPage4.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void unitToggleIsSavedAndRestored() throws Exception {
		Intent intent = settings();
		Activity s = Start.open(intent);
		ToggleButton unit = (ToggleButton) s.findViewById(R.id.temperature_toggle);
		assertEquals("℃", unit.getText().toString());
		unit.performClick();
		assertEquals("℉", unit.getText().toString());
		// The default of 0 means this passes only if 1 (℉) was actually written, not if the key is
		// missing.
		assertEquals(1, prefs().getInt("temperatureUnit", 0));
		// opened again, the screen shows ℉, and one tap goes back to ℃
		Activity again = Start.open(intent);
		unit = (ToggleButton) again.findViewById(R.id.temperature_toggle);
		assertEquals("℉", unit.getText().toString());
		// The background is checked as well as the text, so the restored state also shows the ℉
		// drawable.
		assertEquals(R.drawable.f, shadowOf(unit.getBackground()).getCreatedFromResId());
		unit.performClick();
		// Here the default is 1, so only a written 0 (℃) passes.
		assertEquals(0, prefs().getInt("temperatureUnit", 1));
	}

	@Test
	public void accuracyIsPickedSavedAndShownAgain() throws Exception {
		Intent intent = settings();
		Activity s = Start.open(intent);
		pick(s, R.id.jingdu_layout, "0.1");
		assertEquals("0.1", text(s, R.id.jingdu_tv));
		assertEquals("0.1", prefs().getString("jingDuData", null));
		// A new instance built from the same intent reads the saved "0.1" back into the row.
		assertEquals("0.1", text(Start.open(intent), R.id.jingdu_tv));
	}

	@Test
	public void periodSettingsGoThroughBothStepsBackToSettings() throws Exception {
		// Without a saved cycle length, QuickSettings1's Next only shows a toast and stays (see
		// SetupTest.nextWithAnEmptyFieldStays), so all six values are preset; the cycle length and
		// weight then show up in each step's third field.
		prefs().edit().putString("wheelMainTime", "2024-3-5").putString("yjDaysData", "6天").putString("periodDaysData", "28天")
				.putString("age", "30岁").putString("tall", "160cm").putString("weight", "50kg").commit();
		Activity s = Start.open(settings());
		s.findViewById(R.id.period_setting_layout).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(QuickSettings1.class.getName(), next.getComponent().getClassName());
		// From the guide this tag is "AppHelp" and finish goes on to LoginRegisterActivity; tagged
		// "FragmentPage4", finish comes back here instead.
		assertEquals("FragmentPage4", next.getStringExtra("settag"));
		Activity qs1 = Start.open(next);
		assertEquals("28天", text(qs1, R.id.layout3_input));
		qs1.findViewById(R.id.nextBtn).performClick();
		next = shadowOf(qs1).getNextStartedActivity();
		assertEquals(QuickSettings2.class.getName(), next.getComponent().getClassName());
		Activity qs2 = Start.open(next);
		assertEquals("50kg", text(qs2, R.id.layout3_input));
		qs2.findViewById(R.id.finishBtn).performClick();
		assertEquals(FragmentPage4.class.getName(), shadowOf(qs2).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountRowFollowsLoginAndLogout() throws Exception {
		VerticalScrollLayoutActivity.isLogin = false; // a new process starts logged out
		// The port must match the base URL below, and the finally block stops the server even when
		// an assertion fails.
		AccountServer server = AccountServer.start(18089);
		try {
			String base = "http://127.0.0.1:18089/api/user/";
			post(base + "SeedVerifyCodeForMobile", "mobile=13800000042");
			// Registration uses the verification code the server recorded for this mobile after
			// the request above.
			post(base + "RegisterForMobile", "mobile=13800000042&password=pw4242&nick=android&code=" + server.lastCode("13800000042"));

			// A controller is kept instead of Start.open so the same instance can later be paused
			// and resumed, and its account row read again.
			ActivityController<FragmentPage4> c = Robolectric.buildActivity(FragmentPage4.class, settings()).setup();
			FragmentPage4 s = c.get();
			assertEquals("点击登录", text(s, R.id.account_tv));
			s.findViewById(R.id.login_layout).performClick();
			Intent next = shadowOf(s).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			Activity login = Start.open(next);
			((EditText) login.findViewById(R.id.account_et)).setText("13800000042");
			((EditText) login.findViewById(R.id.password_et)).setText("pw4242");
			login.findViewById(R.id.login_btn).performClick();
			// Login finishes only after the server answers. The loop sleeps, runs queued
			// main-looper work, and stops once the screen finishes or 10 s pass; a timeout fails
			// at the assertion below.
			for (long end = System.currentTimeMillis() + 10000; !login.isFinishing() && System.currentTimeMillis() < end; ) {
				Thread.sleep(20);
				idle();
			}
			assertTrue(login.isFinishing());

			c.pause().resume(); // back on the settings screen
			// After resume the row shows the logged-in mobile, and the same row now leads to
			// account info instead of login.
			assertEquals("13800000042", text(s, R.id.account_tv));
			s.findViewById(R.id.login_layout).performClick();
			next = shadowOf(s).getNextStartedActivity();
			assertEquals(AccountInfoActivity.class.getName(), next.getComponent().getClassName());
			Activity info = Start.open(next);
			info.findViewById(R.id.logout_ll).performClick();

			c.pause().resume();
			// After logout and another resume, the prompt is back and the row leads to login
			// again.
			assertEquals("点击登录", text(s, R.id.account_tv));
			s.findViewById(R.id.login_layout).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	/**
	 * setDoOutput turns the request into a POST; the form body is sent as UTF-8, and any answer
	 * but 200 fails the test.
	 */
	private static void post(String url, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, http.getResponseCode());
		http.disconnect();
	}
}
