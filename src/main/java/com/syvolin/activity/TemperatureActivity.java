/*
 * Gathers one temperature value per day for the last SyvoLin.bigPeriod days and plots them in a
 * bundled HTML page inside a WebView. getTemperature walks from the oldest day to today and
 * appends the stored value, or "0.0" when none is found, so the list holds bigPeriod entries in
 * date order. Once the page has loaded, the start date, the period length and the values are
 * passed to the page's InitReport JavaScript function.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.syvolin.bean.BodyLog;
import com.syvolin.dao.iYyeeBodyLogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TemperatureActivity extends Activity implements View.OnClickListener {

	RelativeLayout back;
	ArrayList<String> TemperatureList = new ArrayList<String>();
	SimpleDateFormat sdf;
	String startDate;
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_temperature);
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		initView();
		getTemperature();
		Log.i("0613", "weightListSize:" + TemperatureList.size());
		Log.i("0613", "weightList:" + TemperatureList);
		WebView webview = (WebView) findViewById(R.id.webview_t);

		webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		WebSettings webSetting = webview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);

		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient());
		webview.requestFocus();
		webview.loadUrl("file:///android_asset/TemperatureStatistics.html");

		// 页面加载完成后传入体温数据
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					// The offset is -(bigPeriod - 1) days, e.g. bigPeriod 7 gives -6, the same day
					// as the first value getTemperature adds.
					startDate = sdf.format(addDate(new Date(),
							Long.parseLong("-" + (SyvoLin.bigPeriod - 1)))).replace("-", "/");
					Log.i("0612", "startDate:" + startDate);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Log.i("06131", "startDate:" + startDate + "===bigPeriod:"
						+ SyvoLin.bigPeriod);
				// List.toString gives [a, b]; replacing the brackets with quotes makes one
				// JavaScript string literal, e.g. '36.5, 0.0'.
				view.loadUrl("javascript:InitReport('" + startDate + "', "
						+ SyvoLin.bigPeriod + ", "
						+ TemperatureList.toString().replace("[", "'").replace("]", "'") + ");");
			}
		});

	}

	private void getTemperature() {
		iYyeeBodyLogHelper helper = new iYyeeBodyLogHelper(this.getBaseContext());
		// i runs from -bigPeriod to -1, so i + 1 covers offsets -(bigPeriod - 1) through 0, today
		// last.
		for (int i = -SyvoLin.bigPeriod; i < 0; i++) {
			Date date;
			try {
				date = addDate(new Date(), i+1);
				BodyLog body = helper.SelectBodyByLogDate(sdf.format(date));
				if (body != null) {

					// Stored zeros and missing records both become "0.0", keeping exactly one
					// entry per day.
					if ((body.Temperature + "").equals("0.0")) {

						TemperatureList.add("0.0");
					} else {
						TemperatureList.add(body.Temperature + "");
					}

				}else if(body == null){
					TemperatureList.add("0.0");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	private void initView() {
		back = (RelativeLayout) this.findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		}
	}
	
	/**
	 * Shifts a date by whole days as 86,400,000 ms each; day is a long, so the product is computed
	 * in long, e.g. -6 gives -518,400,000 ms.
	 */
	public Date addDate(Date d,long day) throws ParseException {
        long time = d.getTime();
        time += day * 24 * 60 * 60 * 1000;
        return new Date(time);
    }

}
