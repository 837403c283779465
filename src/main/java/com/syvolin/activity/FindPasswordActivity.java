/*
 * Resets a forgotten password for an account given as an email address or a mobile number, in two
 * steps. getValidateCode checks the account's format, sets isEmail and posts the account to the
 * email or phone code endpoint on a worker thread. When the server returns status "0", it starts
 * TimeCount, which greys out and locks the code button for 30 seconds. editPassword then validates
 * the fields and posts account, new password, code and a fixed nick to the reset endpoint chosen
 * by isEmail. Both workers report through toasts posted to handler and dismiss their own progress
 * dialog.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvolin.util.VerifyUtils;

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
 * 忘记密码界面
 */
public class FindPasswordActivity extends Activity implements View.OnClickListener{

	EditText accountET;
	EditText newET;
	EditText againET;
	EditText validateCodeEdit;
	Button validateCodeBtn;
	Button confirmBtn;
	RelativeLayout back;
	
	String account;
	String password;
	String password_confirm;
	String validateCode;
	
	String url;
	String getValidateCodeUrl;
	
	/**
	 * Drives the resend lockout on validateCodeBtn; built in onCreate and started only after a
	 * successful code request.
	 */
	private TimeCount time;
	
	ProgressDialog pd = null;
	
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	
	/**
	 * Set only by getValidateCode; while still false, editPassword uses the phone endpoint and the
	 * "mobile" key.
	 */
	boolean isEmail = false;
	
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_password);
		sp = getSharedPreferences("syvolin", Context.MODE_PRIVATE);
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.hold_on));
		editor = sp.edit();
		// 30000 ms total with a tick every 1000 ms.
		time = new TimeCount(30000, 1000);
		handler = new Handler();
		initView();
	}
	
	/** 初始化界面 */
	private void initView() {
		// The account field is found under the view id oldpw_et.
		accountET = (EditText)findViewById(R.id.oldpw_et);
		accountET.setOnClickListener(this);
		newET = (EditText)findViewById(R.id.newpw_et);
		newET.setOnClickListener(this);
		againET = (EditText)findViewById(R.id.againpw_et);
		againET.setOnClickListener(this);
		confirmBtn = (Button)findViewById(R.id.edit_btn);
		confirmBtn.setOnClickListener(this);
		back = (RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		validateCodeBtn = (Button)findViewById(R.id.validate_code_btn);
		validateCodeBtn.setOnClickListener(this);
		// Starts white, the same enabled look that TimeCount.onFinish restores.
		validateCodeBtn.setTextColor(getResources().getColor(R.color.white));
		validateCodeEdit = (EditText)findViewById(R.id.validate_code_edit);
		validateCodeEdit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.oldpw_et:
			accountET.setCursorVisible(true);
			break;
		case R.id.newpw_et:
			newET.setCursorVisible(true);
			break;
		case R.id.againpw_et:
			againET.setCursorVisible(true);
			break;
		case R.id.edit_btn:
			editPassword();
			break;
		case R.id.validate_code_edit:
			validateCodeEdit.setCursorVisible(true);
			break;
		case R.id.validate_code_btn:
			getValidateCode();
			break;

		default:
			break;
		}
	}
	
	/** 修改密码 */
	private void editPassword() {
		account = accountET.getText().toString().trim();
		password = newET.getText().toString().trim();
		password_confirm = againET.getText().toString().trim();
		validateCode = validateCodeEdit.getText().toString().trim();
		// Checks stop at the first failure, in this order: account format, empty account, empty
		// password, mismatch, empty code; each failure shows one toast and sends nothing.
		if (!VerifyUtils.isEmail(account) && !VerifyUtils.isMobileNO(account)) {
			Toast.makeText(this,
					getResources().getString(R.string.input_correct_account),
					Toast.LENGTH_LONG).show();
		} else if(account==null || account.length()<=0) {
			Toast.makeText(this, getResources().getString(R.string.qin_input_account), Toast.LENGTH_SHORT).show();
		} else if(password==null || password.length()<=0) {
			Toast.makeText(this, getResources().getString(R.string.qin_input_password), Toast.LENGTH_SHORT).show();
		} else if(!password.equals(password_confirm)) {
			Toast.makeText(this, getResources().getString(R.string.qin_two_password_not_same), Toast.LENGTH_SHORT).show();
		} else if(validateCode==null || validateCode.length()<=0) {
			Toast.makeText(this, getResources().getString(R.string.qin_input_certification_code), Toast.LENGTH_SHORT).show();
		} else {
			// The local dialog shadows the field pd; this instance is the one the worker closes.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.hold_on));
			pd.show();
			/**开辟一条线程来上传并收取服务器返回信息*/
			new Thread(){
				public void run() {
					try {
						String url;
						// isEmail reflects the last getValidateCode call, so the account kind is
						// fixed when the code is requested, not when the reset is sent.
						if(isEmail) {
							url = com.syvolin.http.Urls.FIND_PASSWORD_FOR_EMAIL;
						} else {
							url = com.syvolin.http.Urls.FIND_PASSWORD_FOR_PHONE;
						}
						HttpPost ContentRequest = new HttpPost(url);	
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						if(isEmail) {
							params.add(new BasicNameValuePair("email", account));
						} else {
							params.add(new BasicNameValuePair("mobile", account));
						}
						params.add(new BasicNameValuePair("password", password));
						// Reads the code text directly, without the trim applied to validateCode.
						params.add(new BasicNameValuePair("code", validateCodeEdit.getText().toString()));
						// A constant "android" is sent as nick.
						params.add(new BasicNameValuePair("nick", "android"));
					try {	
						HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8"); 					
						//添加请求内容
						ContentRequest.setEntity(entity);
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient.execute(ContentRequest); 
						// Any status other than 200 is thrown as an IOException so the inner catch
						// shows request_error.
						if(httpResponse.getStatusLine().getStatusCode() == 200){
							String result = EntityUtils.toString(httpResponse.getEntity()); 
							Log.i("0108", "register_result:" + result);
							if(result!=null) {
								JSONTokener jsonParser = new JSONTokener(result); 
								JSONObject response = (JSONObject)jsonParser.nextValue(); 
								String status = response.getString("status");
								Log.i("0515", "status:"+status);
								// The dialog is closed before the status is handled; the later
								// dismiss runs again after the switch.
								pd.dismiss();
								// Handled codes are 0, 1 and 3; any other numeric status shows no
								// message.
								switch (Integer.parseInt(status)) {
								case 0://没错误
									String info = response.getString("info");
									Log.i("appdev", "info:"+info);
									// Removing the brackets lets a one-element array parse as an
									// object, e.g. [{"uid":"7"}] becomes {"uid":"7"}; uid is only
									// logged.
									info = info.replace("[", "");
									info = info.replace("]", "");
									JSONTokener jsonParser2 = new JSONTokener(info); 
									JSONObject response2 = (JSONObject)jsonParser2.nextValue(); 
									String uid = response2.getString("uid");
									Log.i("appdev", "uid:"+uid);
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.edit_success), Toast.LENGTH_LONG).show();
										}
									});
									finish();
									break;
								// Status 1 reuses the login_error_1 message; status 3 shows
								// error_validate_code.
								case 1:
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.login_error_1), Toast.LENGTH_LONG).show();
										}
									});
									break;
								case 3:
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.error_validate_code), Toast.LENGTH_LONG).show();
										}
									});
									break;
								}
								
							} 
						} else {
							throw new IOException(httpResponse.getStatusLine().toString());// 非200与请求失败一样提示
						}
						} catch (Exception e) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
								}
							});
						}
				} catch (Exception e) {
					// The outer catch only prints the stack trace, because failures in the request
					// itself are already reported by the inner catch.
					e.printStackTrace();
				}
					// Runs after both catches, so the dialog also closes when the request fails or
					// the reply is not 200.
					pd.dismiss();// 请求失败或回复不是200时也关掉等待框
					// The thread was built without a Runnable target, so Thread.run here does
					// nothing.
					super.run();
				}
			}.start();
		}
	}
	
	/** 获取验证码 */
	private void getValidateCode() {
		Log.i("0108", "获取验证码");
		account = accountET.getText().toString().trim();
		// Emptiness is checked first, so an empty account gets account_cannot_be_null instead of
		// the format message.
		if(account.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.account_cannot_be_null), Toast.LENGTH_LONG).show();
			return;
		}
		if(!VerifyUtils.isMobileNO(account) && VerifyUtils.isEmail(account)) {
			isEmail = true;
		} else if(VerifyUtils.isMobileNO(account) && !VerifyUtils.isEmail(account)) {
			isEmail = false;
		} else {
			Toast.makeText(this, getResources().getString(R.string.input_correct_account), Toast.LENGTH_LONG).show();
			return;
		}
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.hold_on));
		pd.show();
		/**开辟一条线程来上传并收取服务器返回信息*/
		new Thread(){
			public void run() {
				try {
					if(isEmail) {
						// Written to a field on the worker thread; nothing else reads it.
						getValidateCodeUrl = com.syvolin.http.Urls.GET_VALIDATE_CODE_FOR_EMAIL;
					} else {
						getValidateCodeUrl = com.syvolin.http.Urls.GET_VALIDATE_CODE_FOR_PHONE;
					}
					HttpPost ContentRequest = new HttpPost(getValidateCodeUrl);	
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					if(isEmail) {
						params.add(new BasicNameValuePair("email", account));
					} else {
						params.add(new BasicNameValuePair("mobile", account));
					}
				try {	
					HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8"); 					
					//添加请求内容
					ContentRequest.setEntity(entity);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(ContentRequest); 
					if(httpResponse.getStatusLine().getStatusCode() == 200){
						String result = EntityUtils.toString(httpResponse.getEntity()); 
						Log.i("0108", "get_validate_result:" + result);
						
						// There is no null or key check here; a body that is not a JSON object
						// throws and ends in the catch with get_code_error.
						JSONTokener jsonParser = new JSONTokener(result); 
						JSONObject response = (JSONObject)jsonParser.nextValue(); 
						String status = response.getString("status");
						Log.i("0515", "status:"+status);
						if(status.equals("0")) {
							Log.i("0515", "获取成功");
							pd.dismiss();
							// The lockout starts only after the server accepts the request, so a
							// failed request leaves the button usable.
							time.start();
							if(isEmail) {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.get_code_email), Toast.LENGTH_LONG).show();
									}
								});
							} else {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.get_code_phone), Toast.LENGTH_LONG).show();
									}
								});
							}
						} else {
							pd.dismiss();
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.get_code_error), Toast.LENGTH_LONG).show();
								}
							});
						}
					} else {
						throw new IOException(httpResponse.getStatusLine().toString());// 非200与请求失败一样提示
					}
					}catch (Exception e) {
						// Here network errors and non-200 replies show get_code_error, not
						// request_error as in editPassword.
						pd.dismiss();
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.get_code_error), Toast.LENGTH_LONG).show();
							}
						});
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
				super.run();
			}
		}.start();
	}
	
	/*倒计时的类*/
    public class TimeCount extends CountDownTimer {
	     /**
	      * Both arguments go straight to CountDownTimer: total duration and tick interval in
	      * milliseconds.
	      */
	     public TimeCount(long millisInFuture, long countDownInterval) {
	      super(millisInFuture, countDownInterval);
	     }

	     @Override
	     public void onFinish() {
	    	 // When the countdown ends, the button turns white again, shows validate_again and
	    	 // takes clicks.
	    	 validateCodeBtn.setTextColor(getResources().getColor(R.color.white));
	    	 validateCodeBtn.setText(getResources().getString(R.string.validate_again));
	    	 validateCodeBtn.setClickable(true);
	     }

	     @Override
	     public void onTick(long millisUntilFinished) {
	    	 // On each tick the button is greyed out and made unclickable, which blocks new code
	    	 // requests until onFinish.
	    	 validateCodeBtn.setTextColor(getResources().getColor(R.color.background_gray));
	    	 validateCodeBtn.setClickable(false);
	    	 // Integer division of the remaining milliseconds by 1000, so 12400 ms is shown as
	    	 // get_again followed by "(12)".
	    	 validateCodeBtn.setText(getResources().getString(R.string.get_again)+"("+millisUntilFinished /1000+")");
	     }
	  }

}
