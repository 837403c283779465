/*
 * Draws a fixed legend for calendar colours: four filled swatches, each followed by its label
 * text, in one row. Every position comes from fractions of the display width, which is read once
 * when the view is created. Each label is centred in a box from 10 to 45 px, and each swatch sits
 * from 25 to 35 px. The colours come from layout attributes, and the labels are fixed strings.
 */
package com.syvolin.widget.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.syvolin.activity.R;

/**
 * 日历颜色图例控件*/
public class LineChar5 extends View
{
	private Paint mPaint = new Paint();

	/**
	 * Read during field initialisation, so the layout follows the screen width at construction and
	 * not the view's measured size or any later change.
	 */
	private DisplayMetrics dm = getResources().getDisplayMetrics();
	private int ScrHeight = dm.heightPixels;
	private int ScrWidth = dm.widthPixels;

	private Rect targetRect;
	private int color_calendar_textcolor;
	private int color_calendar_eggday;
	private int color_calendar_eggperiod;
	private int color_calendar_yimaynow;
	private int color_calendar_estimate;
	private int estimate_length ;
	private int everylength; 
    private int every_interval;
	/**
	 * 从布局属性中读取各颜色
	 * */
	public LineChar5(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Reads the five colours from the CircleTextView styleable; any attribute left out of the
		// layout draws black.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CircleTextView);
		color_calendar_textcolor = mTypedArray.getColor(R.styleable.CircleTextView_color_calendar_textcolor, Color.BLACK);
		color_calendar_eggday = mTypedArray.getColor(R.styleable.CircleTextView_color_calendar_eggday, Color.BLACK);
		color_calendar_eggperiod = mTypedArray.getColor(R.styleable.CircleTextView_color_calendar_eggperiod, Color.BLACK);
		color_calendar_yimaynow = mTypedArray.getColor(R.styleable.CircleTextView_color_calendar_yimaynow, Color.BLACK);
		color_calendar_estimate = mTypedArray.getColor(R.styleable.CircleTextView_color_calendar_estimate, Color.BLACK);
		mTypedArray.recycle();

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		//  画笔配置
		mPaint.setStyle(Style.FILL);
		mPaint.setStrokeWidth(5);
		// Text size and every offset below are raw pixels, not scaled by density.
		mPaint.setTextSize(25);
		mPaint.setAntiAlias(true);

		Log.i("S", ScrWidth+"");
		// Slot widths: on a 1080 px display, estimate_length = (int)(1080 * 0.10415) = 112,
		// everylength = (int)(74.52) = 74 and every_interval = (int)(45.36) = 45. Swatches and
		// short label boxes are everylength wide, and the longer predicted-period label gets
		// estimate_length.
		estimate_length = (int) (ScrWidth * 0.10415);
		everylength = (int) (ScrWidth* 0.069);
		every_interval = (int) (ScrWidth * 0.042);
		// 1. 生理期
		mPaint.setColor(color_calendar_yimaynow);
		// First swatch, a 10 px high bar starting one every_interval in: 45 to 119 with the
		// example widths.
		targetRect = new Rect(every_interval, 25,
				every_interval + everylength, 35);
		// 计算文字基线
		FontMetricsInt fontMetrics1 = mPaint.getFontMetricsInt();
		int baseline1 = targetRect.top
				+ (targetRect.bottom - targetRect.top - fontMetrics1.bottom+ fontMetrics1.top)/ 2 - fontMetrics1.top;
		// 居中绘制
		mPaint.setTextAlign(Align.CENTER);
		canvas.drawRect(targetRect, mPaint);
		
		//画文字
		mPaint.setColor(color_calendar_textcolor);
		targetRect = new Rect(every_interval+everylength+every_interval, 10,
				every_interval+everylength+every_interval+everylength, 45);
		// 计算文字基线
		FontMetricsInt fontMetrics2 = mPaint.getFontMetricsInt();
		// Centres the text vertically: the text height is bottom - top, so half the spare room
		// goes above it, and subtracting top moves down to the baseline. If the metrics were top =
		// -26 and bottom = 7, the 35 px box starting at 10 gives 10 + (35 - 33) / 2 + 26 = 37.
		int baseline2 = targetRect.top
				+ (targetRect.bottom - targetRect.top - fontMetrics2.bottom+ fontMetrics2.top)/ 2 - fontMetrics2.top;
		// 居中绘制
		mPaint.setTextAlign(Align.CENTER);
		// With Align.CENTER the x passed is the box centre, so the label is centred horizontally;
		// this first label box runs from 164 to 238 in the example.
		canvas.drawText("生理期",  targetRect.centerX(),baseline2, mPaint);

		// 2. 预测生理期
		mPaint.setColor(color_calendar_estimate);
		// Each later item starts one every_interval past the previous box: here 283 to 357.
		targetRect = new Rect(every_interval+everylength+every_interval+everylength+every_interval, 25,
				every_interval+everylength+every_interval+everylength+every_interval+everylength, 35);
		
		// 计算文字基线
		FontMetricsInt fontMetrics3 = mPaint.getFontMetricsInt();
		int baseline3 = targetRect.top
				+ (targetRect.bottom - targetRect.top - fontMetrics3.bottom+ fontMetrics3.top)/ 2 - fontMetrics3.top;
				
		mPaint.setTextAlign(Align.CENTER);
		canvas.drawRect(targetRect, mPaint);
		
		//画文字
		mPaint.setColor(color_calendar_textcolor);
		// The long label box is shifted a further 10 px and is estimate_length wide: 412 to 524 in
		// the example.
		targetRect = new Rect(every_interval+everylength+every_interval+everylength+every_interval+everylength+every_interval+10, 10,
				every_interval+everylength+every_interval+everylength+every_interval+everylength+every_interval+estimate_length+10, 45);
		// 计算文字基线
		FontMetricsInt fontMetrics4 = mPaint.getFontMetricsInt();
		int baseline4 = targetRect.top
				+ (targetRect.bottom - targetRect.top - fontMetrics4.bottom+ fontMetrics4.top)/ 2 - fontMetrics4.top;
		// 居中绘制
		mPaint.setTextAlign(Align.CENTER);
		canvas.drawText("预测生理期",  targetRect.centerX(),baseline4, mPaint);
		
		// 3. 排卵期
		mPaint.setColor(color_calendar_eggperiod);
		// The sum is four everylength, four every_interval, estimate_length and 10, which puts the
		// third swatch at 598 to 672 with the example widths.
		targetRect = new Rect(everylength+everylength+every_interval+everylength+every_interval+everylength+every_interval+estimate_length+every_interval+10, 25,
				everylength+everylength+every_interval+everylength+every_interval+everylength+every_interval+estimate_length+every_interval+everylength+10, 35);
		
		// 计算文字基线
		FontMetricsInt fontMetrics5 = mPaint.getFontMetricsInt();
		int baseline5 = targetRect.top
				+ (targetRect.bottom - targetRect.top - fontMetrics5.bottom+ fontMetrics5.top)/ 2 - fontMetrics5.top;
		
		// 居中绘制
		mPaint.setTextAlign(Align.CENTER);
		canvas.drawRect(targetRect, mPaint);
		
		//画文字
		mPaint.setColor(color_calendar_textcolor);
		// From here on the fixed shift is 25 px instead of 10; this label box runs from 703 to
		// 777.
		targetRect = new Rect(every_interval+everylength+every_interval+everylength+every_interval+everylength+every_interval+estimate_length+every_interval+everylength+every_interval+25, 10,
				every_interval+everylength+every_interval+everylength+every_interval+everylength+every_interval+estimate_length+every_interval+everylength+every_interval+everylength+25, 45);
		// 计算文字基线
		FontMetricsInt fontMetrics6 = mPaint.getFontMetricsInt();
		int baseline6 = targetRect.top
				+ (targetRect.bottom - targetRect.top - fontMetrics6.bottom+ fontMetrics6.top)/ 2 - fontMetrics6.top;
		// 居中绘制
		mPaint.setTextAlign(Align.CENTER);
		canvas.drawText("排卵期",  targetRect.centerX(),baseline6, mPaint);
		
		// 4. 排卵日
		mPaint.setColor(color_calendar_eggday);
		// Fourth swatch: 822 to 896 with the example widths.
		targetRect = new Rect(every_interval+everylength+every_interval+everylength+every_interval+everylength+every_interval+estimate_length+every_interval+everylength+every_interval+everylength+every_interval+25, 25,
				every_interval+everylength+every_interval+everylength+every_interval+everylength+every_interval+estimate_length+every_interval+everylength+every_interval+everylength+every_interval+everylength+25, 35);
		
		// 计算文字基线
		FontMetricsInt fontMetrics7 = mPaint.getFontMetricsInt();
		int baseline7 = targetRect.top
				+ (targetRect.bottom - targetRect.top - fontMetrics7.bottom+ fontMetrics7.top)/ 2 - fontMetrics7.top;
		
		// 居中绘制
		mPaint.setTextAlign(Align.CENTER);
		canvas.drawRect(targetRect, mPaint);
		
		//画文字
		mPaint.setColor(color_calendar_textcolor);
		// Last label box, 941 to 1015, so on a 1080 px display the legend ends 65 px before the
		// right edge.
		targetRect = new Rect(every_interval+everylength+every_interval+everylength+every_interval+everylength+every_interval+estimate_length+every_interval+everylength+every_interval+everylength+every_interval+everylength+every_interval+25, 10,
				every_interval+everylength+every_interval+everylength+every_interval+everylength+every_interval+estimate_length+every_interval+everylength+every_interval+everylength+every_interval+everylength+every_interval+everylength+25, 45);
		// 计算文字基线
		FontMetricsInt fontMetrics8 = mPaint.getFontMetricsInt();
		int baseline8 = targetRect.top
				+ (targetRect.bottom - targetRect.top - fontMetrics8.bottom+ fontMetrics8.top)/ 2 - fontMetrics8.top;
		// 居中绘制
		mPaint.setTextAlign(Align.CENTER);
		canvas.drawText("排卵日",  targetRect.centerX(),baseline8, mPaint);
	}
}
