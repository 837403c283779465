/*
 * Charts weight for the last SyvoLin.bigPeriod days in a local HTML page. onCreate first fills
 * weightList from the body-log database, one entry per day with the oldest first. Only then does
 * it load WeightStatistics.html into a WebView. When the page finishes loading, it calls the
 * page's InitReport function with the start date, the day count and the weights. Because getWeight
 * runs synchronously before loadUrl, the list is complete before the page can finish.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.syvolin.bean.BodyLog;
import com.syvolin.dao.iYyeeBodyLogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WeightActivity extends Activity implements View.OnClickListener {
	RelativeLayout back;
	SimpleDateFormat sdf;
	ArrayList<String> weightList = new ArrayList<String>();
	String startDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weight);
		// Same yyyy-MM-dd pattern as the date keys passed to SelectBodyByLogDate.
		sdf = new SimpleDateFormat("yyyy-MM-dd");

		initView();
		getWeight(); // 获取期间的体重数据列表
		Log.i("0613", "weightListSize:" + weightList.size());
		Log.i("0613", "weightList:" + weightList);
		WebView webview = (WebView) findViewById(R.id.webview_w);
		
		webview.setOverScrollMode(View.OVER_SCROLL_NEVER);  //滚动不会越过内容视线
		
		// 打开js支持
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		// 当webview调用loadurl方法的时候不跳转到浏览器
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient());
		webview.requestFocus();
		webview.loadUrl("file:///android_asset/WeightStatistics.html");
		// This client replaces the one set above. Its onPageFinished is what pushes the data into
		// the page.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					// With bigPeriod 30, the string "-29" parses to -29, giving the date 29 days
					// back, which is the date of weightList's first entry, with slashes in place
					// of dashes. If bigPeriod is 0, the string is "--1", parseLong throws, and
					// startDate stays null.
					startDate = sdf.format(addDate(
							new Date(),
							Long.parseLong("-" + (SyvoLin.bigPeriod - 1))))
							.replace("-", "/");
					Log.i("0612", "startDate:" + startDate);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Log.i("06131", "startDate:" + startDate + "===bigPeriod:"
						+ SyvoLin.bigPeriod);
				// The list's toString gives "[a, b]", and swapping the brackets for quotes yields
				// a call like InitReport('yyyy/MM/dd', 30, '0.0, 52.5, ...').
				view.loadUrl("javascript:InitReport('"
						+ startDate
						+ "', "
						+ SyvoLin.bigPeriod
						+ ", "
						+ weightList.toString().replace("[", "\'")
								.replace("]", "\'") + ");");
			}
		});
	}

	/**
	 * Loops i from -bigPeriod to -1 and offsets by i+1. For 30 that covers today-29 through today,
	 * oldest first. It adds one string per day, using "0.0" when no row exists. Entries append to
	 * the field, so each call lengthens the list.
	 */
	private void getWeight() {
		iYyeeBodyLogHelper operate = new iYyeeBodyLogHelper(getBaseContext());
		for (int i = -SyvoLin.bigPeriod; i < 0; i++) {
			try {
				Date date = addDate(new Date(), i + 1);
				BodyLog body = operate.SelectBodyByLogDate(sdf.format(date));
				if (body != null) {
					// String.valueOf(0f) is "0.0", so a zero weight and a missing row give the
					// same entry.
					if(String.valueOf(body.getWeight()).equals("0.0")) {
						weightList.add("0.0");
					} else {
						weightList.add(body.getWeight() + "");
					}
				} else if (body == null) {
					weightList.add("0.0");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View p) {
		switch (p.getId()) {
		case R.id.back:
			WeightActivity.this.finish();
			break;

		default:
			break;
		}
	}

	// 日期加上指定天数
	public Date addDate(Date d, long day) throws ParseException {
		long time = d.getTime();
		day = day * 24 * 60 * 60 * 1000;
		time += day;
		return new Date(time);
	}
}
