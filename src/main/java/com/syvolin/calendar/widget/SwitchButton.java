/*
 * A custom-drawn toggle. Each click flips mChecked and redraws, and onDraw paints a rounded track
 * with a white knob whose side follows the state.
 */
package com.syvolin.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关
 */
public class SwitchButton extends View {

	private boolean mChecked = false;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, taps on a plain View would not reach performClick.
		setClickable(true);
	}

	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public boolean performClick() {
		// The state flips before super.performClick, so an attached click listener already reads
		// the new value from isChecked.
		mChecked = !mChecked;
		invalidate();
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 52 by 30 dp, which resolveSize may override under the parent's spec;
		// at density 2 that asks for 104 by 60 px.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		// 底色：开为粉色，关为灰色
		mPaint.setColor(mChecked ? Color.rgb(0xE9, 0x4E, 0x77) : Color.rgb(0xC8, 0xC8, 0xC8));
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		// 圆球：开在右，关在左
		mPaint.setColor(Color.WHITE);
		// The knob's radius is 2 px less than half the height, leaving a rim of track around it.
		canvas.drawCircle(mChecked ? w - r : r, r, r - 2, mPaint);
	}
}
