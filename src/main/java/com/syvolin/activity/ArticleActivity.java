package com.syvolin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Shows one article of the tips page. The extra "s" names the article's page in the assets.
 */
public class ArticleActivity extends Activity implements OnClickListener{

	RelativeLayout back;
	WebView web;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_article);
		
		initView();

	}

	private void initView() {
		back =(RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		web = (WebView)findViewById(R.id.webview);
		web.loadUrl("file:///android_asset/" + getIntent().getStringExtra("s"));
		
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
