package com.syvolin.activity;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one article of the tips page. The extra "s" names the article's page in the assets.
 */
public class ArticleActivity extends AppActivity {

	WebView web;

	{
		layout = R.layout.activity_article;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		web = (WebView)findViewById(R.id.webview);
		web.loadUrl("file:///android_asset/" + getIntent().getStringExtra("s"));
	}

}
