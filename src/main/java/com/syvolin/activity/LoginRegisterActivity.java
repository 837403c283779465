package com.syvolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

/**
 * First-run screen: leads to the login form or to registration.
 */
public class LoginRegisterActivity extends Activity implements OnClickListener{

	Button loginBtn, registerBtn;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_register);
		
		initView();

	}

	private void initView() {
		loginBtn = (Button)findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		
		registerBtn = (Button)findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
		
	}

	/**
	 * LoginActivity2 and RegisterActivity return here by starting this screen anew, so this one
	 * finishes once it has opened either.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_btn:
			intent.setClass(LoginRegisterActivity.this, LoginActivity2.class);
			startActivity(intent);
			finish();
			break;
		case R.id.register_btn:
			intent.setClass(LoginRegisterActivity.this, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
			
		default:
			break;
		}
		
	}

}
