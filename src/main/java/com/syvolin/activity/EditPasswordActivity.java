/*
 * Lets a logged-in user change their password. onCreate opens the "syvolin" preferences and wires
 * the views. onClick checks the three trimmed fields and the saved account name, then
 * uploadNewPassword posts them as a UTF-8 form on a worker thread. The worker parses the JSON
 * "status": on 0 it saves the new password under "password" and closes the screen, and on 5 it
 * shows an error. oldPW, newPW and account are written by onClick before the thread starts and are
 * read inside it, and every toast is sent back through handler.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 修改密码界面
 */
public class EditPasswordActivity extends Activity implements View.OnClickListener{

	EditText oldET;
	EditText newET;
	EditText againET;
	Button confirmBtn;
	RelativeLayout back;
	String oldPW;
	String newPW;
	String againPW;
	
	String account;
	
	String url;
	private boolean isCorrectOldPassword = false;
	ProgressDialog pd = null;
	
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	
	/**
	 * Created in onCreate on the main thread, so runnables the worker posts here run on the UI
	 * thread where toasts can be shown.
	 */
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_password);
		sp = getSharedPreferences("syvolin", Context.MODE_PRIVATE);
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.hold_on));
		editor = sp.edit();
		handler = new Handler();
		initView();
	}
	
	/** 初始化界面 */
	private void initView() {
		oldET = (EditText)findViewById(R.id.oldpw_et);
		// Each field also gets a click listener so that tapping it makes its cursor visible again
		// in onClick.
		oldET.setOnClickListener(this);
		newET = (EditText)findViewById(R.id.newpw_et);
		newET.setOnClickListener(this);
		againET = (EditText)findViewById(R.id.againpw_et);
		againET.setOnClickListener(this);
		confirmBtn = (Button)findViewById(R.id.edit_btn);
		confirmBtn.setOnClickListener(this);
		back = (RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.oldpw_et:
			oldET.setCursorVisible(true);
			break;
		case R.id.newpw_et:
			newET.setCursorVisible(true);
			break;
		case R.id.againpw_et:
			againET.setCursorVisible(true);
			break;
		case R.id.edit_btn:
			// Trimmed, so a field holding only spaces counts as empty and is rejected by the next
			// check.
			oldPW = oldET.getText().toString().trim();
			newPW = newET.getText().toString().trim();
			againPW = againET.getText().toString().trim();
			if(oldPW.equals("")||newPW.equals("")||againPW.equals("")) {
				Toast.makeText(this, getResources().getString(R.string.edit_error_1), Toast.LENGTH_LONG).show();
				return;
			}
			if(!newPW.equals(againPW)) {
				Toast.makeText(this, getResources().getString(R.string.edit_error_2), Toast.LENGTH_LONG).show();
				return;
			}
			// Compared after trimming, so "abc " as old and "abc" as new is rejected as the same
			// password.
			if(oldPW.equals(newPW)) {
				Toast.makeText(this, getResources().getString(R.string.edit_error_3), Toast.LENGTH_LONG).show();
				return;
			}
			// A missing "uname" key yields the empty default, which stops the request here with
			// edit_error_4.
			account = sp.getString("uname", "");
			if(account.equals("")) {
				Toast.makeText(this, getResources().getString(R.string.edit_error_4), Toast.LENGTH_LONG).show();
				return;
			}
			uploadNewPassword();
			break;

		default:
			break;
		}
	}
	
	/** 上传新密码 */
	private void uploadNewPassword() {
		// This local dialog shadows the field pd; the worker dismisses this instance.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.hold_on));
		pd.show();
		/**开辟一条线程来上传并收取服务器返回信息*/
		new Thread(){
			public void run() {
				url = com.syvolin.http.Urls.CHANGE_PASSWORD;
				HttpPost ContentRequest = new HttpPost(url);	
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Form keys sent: username, password (the current one) and newpassword.
				params.add(new BasicNameValuePair("username", account));
				params.add(new BasicNameValuePair("password", oldPW));
				params.add(new BasicNameValuePair("newpassword", newPW));
				try {	
					HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8"); 					
					//添加请求内容
					ContentRequest.setEntity(entity);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(ContentRequest); 
					// Only HTTP 200 is parsed; any other status becomes an IOException so the
					// catch shows the same request_error toast as a network failure.
					if(httpResponse.getStatusLine().getStatusCode() == 200){
						String result = EntityUtils.toString(httpResponse.getEntity()); 
						Log.i("appdev", "modifyPasswordResult:" + result);
						// A body without "desc" is not parsed; the dialog closes with no toast and
						// no preference change.
						if(result==null || !result.contains("desc")) {
							pd.dismiss();
							return;
						}
						JSONTokener jsonParser = new JSONTokener(result); 
						JSONObject response = (JSONObject)jsonParser.nextValue(); 
						String status = response.getString("status");
						Log.i("0515", "status:"+status);
						// A non-numeric status throws NumberFormatException, which is caught
						// below; numeric codes other than 0 and 5 show nothing.
						switch (Integer.parseInt(status)) {
						case 0://修改密码成功
							// commit writes synchronously, so the stored "password" matches the
							// server before the screen closes.
							editor.putString("password", newPW);
							editor.commit();
							pd.dismiss();
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(EditPasswordActivity.this, getResources().getString(R.string.edit_success), Toast.LENGTH_LONG).show();
								}
							});
							finish();
							break;
						case 5:
							pd.dismiss();
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(EditPasswordActivity.this, getResources().getString(R.string.edit_error_5), Toast.LENGTH_LONG).show();
								}
							});
							break;
						}
					} else {
						throw new IOException(httpResponse.getStatusLine().toString());// 非200与请求失败一样提示
					}
				}catch (Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(EditPasswordActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
						}
					});
				}
				// Reached after the switch and after the catch, so the dialog is closed on every
				// path except the early return above.
				pd.dismiss();// 请求失败或回复不认识时也关掉等待框

			}
		}.start();
	}

}
