/*
 * Shows a temperature line chart and a status chart filled with fixed sample values, a month/year
 * header that the arrow images step through, and a tips panel that slides up and down. Each
 * onResume rebinds the views and listeners and then reloads the sample data, so the view lookups
 * happen before any chart or click code runs. All clicks go through one onClick; the slide toggle
 * relies on the isOut flag and on slideView rebuilding both animator sets just before one of them
 * starts.
 */
package com.syvolin.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvolin.widget.table.Coordinate;
import com.syvolin.widget.table.LineChar;
import com.syvolin.widget.table.LineChar2;
import com.syvolin.widget.table.Status;

import java.util.ArrayList;
import java.util.List;

public class FragmentPage1 extends Activity implements View.OnClickListener {

	private LineChar line1;
	private LineChar2 line2;
	private ImageView myDeviceImg, editImg,slideImg;
	/**
	 * Last value produced by getTemper; because it is a field, an unrecognized temperature string
	 * returns whatever value the previous call left here.
	 */
	private int x;
	private ImageView lastMonth, nextMonth;
	private TextView monthTV, yearTV;
	private int currentMonth, currentYear;
	private RelativeLayout tipsLayout;
	/**
	 * True after the tips panel has been moved up by the out animation; it flips on every slide
	 * click to choose the next direction.
	 */
	private boolean isOut = false;
	private ScrollView scrollView;
	AnimatorSet bouncer,bouncer2;
	private ObjectAnimator animation,animation2,inAnimation,outAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_page1);
	}

	@Override
	public void onResume() {
		// initView must run first, because initChar writes into line1 and line2, which are only
		// assigned there.
		initView();
		initChar();
		Log.i("test", "hello world");
		super.onResume();
	}

	/**
	 * 功能:为温度折线图和状态图填充示例数据
	 */
	private void initChar() {
		// Seven points whose first values are 1 to 7; the second value comes from getTemper, so
		// for example "37.4" gives 8.
		List<Coordinate> list = new ArrayList<Coordinate>();
		list.add(new Coordinate(1, getTemper("38.0")));
		list.add(new Coordinate(2, getTemper("36.3")));
		list.add(new Coordinate(3, getTemper("38.0")));
		list.add(new Coordinate(4, getTemper("36.9")));
		list.add(new Coordinate(5, getTemper("37.9")));
		list.add(new Coordinate(6, getTemper("38.0")));
		list.add(new Coordinate(7, getTemper("37.4")));
		// setList takes a list of series, so the single series is wrapped in an outer list; the
		// status rows below are wrapped the same way.
		List<List<Coordinate>> l = new ArrayList<List<Coordinate>>();
		l.add(list);
		line1.setList(l);
		List<Status> list2 = new ArrayList<Status>();
		list2.add(new Status(1, 0, 1, 0, 0, 1, 0));
		list2.add(new Status(2, 1, 1, 0, 1, 0, 0));
		list2.add(new Status(3, 0, 0, 1, 0, 0, 1));
		List<List<Status>> l2 = new ArrayList<List<Status>>();
		l2.add(list2);
		line2.setList(l2);
	}

	/**
	 * Title:初始化view
	 */
	private void initView() {
		tipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
		slideImg = (ImageView) findViewById(R.id.slide_img);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		monthTV = (TextView) findViewById(R.id.title_month);
		yearTV = (TextView) findViewById(R.id.title_year);
		line1 = (LineChar) findViewById(R.id.lineChar1);
		line2 = (LineChar2) findViewById(R.id.lineChar2);
		myDeviceImg = (ImageView) findViewById(R.id.myDeviceImg); // 我的设备
		editImg = (ImageView) findViewById(R.id.edit_img);
		lastMonth = (ImageView) findViewById(R.id.last_month_img);
		nextMonth = (ImageView) findViewById(R.id.next_month_img);

		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning true consumes every touch, so the user cannot drag the scroll view.
				return true;
			}
		});
		
		slideImg.setOnClickListener(this);
		myDeviceImg.setOnClickListener(this);
		editImg.setOnClickListener(this);
		lastMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);

	}

	/**
	 * 功能：用于温度折线图，为当前温度赋予对应的坐标x
	 * */
	private int getTemper(String temper) {
		// Covers 35.6 to 38.0 in steps of 0.1, and each step up lowers the result by one, from 26
		// down to 2. Matching is by exact string, so "37" or "37.40" fall through to default.
		switch (temper) {
		case "35.6":
			x = 26;
			break;
		case "35.7":
			x = 25;
			break;
		case "35.8":
			x = 24;
			break;
		case "35.9":
			x = 23;
			break;
		case "36.0":
			x = 22;
			break;
		case "36.1":
			x = 21;
			break;
		case "36.2":
			x = 20;
			break;
		case "36.3":
			x = 19;
			break;
		case "36.4":
			x = 18;
			break;
		case "36.5":
			x = 17;
			break;
		case "36.6":
			x = 16;
			break;
		case "36.7":
			x = 15;
			break;
		case "36.8":
			x = 14;
			break;
		case "36.9":
			x = 13;
			break;
		case "37.0":
			x = 12;
			break;
		case "37.1":
			x = 11;
			break;
		case "37.2":
			x = 10;
			break;
		case "37.3":
			x = 9;
			break;
		case "37.4":
			x = 8;
			break;
		case "37.5":
			x = 7;
			break;
		case "37.6":
			x = 6;
			break;
		case "37.7":
			x = 5;
			break;
		case "37.8":
			x = 4;
			break;
		case "37.9":
			x = 3;
			break;
		case "38.0":
			x = 2;
			break;

		default:
			break;
		}
		return x;
	}

	// 回调函数-----------------------------------------------------------------------------------------

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.last_month_img:
			// The header text is the source of truth: month and year are re-read from the
			// TextViews on every click, so non-numeric text there makes parseInt throw
			// NumberFormatException.
			currentMonth = Integer.parseInt(monthTV.getText() + "");
			currentYear = Integer.parseInt(yearTV.getText() + "");
			// 如果之前是1月到现在是12月的时候
			currentMonth = currentMonth - 1;
			// Wraps across the year boundary: month 1 of year Y becomes month 12 of year Y-1.
			if (currentMonth <= 0) {
				currentMonth = 12;
				currentYear = currentYear - 1;
			}
			monthTV.setText(currentMonth + "");
			yearTV.setText(currentYear + "");
			break;
		case R.id.next_month_img:
			currentMonth = Integer.parseInt(monthTV.getText() + "");
			currentYear = Integer.parseInt(yearTV.getText() + "");

			currentMonth = currentMonth + 1;
			// Month 12 of year Y steps to month 1 of year Y+1.
			if (currentMonth >= 13) {
				currentMonth = 1;
				currentYear = currentYear + 1;
			}
			monthTV.setText(currentMonth + "");
			yearTV.setText(currentYear + "");
			break;
		case R.id.myDeviceImg:
			Intent intent = new Intent();
			intent.setClass(FragmentPage1.this, MyDeviceActivity.class);
			startActivity(intent);
			break;
		case R.id.slide_img:
			// Both animator sets are rebuilt on every click, so they exist before one of them is
			// started below.
			slideView();
			if(!isOut){
				bouncer2.start();
				slideImg.setImageDrawable(getResources().getDrawable(R.drawable.down_slide_selector));
				isOut = true;
			}else{
			bouncer.start();
			slideImg.setImageDrawable(getResources().getDrawable(R.drawable.up_slide_selector));
			isOut = false;
			}
			break;
		}
	}
	/**
	 * Title:view的滑动动画
	 */
	private void slideView() {
		bouncer = new AnimatorSet();
		bouncer2 = new AnimatorSet();
		
		// Alpha runs from 1 to 1, so opacity does not change; only the paired translation visibly
		// moves the panel, and each animation lasts 500 ms.
		animation = ObjectAnimator.ofFloat(tipsLayout, "alpha", 1f, 1f);
		animation.setDuration(500);
		animation2 = ObjectAnimator.ofFloat(tipsLayout, "alpha", 1f, 1f);
		animation2.setDuration(500);
		// Slides the panel from 360 px above its layout position back into place; outAnimation
		// does the reverse.
		inAnimation = ObjectAnimator.ofFloat(tipsLayout, "TranslationY", -360f, 0f);
		inAnimation.setDuration(500);
		
		outAnimation = ObjectAnimator.ofFloat(tipsLayout, "TranslationY", 0f, -360f);
		outAnimation.setDuration(500);
		
		bouncer.play(animation).with(inAnimation);
		bouncer2.play(animation2).with(outAnimation);
	}

}
