/*
 * Shows a splash screen with one of three images picked at random, stretched to the display size.
 * After 3 seconds, or on a tap, it opens AppHelpActivity if the "isFirst" preference is true or
 * missing, and VerticalScrollLayoutActivity otherwise, then finishes. The timer task and the tap
 * listener build the same intent. A tap cancels the timer first, so the scheduled launch does not
 * start a second one.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvolin.util.BitmapUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动画面
 */
public class LoadingActivity extends Activity {
	/**
	 * Holds 0, 1 or 2 and picks the entry of the three-image array shown at startup.
	 */
	private int order;// 加载界面顺序
	private ImageView open_iv;// 启动界面
	private RelativeLayout rl_open;

	/**
	 * Read from preferences in onCreate, with true as the default when the key has never been
	 * written.
	 */
	private boolean isFirst = true; // 是否是第一次启动程序

	private ImageView skip_iv;// 跳过按钮
	private Bitmap baseBitmap;

	private boolean isClick = false;// 当前是否被点击，防止重复点击

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_loading);
		open_iv = (ImageView) findViewById(R.id.open_iv);
		rl_open = (RelativeLayout) findViewById(R.id.rl_open);
		skip_iv = (ImageView) findViewById(R.id.skip_iv);
		baseBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.tiaoguo);
		Log.i("esa", "bitmap");
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(
				Context.WINDOW_SERVICE);
		// 获取屏幕的宽度和高度
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		Log.i("nn", "width=" + width);
		Log.i("nn", "height=" + height);
		// The skip bitmap is passed to BitmapUtil with a factor of 0.4 on both axes, together with
		// the view that shows it.
		BitmapUtil.bitmapScale(baseBitmap, 0.4f, 0.4f, skip_iv);

		// The display's pixel size is written straight into the layout params, so the image fills
		// the screen.
		open_iv.getLayoutParams().height = height;
		open_iv.getLayoutParams().width = width;
		SharedPreferences sharedPreferences = getSharedPreferences("syvolin",
				Activity.MODE_PRIVATE);
		isFirst = sharedPreferences.getBoolean("isFirst", true);
		// nextInt(3) returns 0, 1 or 2, one value for each of the three drawables in the array
		// below.
		order = new Random().nextInt(3);
		open_iv.setImageDrawable(getResources().getDrawable(
				new int[] { R.drawable.ad_1, R.drawable.ad_2, R.drawable.ad_3 }[order]));
		final TimerTask tt = new TimerTask() {// 固定定时计划
			@Override
			public void run() {
				Intent intent = new Intent();
				if (isFirst) {
					intent.setClass(LoadingActivity.this, AppHelpActivity.class);
				} else {
					intent.setClass(LoadingActivity.this,
							VerticalScrollLayoutActivity.class);
				}
				startActivity(intent);// 跳转
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();// 关闭当前界面
			}
		};

		// true makes the timer thread a daemon, so it does not keep the process alive.
		final Timer timer = new Timer(true);
		timer.schedule(tt, 3000);// 三秒进入下一个界面
		rl_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling before navigating keeps the pending 3-second task from opening the
				// next screen again after the tap.
				timer.cancel();
				Intent intent = new Intent();
				if (isFirst) {
					intent.setClass(LoadingActivity.this, AppHelpActivity.class);
				} else {
					intent.setClass(LoadingActivity.this,
							VerticalScrollLayoutActivity.class);
				}
				startActivity(intent);// 跳转
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();// 关闭当前界面
			}
		});
	}
}
