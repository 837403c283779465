/*
 * Account screen that shows the saved "uname" from the "syvolin" preferences and handles three
 * clicks: back closes the screen, the password row opens EditPasswordActivity, and logout clears
 * the stored account and closes. onCreate opens the preferences and editor before initView,
 * because initView reads the account name from them.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AccountInfoActivity extends Activity implements OnClickListener{

	RelativeLayout back;
	TextView accountTV;
	LinearLayout logoutLL, editPasswordLL;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	VerticalScrollLayoutActivity verticalScrollLayoutActivity;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_info);
		
		// This is the same "syvolin" preference file the help and calendar code open, so values
		// written here are the ones those screens read.
		sp = getSharedPreferences("syvolin", Context.MODE_PRIVATE);
	    editor = sp.edit();
		
		// The instance is made with new rather than started as a screen, and it is used only for
		// the setLoginStatus call during logout.
		verticalScrollLayoutActivity=new VerticalScrollLayoutActivity();
		
		initView();

	}

	private void initView() {
		back =(RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		editPasswordLL = (LinearLayout)findViewById(R.id.find_password_ll);
		editPasswordLL.setOnClickListener(this);
		
		logoutLL = (LinearLayout)findViewById(R.id.logout_ll);
		logoutLL.setOnClickListener(this);
		
		accountTV = (TextView)findViewById(R.id.account_tv);
		// The empty default leaves the label blank when no account is stored.
		String account = sp.getString("uname", "");
		accountTV.setText(account);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.find_password_ll:
			// The password screen opens on top of this one, which stays open underneath.
			editPassword();
			break;
		case R.id.logout_ll:
			logout();
			break;
			
		default:
			break;
		}
		
	}
	
	private void editPassword(){
		Intent intent = new Intent();
		intent.setClass(AccountInfoActivity.this, EditPasswordActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Clears uid, token and password and removes uname, so the account label falls back to the
	 * "click to login" text and autoLogin finds no saved account. commit() writes synchronously
	 * before the screen closes.
	 */
	private void logout() {
		verticalScrollLayoutActivity.setLoginStatus(false);
		
		editor.putString("uid", "");
		editor.putString("token", "");
		editor.remove("uname");
		editor.putString("password", "");
		editor.commit();
		
		Toast.makeText(this, getResources().getString(R.string.logout_success), Toast.LENGTH_LONG).show();
		
		finish();
	}

}
