package com.syvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvolin.activity.AppHelpActivity;
import com.syvolin.activity.VerticalScrollLayoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric from the manifest's launcher and prints each screen it reaches.
 * {@code mvn -q test -Dtest=Start#firstStart} is a first start; {@code -Dtest=Start#laterStart} a start after the
 * main screen has once opened (it keeps isFirst=false in the preferences, as the main screen writes it).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void firstStart() throws Exception {
		assertEquals(AppHelpActivity.class, launch().getClass());
	}

	@Test
	public void laterStart() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("syvolin", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirst", false).commit();
		Activity main = launch();
		assertEquals(VerticalScrollLayoutActivity.class, main.getClass());
		assertNotNull(main.findViewById(com.syvolin.activity.R.id.jiankang_img));
	}

	/** Starts the launcher activity, waits out its 3 s splash and opens the screen it starts. */
	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = open(intent);
		Thread.sleep(3500);
		idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull("the splash opened no screen", next);
		return open(next);
	}

	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		StringBuilder text = new StringBuilder();
		texts(a.getWindow().getDecorView(), text);
		System.out.println("screen: " + cls.getSimpleName() + text);
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}
}
