/*
 * Base screen that hides the title bar, shows the layout held in the layout field and closes
 * itself when the view with id back is clicked.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * The related-apps screen; the online store and about screens show their layouts through it.
 */
public class AppActivity extends Activity implements OnClickListener{

	RelativeLayout back;
	/**
	 * Subclasses reassign this in an instance initializer, which runs before onCreate. Every
	 * layout used must contain a back view, or the lookup returns null and setOnClickListener
	 * throws.
	 */
	int layout = R.layout.activity_app;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		
		back =(RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		default:
			break;
		}
		
	}

}
