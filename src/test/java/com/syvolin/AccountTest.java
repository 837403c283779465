package com.syvolin;

import static org.junit.Assert.*;
import static com.syvolin.Start.idle;
import static com.syvolin.Start.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.syvolin.activity.FragmentPage4;
import com.syvolin.activity.MainActivity;
import com.syvolin.activity.R;
import com.syvolin.activity.VerticalScrollLayoutActivity;
import com.syvolin.stubs.AccountServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs, each from the launcher as a user taps, against the account stand-in (AccountServer) on
 * 127.0.0.1:18089, where the pom points syvolin.api.base for tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	AccountServer server;
	SharedPreferences sp;
	Application app;

	@Before
	public void setUp() throws Exception {
		server = AccountServer.start(18089);
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("syvolin", Context.MODE_PRIVATE);
		VerticalScrollLayoutActivity.isLogin = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Register by e-mail from the login screen; the main screen it opens logs in with the new account. */
	@Test
	public void registerByEmailFromLogin() throws Exception {
		Activity reg = next(next(laterStart().get(), R.id.account_img), R.id.reg_tv);
		type(reg, R.id.account_et, "ann@example.org");
		tap(reg, R.id.validate_code_btn);
		awaitToast(R.string.get_code_email);
		type(reg, R.id.validate_code_edit, server.lastCode("ann@example.org"));
		type(reg, R.id.password_et, "pw1");
		type(reg, R.id.password_again_et, "pw2");
		tap(reg, R.id.register_btn);
		awaitToast(R.string.qin_two_password_not_same);
		type(reg, R.id.password_again_et, "pw1");
		tap(reg, R.id.register_btn);
		awaitToast(R.string.register_success);
		Activity main = next(reg);
		waitFor(() -> VerticalScrollLayoutActivity.isLogin);
		assertEquals("ann@example.org", text(main, R.id.line1_tv2));
		assertEquals("pw1", sp.getString("password", null));
	}

	/** Register by mobile from the first-run screen; a wrong code is refused, the right one logs in. */
	@Test
	public void registerByMobileFromFirstRun() throws Exception {
		Activity reg = next(loginRegister(), R.id.register_btn);
		type(reg, R.id.account_et, "13800000001");
		tap(reg, R.id.validate_code_btn);
		awaitToast(R.string.get_code_phone);
		type(reg, R.id.password_et, "pw");
		type(reg, R.id.password_again_et, "pw");
		type(reg, R.id.validate_code_edit, "x");
		tap(reg, R.id.register_btn);
		awaitToast(R.string.error_validate_code);
		type(reg, R.id.validate_code_edit, server.lastCode("13800000001"));
		tap(reg, R.id.register_btn);
		Activity main = next(reg);
		waitFor(() -> VerticalScrollLayoutActivity.isLogin);
		assertEquals("13800000001", text(main, R.id.account_tv));
	}

	/** Log in from the menu: a wrong password is refused; then the account shows in the menu and on the main screen. */
	@Test
	public void logInFromMenu() throws Exception {
		account("13800000002", "pw");
		ActivityController<? extends Activity> main = laterStart();
		Activity login = next(main.get(), R.id.rl1);
		type(login, R.id.account_et, "13800000002");
		type(login, R.id.password_et, "bad");
		tap(login, R.id.login_btn);
		awaitToast(R.string.login_error_2);
		type(login, R.id.password_et, "pw");
		tap(login, R.id.login_btn);
		awaitToast(R.string.login_success);
		waitFor(login::isFinishing);
		main.pause().resume();
		assertTrue(VerticalScrollLayoutActivity.isLogin);
		assertEquals("13800000002", text(main.get(), R.id.account_tv));
		assertEquals("13800000002", text(main.get(), R.id.line1_tv2));
	}

	/** Log in from the first-run screen: an empty password is refused; then the main screen opens logged in. */
	@Test
	public void logInFromFirstRun() throws Exception {
		account("13800000003", "pw");
		Activity login = next(loginRegister(), R.id.login_btn);
		type(login, R.id.account_et, "13800000003");
		tap(login, R.id.login_btn);
		awaitToast(R.string.login_error_4);
		type(login, R.id.password_et, "pw");
		tap(login, R.id.login_btn);
		awaitToast(R.string.login_success);
		assertTrue(VerticalScrollLayoutActivity.isLogin);
		assertEquals("13800000003", text(next(login), R.id.account_tv));
	}

	/** The main screen logs in by itself with the saved account. */
	@Test
	public void automaticLogin() throws Exception {
		account("13800000004", "pw");
		save("13800000004", "pw");
		Activity main = laterStart().get();
		waitFor(() -> VerticalScrollLayoutActivity.isLogin);
		assertEquals("13800000004", text(main, R.id.account_tv));
	}

	/** MainActivity logs in by itself with the saved account, or shows the refusal; either way its wait dialog closes. */
	@Test
	public void mainActivityAutomaticLogin() throws Exception {
		account("13800000010", "pw");
		save("13800000010", "pw");
		FragmentPage4.LOGIN_STATUS = false;
		open(new Intent(app, MainActivity.class));
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !wait.isShowing());
		assertTrue(FragmentPage4.LOGIN_STATUS);
		assertTrue(login("13800000010", "pw").contains("\"uid\":\"" + sp.getString("uid", null) + "\""));
		save("13800000010", "stale");
		open(new Intent(app, MainActivity.class));
		ProgressDialog refused = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> "自动登录错误".equals(String.valueOf(shadowOf(refused).getMessage())));
		waitFor(() -> !refused.isShowing());
		assertFalse(FragmentPage4.LOGIN_STATUS);
	}

	/** Account info shows the account; log out forgets it, and later starts post no login. */
	@Test
	public void accountInfoAndLogOut() throws Exception {
		account("13800000005", "pw");
		save("13800000005", "pw");
		ActivityController<? extends Activity> main = laterStart();
		waitFor(() -> sp.contains("uid")); // the automatic login has ended: it sets isLogin before and after saving the uid
		Activity info = next(main.get(), R.id.account_img);
		assertEquals("13800000005", text(info, R.id.account_tv));
		tap(info, R.id.logout_ll);
		awaitToast(R.string.logout_success);
		assertTrue(info.isFinishing());
		assertFalse(VerticalScrollLayoutActivity.isLogin);
		assertEquals("", sp.getString("password", null));
		main.pause().resume();
		assertEquals(str(R.string.click_to_login), text(main.get(), R.id.account_tv));
		int posts = server.posts();
		assertEquals(str(R.string.click_to_login), text(laterStart().get(), R.id.account_tv));
		Thread.sleep(300);
		assertEquals("a start after logout posted a login", posts, server.posts());
	}

	/** Change the password while logged in: differing new passwords are refused; then the new one works, the old fails. */
	@Test
	public void changePassword() throws Exception {
		account("13800000006", "old");
		save("13800000006", "old");
		Activity main = laterStart().get();
		waitFor(() -> VerticalScrollLayoutActivity.isLogin);
		Activity edit = next(next(main, R.id.account_img), R.id.find_password_ll);
		type(edit, R.id.oldpw_et, "old");
		type(edit, R.id.newpw_et, "new");
		type(edit, R.id.againpw_et, "neu");
		tap(edit, R.id.edit_btn);
		awaitToast(R.string.edit_error_2);
		type(edit, R.id.againpw_et, "new");
		tap(edit, R.id.edit_btn);
		awaitToast(R.string.edit_success);
		waitFor(edit::isFinishing);
		assertEquals("new", sp.getString("password", null));
		assertTrue(login("13800000006", "new").contains("\"status\":\"0\""));
		assertTrue(login("13800000006", "old").contains("\"status\":\"5\""));
	}

	/** Reset a forgotten password with a code: a wrong code is refused; then the login screen takes the new password only. */
	@Test
	public void resetForgottenPassword() throws Exception {
		account("13800000007", "old");
		Activity login = next(laterStart().get(), R.id.account_img);
		Activity find = next(login, R.id.find_tv);
		type(find, R.id.oldpw_et, "13800000007");
		tap(find, R.id.validate_code_btn);
		awaitToast(R.string.get_code_phone);
		type(find, R.id.newpw_et, "new");
		type(find, R.id.againpw_et, "new");
		type(find, R.id.validate_code_edit, "x");
		tap(find, R.id.edit_btn);
		awaitToast(R.string.error_validate_code);
		type(find, R.id.validate_code_edit, server.lastCode("13800000007"));
		tap(find, R.id.edit_btn);
		awaitToast(R.string.edit_success);
		waitFor(find::isFinishing);
		type(login, R.id.account_et, "13800000007");
		type(login, R.id.password_et, "old");
		tap(login, R.id.login_btn);
		awaitToast(R.string.login_error_2);
		type(login, R.id.password_et, "new");
		tap(login, R.id.login_btn);
		awaitToast(R.string.login_success);
	}

	/** The refusals the callers branch on each show their message and close the wait dialog. */
	@Test
	public void serverRefusals() throws Exception {
		account("13800000008", "pw");
		save("13800000008", "stale");
		Activity login = next(laterStart().get(), R.id.account_img);
		type(login, R.id.account_et, "13800000009");
		type(login, R.id.password_et, "pw");
		tap(login, R.id.login_btn);
		awaitRefusal(R.string.login_error_1);
		Activity reg = next(login, R.id.reg_tv);
		type(reg, R.id.account_et, "13800000009");
		type(reg, R.id.password_et, "pw");
		type(reg, R.id.password_again_et, "pw");
		type(reg, R.id.validate_code_edit, "123456");
		tap(reg, R.id.register_btn); // no code was asked for
		awaitRefusal(R.string.login_error_1);
		type(reg, R.id.account_et, "13800000008");
		tap(reg, R.id.validate_code_btn);
		awaitToast(R.string.get_code_phone);
		type(reg, R.id.validate_code_edit, server.lastCode("13800000008"));
		tap(reg, R.id.register_btn);
		awaitRefusal(R.string.account_existed);
		Activity find = next(login, R.id.find_tv);
		type(find, R.id.oldpw_et, "13800000009");
		tap(find, R.id.validate_code_btn);
		awaitToast(R.string.get_code_phone);
		type(find, R.id.newpw_et, "new");
		type(find, R.id.againpw_et, "new");
		type(find, R.id.validate_code_edit, server.lastCode("13800000009"));
		tap(find, R.id.edit_btn);
		awaitRefusal(R.string.login_error_1);
		assertFalse("the stale saved password logged in", VerticalScrollLayoutActivity.isLogin);
	}

	/** With the server down each screen's request closes its wait dialog and says it failed. */
	@Test
	public void serverDown() throws Exception {
		account("13800000010", "pw");
		Activity login2 = next(loginRegister(), R.id.login_btn);
		Activity login = next(laterStart().get(), R.id.account_img);
		Activity reg = next(login, R.id.reg_tv);
		Activity find = next(login, R.id.find_tv);
		save("13800000010", "pw");
		Activity main = laterStart().get();
		waitFor(() -> VerticalScrollLayoutActivity.isLogin);
		Activity edit = next(next(main, R.id.account_img), R.id.find_password_ll);
		server.stop();
		for (Activity a : new Activity[] { login2, login }) {
			type(a, R.id.account_et, "13800000010");
			type(a, R.id.password_et, "pw");
			tap(a, R.id.login_btn);
			awaitFailure();
		}
		Activity[] forms = { reg, find };
		int[][] ids = { { R.id.account_et, R.id.password_et, R.id.password_again_et, R.id.register_btn }, // account, password, again, send
				{ R.id.oldpw_et, R.id.newpw_et, R.id.againpw_et, R.id.edit_btn } };
		for (int i = 0; i < forms.length; i++) {
			type(forms[i], ids[i][0], "13800000010");
			tap(forms[i], R.id.validate_code_btn);
			awaitRefusal(R.string.get_code_error);
			type(forms[i], ids[i][1], "new");
			type(forms[i], ids[i][2], "new");
			type(forms[i], R.id.validate_code_edit, "123456");
			tap(forms[i], ids[i][3]);
			awaitFailure();
		}
		type(edit, R.id.oldpw_et, "pw");
		type(edit, R.id.newpw_et, "new");
		type(edit, R.id.againpw_et, "new");
		tap(edit, R.id.edit_btn);
		awaitFailure();
	}

	/** A first start through the guide and the two settings screens to LoginRegisterActivity. */
	Activity loginRegister() throws Exception {
		Activity help = start().get();
		((ViewPager) help.findViewById(R.id.queue_viewpager)).setCurrentItem(2);
		idle();
		Activity qs = next(help, R.id.start_btn);
		for (int id : new int[] { R.id.days_yj_layout, R.id.period_day_layout }) {
			tap(qs, id);
			tap(qs, R.id.repeat_confirm);
		}
		tap(qs, R.id.last_yj_layout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		qs = next(qs, R.id.nextBtn);
		for (int id : new int[] { R.id.age_layout, R.id.tall_layout, R.id.weight_layout }) {
			tap(qs, id);
			tap(qs, R.id.repeat_confirm);
		}
		return next(qs, R.id.finishBtn);
	}

	/** A start from the launcher, its splash skipped with a tap: the main screen, as after it has once opened. */
	ActivityController<? extends Activity> laterStart() throws Exception {
		sp.edit().putBoolean("isFirst", false).commit();
		return start();
	}

	/** A start from the launcher, its splash skipped with a tap. */
	ActivityController<? extends Activity> start() throws Exception {
		Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
		tap(splash, R.id.rl_open);
		return open(shadowOf(splash).getNextStartedActivity());
	}

	Activity next(Activity from, int id) throws Exception {
		tap(from, id);
		return next(from);
	}

	/** Opens the screen that from started (waiting for it if a worker starts it). */
	Activity next(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return open(shadowOf(from).getNextStartedActivity()).get();
	}

	ActivityController<? extends Activity> open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c;
	}

	void tap(Activity a, int id) {
		a.getWindow().getDecorView().findViewById(id).performClick();
		idle();
	}

	void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	String str(int id) {
		return app.getString(id);
	}

	void awaitToast(int id) throws InterruptedException {
		waitFor(() -> str(id).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The toast shows and the wait dialog has closed. */
	void awaitRefusal(int id) throws InterruptedException {
		awaitToast(id);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The request's failure is told and the wait dialog closes. */
	void awaitFailure() throws InterruptedException {
		awaitToast(R.string.request_error);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Saves an account as a login does. */
	void save(String account, String password) {
		sp.edit().putString("uname", account).putString("password", password).commit();
	}

	/** Makes an account on the stand-in, as a registration by mobile does. */
	void account(String mobile, String password) throws IOException {
		post("SeedVerifyCodeForMobile", "mobile=" + mobile);
		post("RegisterForMobile", "mobile=" + mobile + "&password=" + password + "&code=" + server.lastCode(mobile));
	}

	String login(String account, String password) throws IOException {
		return post("getuser", "username=" + account + "&password=" + password);
	}

	String post(String name, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18089/api/user/" + name).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
