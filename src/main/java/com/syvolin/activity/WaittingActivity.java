/*
 * Keeps a waiting screen up and consumes every touch on it. A daemon Timer fires every 500 ms and
 * posts the values 1, 2, 3 in rotation to myHandler, which swaps the spinner image's background
 * among three drawables. The broadcast receiver registered in onCreate ends the screen, and
 * onDestroy cancels the timer and unregisters the receiver.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Waiting screen that cycles a spinner image and closes itself when the
 * "com.syvolin.activity.Waitting" broadcast arrives.
 */
public class WaittingActivity extends Activity {
	private LinearLayout layout;
	private Timer timer;
	/**
	 * Cycles 1 to 3; only the timer thread reads and writes it.
	 */
	int index = 1;
	private IntentFilter mFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_dialog);

		ImageView img1 = (ImageView) findViewById(R.id.d_img);
		AnimationDrawable spinner = (AnimationDrawable) img1.getBackground();
		spinner.start();
		
		mFilter = new IntentFilter();
		mFilter.addAction("com.syvolin.activity.Waitting");
		
		registerReceiver(mReceiver, mFilter);
		layout = (LinearLayout) this.findViewById(R.id.wait_layout);

		// A daemon timer thread does not keep the process alive.
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				// Wraps after 3, giving the sequence 1, 2, 3, 1, and so on.
				if (index > 3) {
					index = 1;
				}
				message.what = index;
				index++;
				// The message goes to myHandler, whose handleMessage changes the image.
				myHandler.sendMessage(message);
			}
		};
		// First tick at once, then every 500 ms.
		timer.schedule(task, 0, 500);

	}

	// 关闭时停掉计时器，注销接收器
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks, so no messages follow after the activity is gone.
		timer.cancel();
		unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps taps from acting on this screen.
		return true;
	}

	public void exitbutton1(View v) {
		;
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each code selects one of three frames; other codes are ignored.
			switch (msg.what) {
			case 1:
				((ImageView) findViewById(R.id.d_img))
						.setBackgroundResource(R.drawable.d_s_1);
				break;
			case 2:
				((ImageView) findViewById(R.id.d_img))
						.setBackgroundResource(R.drawable.d_s_2);
				break;
			case 3:
				((ImageView) findViewById(R.id.d_img))
						.setBackgroundResource(R.drawable.d_s_3);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.syvolin.activity.Waitting".equals(action)) {
				Log.d("bleManager", "ACTION_STATE_CHANGED");
				WaittingActivity.this.finish();
				// For an ordered broadcast this keeps lower-priority receivers from getting it.
				abortBroadcast();
			}
		}
	};
}
