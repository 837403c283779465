/*
 * Stacks its children vertically, each sized to the layout itself, and scrolls so that one child
 * fills it. A drag moves the scroll directly. On release, a fast fling or the nearest page picks
 * the target, and a Scroller animates there through computeScroll. mCurScreen tracks the target
 * page, and registered listeners hear each change of it.
 */
package com.syvolin.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 竖直方向分页的布局：每个子View占一屏高，上下滑动切换。
 */
public class VerticalScrollLayout extends ViewGroup {

	/**
	 * Fling threshold in pixels per second, matching computeCurrentVelocity(1000) in onTouchEvent.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the target page; it changes when a snap starts, not when the animation ends.
	 */
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mLastMotionY;
	private boolean mDragging = false;
	private ArrayList<ScrollLayoutChangeListener> listeners = new ArrayList<ScrollLayoutChangeListener>();

	public VerticalScrollLayout(Context context) {
		this(context, null);
	}

	public VerticalScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addChangeListener(ScrollLayoutChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured to exactly the layout's own size, so every page fills one screen.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		// After a size change, jump to the current page's new offset unless an animation is
		// running. For example, page 2 at height 700 scrolls to 1400.
		if (changed && mScroller.isFinished()) {
			scrollTo(0, mCurScreen * height);
		}
	}

	/**
	 * 直接跳到第whichScreen屏
	 */
	public void setToScreen(int whichScreen) {
		// Clamped to the valid pages: with 3 children, 5 becomes 2, and with no children it
		// becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mScroller.forceFinished(true);
		int lastScreen = mCurScreen;
		mCurScreen = whichScreen;
		scrollTo(0, whichScreen * getHeight());
		notifyChange(lastScreen);
	}

	/**
	 * 滑动到第whichScreen屏
	 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getHeight() - getScrollY();
		// The duration in ms equals the distance in px, so 800 px takes 800 ms.
		mScroller.startScroll(0, getScrollY(), 0, delta, Math.abs(delta));
		int lastScreen = mCurScreen;
		mCurScreen = whichScreen;
		invalidate();
		notifyChange(lastScreen);
	}

	private void notifyChange(int lastScreen) {
		if (lastScreen == mCurScreen) {
			return;
		}
		for (ScrollLayoutChangeListener listener : listeners) {
			listener.doChange(lastScreen, mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			// A touch that lands during an animation is taken at once, so the user can catch the
			// moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - mLastMotionY) > mTouchSlop) {
				mDragging = true;
				mLastMotionY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a positive delta, scrolling towards later pages. The result
			// is clamped between the first and last page.
			int deltaY = (int) (mLastMotionY - y);
			mLastMotionY = y;
			int maxY = (getChildCount() - 1) * getHeight();
			scrollTo(0, Math.max(0, Math.min(getScrollY() + deltaY, maxY)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) mVelocityTracker.getYVelocity();
			// A downward fling faster than 600 px/s goes to the previous page, and an upward one
			// goes to the next.
			if (velocityY > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityY < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				int height = getHeight();
				// Otherwise this rounds to the nearest page: height 800 and scrollY 1300 give
				// (1300+400)/800 = 2. A zero height keeps the current page and avoids dividing by
				// zero.
				snapToScreen(height == 0 ? mCurScreen : (getScrollY() + height / 2) / height);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
