/*
 * Drives the sign-in screen. onCreate inflates the layout and opens the "syvolin" preferences, and
 * initView sends every control's clicks to onClick. The login button calls login, which checks the
 * two fields and posts them as a UTF-8 form to the login URL on a worker thread. It then reads the
 * JSON status to choose a message. All UI feedback goes back to the UI thread through the shared
 * handler. On status 0 the uid, account and password are saved to preferences, then
 * VerticalScrollLayoutActivity is opened and this screen finishes.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity2 extends Activity implements OnClickListener{

	Button loginBtn;
	EditText accountEdit , passwordEdit;
	TextView findPassword , register;
	String account , password;
	SharedPreferences sp;
	Editor editor;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * login's worker thread run on the UI thread, where the Toasts are shown.
	 */
	Handler handler = new Handler();
	FragmentPage4 fragment4;
	VerticalScrollLayoutActivity verticalScrollLayoutActivity ;
	RelativeLayout back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// MainActivity.autoLogin reads this same preferences file, and the uname and password keys
		// written in login are what it sends again.
		sp = getSharedPreferences("syvolin", MODE_PRIVATE);
		editor = sp.edit();
		// Held so the status-0 branch of login can call setLoginStatus and setAccountTV on it.
		verticalScrollLayoutActivity  = new VerticalScrollLayoutActivity();
		initView();
	}
	
	/**
	 * Looks up each control and makes this activity its click listener, so every tap reaches
	 * onClick's switch on the view id. It must run after setContentView, because findViewById only
	 * finds views in the inflated layout.
	 */
	private void initView(){
		findPassword = (TextView)findViewById(R.id.find_tv);
		findPassword.setOnClickListener(this);
		accountEdit = (EditText)findViewById(R.id.account_et);
		accountEdit.setOnClickListener(this);
		passwordEdit = (EditText)findViewById(R.id.password_et);
		passwordEdit.setOnClickListener(this);
		loginBtn = (Button)findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		back = (RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		register = (TextView)findViewById(R.id.reg_tv);
		register.setOnClickListener(this);
	}
	
	/**
	 * Shows a wait dialog, then does the check, request and parsing on a new thread so the network
	 * call does not block the UI thread. Each path ends with the dialog dismissed, either in a
	 * posted runnable or by the dismiss after the try blocks.
	 */
	public void login(){
		final ProgressDialog pd = new ProgressDialog(LoginActivity2.this);
		pd.setMessage(getResources().getString(R.string.hold_on));
		pd.show();
		new Thread(){
			public void run() {
				try{
					// Both inputs are trimmed, so an account made only of spaces counts as empty
					// and fails the check below.
					account = accountEdit.getText().toString().trim();
					password = passwordEdit.getText().toString().trim();
					
					if( account == null || account.length() <= 0){
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(LoginActivity2.this, getResources().getString(R.string.login_error_3), Toast.LENGTH_SHORT).show();
								pd.dismiss();
							}
						});
						// Returning here skips the dismiss at the end of run, which is why the
						// posted runnable dismisses the dialog itself.
						return;
					}
					if (password == null || password.length() <= 0){
		    			Log.i("applog" , "密码为空");
						handler.post(new Runnable() {
		    				public void run() {
		    					Toast.makeText(LoginActivity2.this, getResources().getString(R.string.login_error_4), Toast.LENGTH_SHORT).show();
		    					pd.dismiss();
		    				}
		    			});
						return;
					}
			        //设置请求网址
					String url=com.syvolin.http.Urls.LOGIN_URL;
			        HttpPost ContentRequest=new HttpPost(url);
			        List<NameValuePair> params = new ArrayList<NameValuePair>();
		            params.add(new BasicNameValuePair("username",account));
		            params.add(new BasicNameValuePair("password",password));
		            HttpEntity entity;
					try {
						// For account "user1" and password "p w" the body becomes
						// username=user1&password=p+w.
						entity = new UrlEncodedFormEntity(params, "UTF-8");
						ContentRequest.setEntity(entity);
			            HttpClient httpClient=new DefaultHttpClient();
			            HttpResponse httpResponse=null;
			            //请求HttpClient，取得HttpResponse
			            httpResponse=httpClient.execute(ContentRequest);
				        //请求成功
				        if(httpResponse.getStatusLine().getStatusCode()==200){
				        	String loginResult = "";
				            //取得返回的字符串
				        	loginResult=EntityUtils.toString(httpResponse.getEntity());
			            	Log.i("applog","loginResult:"+loginResult);
			            	// A reply that does not contain "desc" is ignored with no toast, and
			            	// the dialog closes only through the dismiss after the try blocks.
			            	if(loginResult != null && loginResult.contains("desc")){
			            		//转换JSONObject数据
			            		JSONTokener jsonParser = new JSONTokener(loginResult);
			            		JSONObject response = (JSONObject)jsonParser.nextValue();
			            		Log.i("applog","response:"+response);
			            		String status = response.getString("status");
			            		Log.i("applog","status:"+status);
			            		// status arrives as a string. A non-numeric value makes parseInt
			            		// throw, and the catch below turns that into the request_error
			            		// toast. Codes other than 0, 1 and 5 fall to default and show
			            		// nothing.
			            		switch (Integer.parseInt(status)) {
			    				case 1:
			    					pd.dismiss();
			    					handler.post(new Runnable() {
			    						public void run() {
			    							Toast.makeText(LoginActivity2.this, getResources().getString(R.string.login_error_1), Toast.LENGTH_LONG).show();
			    						}
			    					});
			    					
			    					break;
			    				case 5:
			    					pd.dismiss();
			    					handler.post(new Runnable() {
			    						public void run() {
			    							Toast.makeText(LoginActivity2.this, getResources().getString(R.string.login_error_2), Toast.LENGTH_LONG).show();
			    						}
			    					});
			    					break;
			    				case 0:
			    					verticalScrollLayoutActivity.setLoginStatus(true);
					            	String dataResult = response.getString("info");
				            		Log.i("applog","info:"+dataResult);
				            		// Removes every square bracket in the string, not only the
				            		// outer pair. For example, [{"uid":"7"}] becomes {"uid":"7"}.
				            		// If the array holds two objects, nextValue reads only the
				            		// first.
				            		dataResult = dataResult.replace("[", "");
				            		dataResult = dataResult.replace("]", "");
				            		JSONTokener jsonParser1 = new JSONTokener(dataResult);
				            		JSONObject response1 = (JSONObject)jsonParser1.nextValue();
				            		String uid = response1.getString("uid");
				            		Log.i("applog","uid:"+uid);
				            		// These keys are what MainActivity.autoLogin reads back.
				            		// commit writes synchronously, which this worker thread can
				            		// afford.
				            		editor.putString("uid", uid);
				            		editor.putString("uname", account);
				            		editor.putString("password", password);
				            		editor.commit();
				            		pd.dismiss();
				            		verticalScrollLayoutActivity.setAccountTV(account);
				                	handler.post(new Runnable() {
				                		public void run() {
				                			Toast.makeText(LoginActivity2.this, getResources().getString(R.string.login_success), Toast.LENGTH_LONG).show();
				                			}
				                		});
				                	// Opens VerticalScrollLayoutActivity and finishes this screen,
				                	// so back navigation does not return to the sign-in form.
				                	Intent intent = new Intent();
				                	intent.setClass(LoginActivity2.this, VerticalScrollLayoutActivity.class);
				        			startActivity(intent);
				        			LoginActivity2.this.finish();
			    					break;
			    				default:
			    					break;
			    				}
			            	}
				        } else {
				        	throw new IOException(httpResponse.getStatusLine().toString());// 非200与请求失败一样提示
				        }
				    } catch (Exception e) {
						// Reached on network errors, non-200 replies, malformed JSON, a
						// non-numeric status or a missing key. Each of these shows the same
						// request_error toast.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(LoginActivity2.this, getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
							}
						});
					}
				}catch (Exception e) {
					// Catches only what escapes the field checks and the inner catch, and prints
					// it without telling the user.
					e.printStackTrace();
				}
				pd.dismiss();// 请求失败或回复不是成功时也关掉等待框
				super.run();
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Returns to LoginRegisterActivity and finishes this screen, so it is not left on the back
		// stack.
		case R.id.back:{
			intent.setClass(this, LoginRegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		// Tapping either field makes its cursor visible.
		case R.id.account_et:{
			accountEdit.setCursorVisible(true);
			break;
		}
		case R.id.password_et:{
			passwordEdit.setCursorVisible(true);
			break;
		}
		case R.id.login_btn:{
			login();
			break;
		}
		// Like back, registration replaces this screen rather than stacking on top of it.
		case R.id.reg_tv:{
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		// Does not finish, so leaving password recovery returns to this sign-in form.
		case R.id.find_tv:{
			intent.setClass(this, FindPasswordActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

}
