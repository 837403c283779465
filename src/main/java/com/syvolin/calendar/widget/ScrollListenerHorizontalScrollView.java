/*
 * Reports this horizontal scroll view's scroll state to a listener, and sends offset messages to a
 * Handler given by setHandler. setHandler must be called before any touch arrives. Dragging
 * reports state 2. After the finger lifts, a runnable polls the offset every 50 ms and reports 0
 * once two readings match.
 */
package com.syvolin.calendar.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 支持监听水平方向的ScrollView视图
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

	private ScrollViewListener scrollViewListener = null;

	public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListenerHorizontalScrollView(Context context) {
		super(context);
	}



	/**
	 * Sends a message with what set to the given code and obj set to the current horizontal offset
	 * as an Integer.
	 */
	public void updateScroll(int whatType){
		Message	msg	= mHandler.obtainMessage();
		msg.what = whatType;
		msg.obj	 = getScrollX();
		mHandler.sendMessage(msg);
	}

	int[] scrolltype = { 0, 1, 2 };
	private Context context;
	private Handler mHandler;
	private int whatType;




	/**
	 * 手指抬起时调用mHandler.post(scrollRunnable);
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			mHandler.post(scrollRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollType = 2;
			if (scrollViewListener != null){
				scrollViewListener.onScrollChanged(scrollType);
			}
			updateScroll(whatType);

			// Cancels any poll still pending from an earlier lift, so it cannot report a stop in
			// the middle of a drag.
			mHandler.removeCallbacks(scrollRunnable);
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The large negative start makes the first poll after construction count as moving.
	 */
	private int currentX = -9999999;
	private int scrollType = 0;
	private int scrollDealy = 50;

	/**
	 * ScrollView滚动监听逻辑
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Two readings 50 ms apart that match mean the fling has ended: 120 then 120 reports
			// 0, while 120 then 180 reports 2 and polls again.
			if (getScrollX() == currentX) {
				Log.d("", "停止滚动");
				scrollType = 0;
				if (scrollViewListener != null){
					scrollViewListener.onScrollChanged(scrollType);
				}

				updateScroll(whatType);
				mHandler.removeCallbacks(this);
			} else {
				Log.d("", "Fling。。。。。");
				scrollType = 2;
				if (scrollViewListener != null){
					scrollViewListener.onScrollChanged(scrollType);
				}

				currentX = getScrollX();
				mHandler.postDelayed(this, scrollDealy);
			}
		}
	};

	public void setHandler(Context context, Handler handler, int whatType) {
		this.context = context;
		mHandler = handler;
		this.whatType = whatType;
	}

	//设置滚动
	public void setOnScrollStateChangedListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}


	//滚动监听接口
	public interface ScrollViewListener {
		void onScrollChanged(int scrollType);
	}

}
