/*
 * Registers an account identified by a phone number or email address against a remote HTTP
 * service. getValidateCode classifies the account text, sets isEmail, posts to the matching code
 * endpoint on a background thread and, on status "0", starts a 30-second countdown that locks the
 * code button. register checks the form locally, then posts account, password and code to the
 * endpoint chosen by the isEmail value left by the last getValidateCode call. On status 0 it saves
 * uid, account and password in the "syvolin" preferences and opens the main screen with needLogin
 * set. Both worker threads show their toasts through handler.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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

public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Set only by getValidateCode; until that runs it stays false, so register then uses the phone
	 * endpoint and sends a mobile field.
	 */
	boolean isEmail=false;
	EditText accountEdit;
	EditText passwordEdit;
	EditText validateCodeEdit;
	EditText password_confirm_Edit;
	Button  validateCodeBtn;
	Button registerBtn;
	RelativeLayout back;
	String registTxt;
	String account;
	String password;
	String password_confirm; 
	String validateCode;
	/**
	 * Written and read only inside the code request thread.
	 */
	String getValidateCodeUrl;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	/**
	 * Created once in onCreate and started after each successful code request.
	 */
	private TimeCount time;
	/**
	 * Created in onCreate, so it is bound to the main thread's looper and Runnables posted from
	 * the worker threads run where toasts can be shown.
	 */
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		sp=getSharedPreferences("syvolin", MODE_PRIVATE);
		editor=sp.edit();
		time = new TimeCount(30000, 1000);
		handler=new Handler();
		// Resizes the layout for the keyboard and keeps the keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		
	}

	private void initView() {
		registerBtn=(Button)findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
		back=(RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		validateCodeEdit=(EditText)findViewById(R.id.validate_code_edit);
		validateCodeEdit.setOnClickListener(this);
		accountEdit=(EditText)findViewById(R.id.account_et);
		accountEdit.setOnClickListener(this);
		passwordEdit=(EditText)findViewById(R.id.password_et);
		passwordEdit.setOnClickListener(this);
		password_confirm_Edit=(EditText)findViewById(R.id.password_again_et);
		password_confirm_Edit.setOnClickListener(this);
		validateCodeBtn=(Button)findViewById(R.id.validate_code_btn);
		validateCodeBtn.setOnClickListener(this);
		validateCodeBtn.setTextColor(getResources().getColor(R.color.white));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			// When the isFirst preference was never written, back leads to LoginRegisterActivity
			// instead of only closing this screen.
			if(sp.getBoolean("isFirst", true)){
				Intent intent=new Intent();
				intent.setClass(this, LoginRegisterActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			finish();
			break;
		case R.id.validate_code_edit:
			validateCodeEdit.setCursorVisible(true);
			break;
		case R.id.validate_code_btn:
			getValidateCode();
			break;
		case R.id.account_et:
			accountEdit.setCursorVisible(true);
			break;
		case R.id.password_et:
			passwordEdit.setCursorVisible(true);
			break;
		case R.id.register_btn:
			register();
			break;
		case R.id.password_again_et:
			password_confirm_Edit.setCursorVisible(true);
			break;
		}
	}
	/**
	 * 点击注册
	 */
	private void register() {
		account=accountEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		password_confirm=password_confirm_Edit.getText().toString().trim();
		validateCode=validateCodeEdit.getText().toString().trim();
		// The checks run in order and only the first failing one shows a toast; the account must
		// match an email or mobile pattern from VerifyUtils before its emptiness is tested.
		if(!VerifyUtils.isEmail(account)&&!VerifyUtils.isMobileNO(account)){
			Toast.makeText(this, getResources().getString(R.string.input_correct_account), Toast.LENGTH_LONG).show();
		}
		else if(account==null||account.length()<=0){//判断邮箱是否为空
			Toast.makeText(this, getResources().getString(R.string.qin_input_account), Toast.LENGTH_SHORT).show();
		}
		
		else if(password==null||password.length()<=0){//密码是否为空
			Toast.makeText(this, getResources().getString(R.string.qin_input_password), Toast.LENGTH_SHORT).show();
		}
		else if(!password.equals(password_confirm)){//两次密码是否一致
			Toast.makeText(this, getResources().getString(R.string.qin_two_password_not_same), Toast.LENGTH_SHORT).show();
		}
		else if(validateCode==null||validateCode.length()<=0){//是否输入验证码
			Toast.makeText(this, getResources().getString(R.string.qin_input_certification_code), Toast.LENGTH_SHORT).show();
		}
		else{
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.hold_on));
			pd.show();
			new Thread() {
				@Override
				public void run() {
					HttpPost ContentRequest;
					List<NameValuePair> params;
					// This block only builds the request; an exception here prints its trace and
					// ends the thread.
					try {
						String url;
						if(isEmail){
							url=com.syvolin.http.Urls.VALIDATE_CODE_URL_FOR_EMAIL;
						}else{
							url=com.syvolin.http.Urls.VALIDATE_CODE_URL_FOR_PHONE;
						}
						ContentRequest = new HttpPost(url);
						params = new ArrayList<NameValuePair>();
						if(isEmail){
							params.add(new BasicNameValuePair("email", 
									account));
						}else{
							params.add(new BasicNameValuePair("mobile", 
									account));
						}
						params.add(new BasicNameValuePair("password", password));
						// Reads the field text again without trimming, unlike the validateCode
						// field checked above.
						params.add(new BasicNameValuePair("code", validateCodeEdit
								.getText().toString()));
						params.add(new BasicNameValuePair("nick", "android"));
					} catch (Exception e) {
						e.printStackTrace();
						super.run();
						return;
					}
					try {
						HttpEntity e = new UrlEncodedFormEntity(params, "UTF-8");
						ContentRequest.setEntity(e);

						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient
								.execute(ContentRequest);

						// Only a 200 reply is parsed; its body is read as a JSON object carrying a
						// status field.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils.toString(httpResponse
									.getEntity());

							Log.i("0108", "register_result:" + strResult);
							JSONObject responser;
							if (strResult != null) {
								JSONTokener jsonParser = new JSONTokener(strResult);
								// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
								responser = (JSONObject) jsonParser.nextValue();
								String status = responser.getString("status");
								Log.i("0515", "status:" + status);
								pd.dismiss();
								// status is parsed as an integer; a non-numeric value throws
								// NumberFormatException, which the outer catch turns into the
								// request_error toast. Statuses other than 0, 1, 3 and 4 show no
								// message.
								switch (Integer.parseInt(status)) {
								case 0:
									//注册成功
									//得到uid
									String info = responser.getString("info");
									Log.i("devuser", "info:" + info);
									// Stripping every bracket turns a one-element array such as
									// [{"uid":"7"}] into {"uid":"7"}, which the tokener then reads
									// as an object; any brackets inside the object are removed
									// too.
									info = info.replace("[", "");
									info = info.replace("]", "");
									JSONTokener jsonParser2 = new JSONTokener(info);
									JSONObject response2 = (JSONObject) jsonParser2
											.nextValue();
									String uid = response2.getString("uid");
									Log.i("devuser", "uid:" + uid);
									// uid, account and password are committed before navigation,
									// so the next screen can read them from the same preferences
									// file.
									editor.putString("uid", uid);
									editor.putString("uname", account);
									editor.putString("password", password);
									editor.commit();
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(RegisterActivity.this,
													getResources().getString(R.string.register_success), Toast.LENGTH_LONG).show();
										}
									});
									//注册完成后直接登录
									Intent intent=new Intent();
									intent.putExtra("needLogin", true);
									intent.setClass(RegisterActivity.this, VerticalScrollLayoutActivity.class);
									RegisterActivity.this.startActivity(intent);
									RegisterActivity.this.finish();
									
									break;
								case 1:
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(RegisterActivity.this,
													getResources().getString(R.string.login_error_1), Toast.LENGTH_LONG).show();
										}
									});
									break;
								case 3:
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(RegisterActivity.this,getResources().getString(R.string.error_validate_code), Toast.LENGTH_LONG).show();
										}
									});
									break;
								case 4:
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(RegisterActivity.this,
													getResources().getString(R.string.account_existed), Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						} else {
							throw new IOException(httpResponse.getStatusLine().toString());// 非200与请求失败一样提示
						}
					} catch (Exception e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(RegisterActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
							}
						});
					}
					pd.dismiss();// 请求失败或回复不是200时也关掉等待框
					// Thread.run with no Runnable target does nothing, so this call has no effect.
					super.run();
				}
			}.start();
		}
		
	}
	
	private void getValidateCode() {
		Log.i("0108", "获取验证码");
		account=accountEdit.getText().toString().trim();
		// account comes from trimmed field text, so it is never null; empty text gets its own
		// message.
		if(account.equals("")){
			Toast.makeText(this, getResources().getString(R.string.account_cannot_be_null), Toast.LENGTH_LONG).show();
		}else{
			// An account matching exactly one pattern picks the channel; matching both or neither
			// shows the format message and sends nothing.
			if(VerifyUtils.isMobileNO(account)&&!VerifyUtils.isEmail(account)){
				isEmail=false;
			}else if(VerifyUtils.isEmail(account)&&!VerifyUtils.isMobileNO(account)){
				isEmail=true;
			}else{
				Toast.makeText(this, getResources().getString(R.string.input_correct_account), Toast.LENGTH_LONG).show();
				return;
			}
			
			final ProgressDialog pd=new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.hold_on));
			pd.show();

			new Thread() {
				@Override
				public void run() {
					HttpPost ContentRequest;
					List<NameValuePair> params;
					try {
						
						if(isEmail){
							getValidateCodeUrl=com.syvolin.http.Urls.GET_VALIDATE_CODE_FOR_EMAIL;
						}else{
							getValidateCodeUrl=com.syvolin.http.Urls.GET_VALIDATE_CODE_FOR_PHONE;
						}
						ContentRequest = new HttpPost(getValidateCodeUrl);
						params = new ArrayList<NameValuePair>();
						if(isEmail){
							params.add(new BasicNameValuePair("email", account));
						}else{
							params.add(new BasicNameValuePair("mobile", account));
						}
					} catch (Exception e) {
						e.printStackTrace();
						super.run();
						return;
					}
					try {
						HttpEntity e = new UrlEncodedFormEntity(params, "UTF-8");
						ContentRequest.setEntity(e);

						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient.execute(ContentRequest);
						Log.i("0515", "httpResponse:" + httpResponse);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils.toString(httpResponse
									.getEntity());

							Log.i("0108", "get_validate_result:" + strResult);
							JSONObject responser;
							JSONTokener jsonParser = new JSONTokener(strResult);
							// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
							responser = (JSONObject) jsonParser.nextValue();

							String status = responser.getString("status");
							Log.i("0515", "status:" + status);
						
							// Status is compared as a string here, while register parses it as an
							// integer.
							if (status.equals("0")) {
								Log.i("0515", "获取成功");
								pd.dismiss();
								// Starts the 30-second lock on the code button: onTick disables it
								// and onFinish enables it again.
								time.start();
								if(isEmail){
									handler.post(new Runnable(){
										@Override
										public void run(){
											Toast.makeText(RegisterActivity.this, getResources().getString(R.string.get_code_email), Toast.LENGTH_LONG).show();
										}
									});
								}else{
									handler.post(new Runnable(){
										@Override
										public void run(){
											Toast.makeText(RegisterActivity.this, getResources().getString(R.string.get_code_phone), Toast.LENGTH_LONG).show();
										}
									});
								}

							} else {
								pd.dismiss();
								handler.post(new Runnable(){
									@Override
									public void run(){
										Toast.makeText(RegisterActivity.this, getResources().getString(R.string.get_code_error), Toast.LENGTH_LONG).show();
									}
								});
								
							}
						}
						else{
							// A non-200 reply closes the dialog without any message.
							pd.dismiss();
						}
					} catch (Exception e) {
						// Network failures, bad JSON and a missing status field all end here with
						// the get_code_error toast.
						pd.dismiss();
						handler.post(new Runnable(){
							@Override
							public void run(){
								Toast.makeText(RegisterActivity.this, getResources().getString(R.string.get_code_error), Toast.LENGTH_LONG).show();
							}
						});
					}
					super.run();
				}
			}.start();
		}
	}
	
	/* 定义一个倒计时的内部类 */
	public class TimeCount extends CountDownTimer {
		/**
		 * The timer calls onTick every countDownInterval ms until millisInFuture ms pass, then
		 * onFinish; onCreate passes 30000 and 1000.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the white text set in initView and makes the button tappable again with the
			// resend label.
			validateCodeBtn.setTextColor(getResources().getColor(R.color.white));
			validateCodeBtn.setText(getResources().getString(R.string.validate_again));
			validateCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			validateCodeBtn.setTextColor(getResources().getColor(R.color.background_gray));
			validateCodeBtn.setClickable(false);
			// Integer division drops the fraction: with 29600 ms left the label ends in (29).
			validateCodeBtn.setText(getResources().getString(R.string.get_again)+"(" + millisUntilFinished / 1000
					+ ")");
		}
	}
}
