/*
 * Stand-in for the SlidingMenu library, written for this project. It is not the library: it has
 * only the members VerticalScrollLayoutActivity calls. The menu layout lies behind the activity's
 * content; showing the menu moves the content aside (no animation) so that mBehindOffset pixels
 * of it stay visible. A tap on that visible strip hides the menu again, and a swipe towards the
 * menu side opens it when the touch mode allows.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	// setMode: the menu lies on the left (0) or on the right (1)
	private static final int MODE_RIGHT = 1;
	// setTouchModeAbove: swipe from the edge (0), from anywhere (1), not at all (2)
	private static final int TOUCHMODE_MARGIN = 0;
	private static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mBehind;
	private View mMenu;
	private View mContent;

	private int mMode = 0;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset = 0;
	private int mShadowWidth = 0;
	private Drawable mShadow;
	// Stored only: without a slide the menu is never shown half open, so there is nothing to fade.
	private float mFadeDegree;
	private boolean mStatic = false;
	private boolean mMenuOpen = false;

	private final int mTouchSlop;
	private final int mTouchMargin;
	private float mDownX;
	private float mDownY;
	private boolean mSwipe = false;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTouchMargin = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
		layBehind();
		applyOffset();
	}

	public void setTouchModeAbove(int i) {
		mTouchModeAbove = i;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** Pixels of the content that stay visible while the menu is shown. */
	public void setBehindOffset(int i) {
		mBehindOffset = i;
		layBehind();
		applyOffset();
	}

	public void setFadeDegree(float f) {
		mFadeDegree = f;
	}

	/**
	 * Moves the activity's content view into this menu and puts the menu in its place. The caller
	 * passes 1 (only the content slides, not the title), which is what this stand-in does.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity
				.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mContent = content;
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		applyOffset();
	}

	public void setMenu(int res) {
		mMenu = LayoutInflater.from(getContext()).inflate(res, null);
		mBehind.removeAllViews();
		mBehind.addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return mMenu;
	}

	public void showMenu(boolean animate) {
		mMenuOpen = true;
		applyOffset();
	}

	/** Static or not, the content is shown; a static menu cannot be swiped open. */
	public void setStatic(boolean b) {
		mStatic = b;
		showContent();
	}

	private void showContent() {
		mMenuOpen = false;
		applyOffset();
	}

	// The menu takes the part of the width that the content leaves free.
	private void layBehind() {
		if (mMode == MODE_RIGHT) {
			mBehind.setPadding(mBehindOffset, 0, 0, 0);
		} else {
			mBehind.setPadding(0, 0, mBehindOffset, 0);
		}
	}

	private void applyOffset() {
		if (mContent == null) {
			return;
		}
		int dx = 0;
		if (mMenuOpen) {
			dx = getWidth() - mBehindOffset;
			if (mMode == MODE_RIGHT) {
				dx = -dx;
			}
		}
		mContent.setTranslationX(dx);
		mBehind.setVisibility(mMenuOpen ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyOffset();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuOpen && mShadow != null && mShadowWidth > 0) {
			// along the edge of the content that faces the menu
			int edge = mMode == MODE_RIGHT ? mBehindOffset : getWidth()
					- mBehindOffset - mShadowWidth;
			mShadow.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
	}

	// x lies on the strip of content that stays visible while the menu is shown
	private boolean onContent(float x) {
		if (mMode == MODE_RIGHT) {
			return x < mBehindOffset;
		}
		return x > getWidth() - mBehindOffset;
	}

	// x lies near the side where the menu comes from
	private boolean nearMenuEdge(float x) {
		if (mMode == MODE_RIGHT) {
			return x > getWidth() - mTouchMargin;
		}
		return x < mTouchMargin;
	}

	// Returns true when the menu takes over the gesture.
	private boolean handleTouch(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			if (mMenuOpen) {
				mSwipe = false;
				return onContent(mDownX);
			}
			mSwipe = !mStatic
					&& (mTouchModeAbove == TOUCHMODE_FULLSCREEN || (mTouchModeAbove == TOUCHMODE_MARGIN && nearMenuEdge(mDownX)));
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mSwipe) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				boolean towardsMenu = mMode == MODE_RIGHT ? dx < -mTouchSlop
						: dx > mTouchSlop;
				if (towardsMenu && Math.abs(dx) > Math.abs(dy)) {
					mSwipe = false;
					showMenu(false);
					return true;
				}
			}
			return false;
		case MotionEvent.ACTION_UP:
			if (mMenuOpen && onContent(mDownX) && onContent(ev.getX())) {
				showContent();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		return true;
	}
}
