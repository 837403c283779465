/*
 * Runs the login screen. It sends the trimmed account and password as a UTF-8 form POST to
 * Urls.LOGIN_URL on a background thread while a progress dialog shows. If the JSON reply has
 * status 0, it calls setLoginStatus(true), stores uid, uname and password in the "syvolin"
 * preferences (FragmentPage4 reads uname for its account label), shows a success toast and
 * finishes. Statuses 1 and 5 show their own error messages. Any exception or non-200 reply shows
 * request_error. Toasts are posted through a Handler so they run on the main thread.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	RelativeLayout back;

	String account;
	String password;
	FragmentPage4 fragment4;
	EditText accountEdit;
	EditText passwordEdit;
	Button loginBtn;
	TextView register;
	TextView findPassword;

	/**
	 * Created with new in onCreate; after a successful login it receives setLoginStatus(true) and
	 * the account name through setAccountTV.
	 */
	VerticalScrollLayoutActivity verticalScrollLayoutActivity;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	/**
	 * Created while the activity is constructed on the main thread, so the runnables the login
	 * thread posts here run on that thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		sp = getSharedPreferences("syvolin", Context.MODE_PRIVATE);
		// A single editor, later used from the login thread to store the credentials.
		editor = sp.edit();

		verticalScrollLayoutActivity = new VerticalScrollLayoutActivity();

		initView();
	}

	private void initView() {
		findPassword = (TextView) findViewById(R.id.find_tv);
		findPassword.setOnClickListener(this);
		accountEdit = (EditText) findViewById(R.id.account_et);
		accountEdit.setOnClickListener(this);
		passwordEdit = (EditText) findViewById(R.id.password_et);
		passwordEdit.setOnClickListener(this);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		register = (TextView) findViewById(R.id.reg_tv);
		register.setOnClickListener(this);
	}

	public void login() {
		// The dialog is dismissed at the end of run. The two empty-field checks return before that
		// point, so they dismiss it inside their posted runnables instead.
		final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
		pd.setMessage(getResources().getString(R.string.hold_on));
		pd.show();
		Thread getDataThread = new Thread() {
			public void run() {
				try {
					// 这里发起网络请求
					account = accountEdit.getText().toString().trim();
					password = passwordEdit.getText().toString().trim();
					// Because of trim, input of only spaces counts as empty; an empty account
					// shows login_error_3 and no request is sent.
					if (account == null || account.length() <= 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_error_3),
										Toast.LENGTH_SHORT).show();
								pd.dismiss();
							}
						});
						return;
					}
					// An empty password shows login_error_4 and returns before any request is
					// sent.
					if (password == null || password.length() <= 0) {
						Log.i("login", "密码为空");
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_error_4),
										Toast.LENGTH_SHORT).show();
								pd.dismiss();
							}
						});
						return;
					}

					String loginResult = "";
					// 根据URL地址创建HttpPost对象
					String uri = com.syvolin.http.Urls.LOGIN_URL;
					HttpPost ContentRequest = new HttpPost(uri);
					// 取得HttpPost对象
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("username", account));
					params.add(new BasicNameValuePair("password", password));

					// The body is form-encoded as username=…&password=… in UTF-8.
					HttpEntity entity = new UrlEncodedFormEntity(params,
							HTTP.UTF_8);
					ContentRequest.setEntity(entity);
					HttpClient MyClient = new DefaultHttpClient();
					// A non-200 status goes to the else branch, which throws an IOException; the
					// catch below handles it the same way as a network failure.
					HttpResponse httpResponse = MyClient
							.execute(ContentRequest);
					// 若状态码为200 ok
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 接收服务器响应的字符串
						loginResult = EntityUtils.toString(httpResponse
								.getEntity());
						Log.i("login", "loginResult:" + loginResult);

						// The reply is parsed only when the body contains "desc". Any other 200
						// reply shows no message, and the dialog is just dismissed at the end.
						if (loginResult != null && loginResult.contains("desc")) {
							JSONTokener jsonParser = new JSONTokener(
									loginResult);
							JSONObject response = (JSONObject) jsonParser
									.nextValue();// 此时已调用完nextValue(),不能再次调用。
							Log.i("login", "response:" + response);
							String status = response.getString("status");
							Log.i("login", "status:" + status);

							// status arrives as a string. A non-numeric value throws
							// NumberFormatException, which the catch reports as request_error.
							int statusInt = Integer.parseInt(status);
							switch (statusInt) {
							case 0:
								verticalScrollLayoutActivity
										.setLoginStatus(true);
								String info = response.getString("info");
								Log.i("login", "info:" + info);
								// Removing the brackets turns a one-element array into an object,
								// for example [{"uid":"7"}] becomes {"uid":"7"}, so nextValue can
								// be cast to JSONObject.
								info = info.replace("[", "");
								info = info.replace("]", "");
								// 如果用户登录成功，需要将存在sp中
								// 比如下次需要重新上传或者修改设备信息的时候就需要用到这个
								JSONTokener jsonParser2 = new JSONTokener(info);
								JSONObject response2 = (JSONObject) jsonParser2
										.nextValue();
								String uid = response2.getString("uid");
								Log.i("login", "uid:" + uid);
								// The uid, account name and password are committed together, so
								// later screens read all three from "syvolin".
								editor.putString("uid", uid);
								editor.putString("uname", account);
								editor.putString("password", password);
								editor.commit();
								pd.dismiss();
								verticalScrollLayoutActivity
										.setAccountTV(account);
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_success),
												Toast.LENGTH_LONG).show();
									}
								});
								// finish runs right after the toast is posted; the toast still
								// appears, because the Handler runs it on the main thread.
								finish();
								break;
							case 1:
								pd.dismiss();
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_error_1),
												Toast.LENGTH_LONG).show();
									}
								});
								break;
							case 5:
								pd.dismiss();
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_error_2),
												Toast.LENGTH_LONG).show();
									}
								});
								break;

							// Any other status shows nothing; the dialog is closed by the dismiss
							// after the catch.
							default:
								break;
							}
						}
					} else {
						throw new IOException(httpResponse.getStatusLine().toString());// 非200与请求失败一样提示
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
						}
					});
				}
				pd.dismiss();// 请求失败或回复不是成功时也关掉等待框
				super.run();
			}
		};
		getDataThread.start();

	}

	@Override
	public void onClick(View v) {
		// A new intent is built for every click but only used by the register and find-password
		// cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			this.finish();// 關閉當前activity
			break;
		case R.id.account_et:
			// 显示光标
			accountEdit.setCursorVisible(true);
			break;
		case R.id.password_et:
			// 显示光标
			passwordEdit.setCursorVisible(true);
			break;
		case R.id.login_btn:
			// 将输入框的值传给后台，并等待后台返回登录验证状态
			login();
			break;
		case R.id.reg_tv:
			intent.setClass(this, RegisterActivity.class);// 跳转到注册
			startActivity(intent);
			break;
		case R.id.find_tv:// 找回密码
			intent.setClass(this, FindPasswordActivity.class);// 跳转到找回密码
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
