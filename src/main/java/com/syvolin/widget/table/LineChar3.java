/*
 * Paints a single band of alternating purple hour blocks across a time range and labels each whole
 * hour as two digits plus am or pm. setList supplies a list of maps and a text size. onDraw takes
 * the range from the first map's start date and the last map's end date and hands it to
 * drawDuration, which scales the whole range to the screen width. The colors come from
 * CircleTextView style attributes and the band height from ConstantsSleep.LINECHAR3HEIGHT. The two
 * paints are static, so all instances share them and each constructor replaces them.
 */
package com.syvolin.widget.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.syvolin.activity.R;
import com.syvolin.util.ConstantsSleep;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class LineChar3 extends View{
	
	private int[] substartime;
	
	private int[] subendtime;
	
	private String text;
	
	private String pretext;
	
	private int count;
	
	private int lastOne;
	
	private int firstOne;
	
    private String date;
	
	private double duration;
	
	private int endtimepx;
	
	private Date day_start_clock;
	
	private Date day_end_clock;
	
	private int one_hour;
	
	private int beginHour;
	private int endHour;
	

	/*
	 * 用于控制绘图的变量
	 */
	private int color_first_purple;
	
	private int color_second_purple;
	
	private int color_dark_white;
	
	/**
	 * Display size in pixels; the width is the full length of the band.
	 */
	private int ScrHeight;
	
	private int ScrWidth;
	
	private static Paint mPaint;
	
	private static Paint amPaint;
	/*
	 * android 屏幕分辨率
	 */
	private DisplayMetrics dm;
	
	private Date startdate;
	private Date enddate;
	private int adjust_am_pm;
	//初始化Rect
	private Rect targetRect;
	
	private Map<String, Object> newmap;
	
	private List<Map<String, Object>> newlist;
	
	private String starttime;
	private String endtime;
	
	//文字大小
	private float textSize;
	
	
	
	/**
	 * Any color attribute the layout does not set falls back to black.
	 */
	public LineChar3(Context context, AttributeSet attrs) {
		super(context,attrs);
		// 实例化一个画笔对象
		mPaint = new Paint();
		amPaint = new Paint();
		dm = getResources().getDisplayMetrics();
		ScrHeight = dm.heightPixels;
		ScrWidth = dm.widthPixels;
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CircleTextView);
		// CircleTextView 样式属性下标
		color_dark_white = mTypedArray.getColor(R.styleable.CircleTextView_dark_white, Color.BLACK);
        
        color_first_purple = mTypedArray.getColor(R.styleable.CircleTextView_first_purple, Color.BLACK);
        
        color_second_purple = mTypedArray.getColor(R.styleable.CircleTextView_second_purple, Color.BLACK);
        mTypedArray.recycle();
	}
	
	/**
	 * Only stores the values; the band changes on the next onDraw, not because of this call.
	 */
	public void setList(List<Map<String, Object>> list, float textSize){
		this.newlist = list;
		this.textSize = textSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		one_hour = 60 *60* 1000;
		// Before setList nothing is drawn. newlist must hold at least one map. The first map needs
		// a Date under state_startdate, and the last needs a Date under state_enddate.
		if(newlist!=null){
		count = newlist.size();
		lastOne = count - 1;
		firstOne = 0;
		day_start_clock = (Date)newlist.get(firstOne).get("state_startdate");
		day_end_clock = (Date)newlist.get(lastOne).get("state_enddate");
		//计算时长（小时）
			// This is the absolute span in hours. For example, 22:30 to 06:30 the next day gives
			// 8.0.
			duration = Math.abs((double)(day_start_clock.getTime()-day_end_clock.getTime())/(3600*1000));
		}
		// duration stays 0.0 until a list is set, and a range whose start equals its end also
		// draws nothing, so drawDuration never divides by zero.
		if(canvas!=null&&0.0!=duration){
			drawDuration(canvas,day_start_clock,day_end_clock);
		}
	}
	private void drawDuration(Canvas canvas, Date day_start_clock, Date day_end_clock) {
		// These Date getters read the fields in the device's local time zone.
		int startYear = day_start_clock.getYear() + 1900;
		int startMonth = day_start_clock.getMonth() +1;
		int start_date = day_start_clock.getDate();
		int start_hour = day_start_clock.getHours();
		int start_minute = day_start_clock.getMinutes();
		int start_sec = day_start_clock.getSeconds();
		int endYear = day_end_clock.getYear() + 1900;
		int endMonth = day_end_clock.getMonth() +1;
		int end_date = day_end_clock.getDate();
		int end_hour = day_end_clock.getHours();
		int end_minute = day_end_clock.getMinutes();
		int end_sec= day_end_clock.getSeconds();
		
		//如果结束日和开始日不同天
		if(end_date!=start_date){
			end_hour = end_hour+24;
		}
		// 设置画笔style
		mPaint.setStyle(Paint.Style.FILL);
		amPaint.setStyle(Paint.Style.FILL);
		// 设置画笔粗细
		mPaint.setStrokeWidth(5);
		amPaint.setStrokeWidth(5);
		mPaint.setTextSize(textSize);
		amPaint.setTextSize(12);
		//消除锯齿
		mPaint.setAntiAlias(true);
		amPaint.setAntiAlias(true);
		//计算每小时屏幕宽度
		double hour_width = ScrWidth / duration;
		adjust_am_pm = (int)(hour_width*0.15);
		

		// The first block covers only what is left of the starting hour. At 22:30 that is 0.5, so
		// starttimepx = round(67.5) = 68. Multiplying and dividing by 10^0 = 1 leaves plain
		// rounding.
		double left_starttime = (double)(1-(double)start_minute/60);
		int starttimepx = (int)(Math.round((left_starttime*hour_width)*Math.pow(10, 0))/Math.pow(10, 0));

		
		mPaint.setColor(color_first_purple);
		targetRect = new Rect(0, 0, starttimepx, ConstantsSleep.LINECHAR3HEIGHT);
		Log.i("1234","ConstantsSleep.LINECHAR3HEIGHT==2=="+ConstantsSleep.LINECHAR3HEIGHT);
		canvas.drawRect(targetRect, mPaint);
		
		Log.i("time", start_minute+"");
		// The starting hour gets a label only when it is whole, because only then is the first
		// block a full hour wide.
		if(start_minute==0||start_minute==60){
			Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
			// Centers text vertically: half of the box height minus the font height, then
			// -fontMetrics.top, because the baseline lies that far below the font's top.
			int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom
					+ fontMetrics.top) / 2 - fontMetrics.top;
		// 下面这行是实现水平居中，drawText对应改为传入targetRect.centerX()
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(color_dark_white);
			amPaint.setColor(color_dark_white);
			pretext = (start_hour%24)>=10 ? (start_hour%24)+"": "0"+ (start_hour%24)+"";
			// Hours 0 through 12 read as am and 13 through 23 as pm.
			if((start_hour%24)<=12){
				text = "am";
			}else{
				text = "pm";
			}
			
			canvas.drawText( pretext, targetRect.centerX(), baseline, mPaint);
			canvas.drawText( text, targetRect.centerX()+adjust_am_pm, baseline, amPaint);
		}
		int flag = 0;
		
		// Draws one block for each whole hour strictly between the start and end hours. From 22 to
		// 30 this gives hours 23 to 29, seven blocks from x = 68 to 1013, labeled 23 pm and then
		// 00 am to 05 am.
		for(int k = start_hour+1;k<end_hour;k++){
			// Blocks alternate, starting with the second purple, after the first block's first
			// purple.
			switch(flag%2){
			case 0:
				mPaint.setColor(color_second_purple);
				break;
			case 1:
				mPaint.setColor(color_first_purple);
			}
			flag+=1;
			
			endtimepx = (int)(Math.round((starttimepx+hour_width)*Math.pow(10, 0))/Math.pow(10, 0));
			targetRect = new Rect(starttimepx, 0, endtimepx, ConstantsSleep.LINECHAR3HEIGHT);
			canvas.drawRect(targetRect, mPaint);
			//绘制文字--开始
			Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
			int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom
					+ fontMetrics.top) / 2 - fontMetrics.top;
		// 下面这行是实现水平居中，drawText对应改为传入targetRect.centerX()
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(color_dark_white);
			amPaint.setColor(color_dark_white);
			// After the 24-hour shift k can pass 23, so k % 24 wraps it, and 24 becomes 00.
			pretext = (k%24)>=10 ? (k%24)+"": "0"+ (k%24)+"";
			if((k%24)<=12){
				text = "am";
			}else{
				text = "pm";
			}
			canvas.drawText( pretext, targetRect.centerX()-adjust_am_pm, baseline, mPaint);
			canvas.drawText( text, targetRect.centerX()+adjust_am_pm, baseline, amPaint);
			//绘制文字--结束
			//绘制结束后的坐标更新
			starttimepx = endtimepx;
		}
		// The last block fills to the screen edge and keeps the alternation. Seven loop blocks end
		// on the second purple, so an odd hourdiff gives the first purple, here from 1013 to 1080.
		int hourdiff = end_hour-(start_hour+1);
		if(hourdiff%2==0){
			mPaint.setColor(color_second_purple);
			canvas.drawRect(new Rect(starttimepx, 0, ScrWidth, ConstantsSleep.LINECHAR3HEIGHT), mPaint);
		}else{
			mPaint.setColor(color_first_purple);
			canvas.drawRect(new Rect(starttimepx, 0, ScrWidth, ConstantsSleep.LINECHAR3HEIGHT), mPaint);
		}
		// targetRect still holds the last loop block, or the first block if the loop drew none, so
		// that is where the end-hour label is centered.
		if(end_minute==0||end_minute==60){
			//绘制文字--开始
			Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
			int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom
					+ fontMetrics.top) / 2 - fontMetrics.top;
		// 下面这行是实现水平居中，drawText对应改为传入targetRect.centerX()
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(color_dark_white);
			amPaint.setColor(color_dark_white);
			pretext = (end_hour%24)>=10 ? (end_hour%24)+"": "0"+ (end_hour%24)+"";
			if((end_hour%24)<=12){
				text = "am";
			}else{
				text = "pm";
			}
			canvas.drawText( pretext, targetRect.centerX(), baseline, mPaint);
			canvas.drawText( text, targetRect.centerX()+adjust_am_pm, baseline, amPaint);
		}
	}
	
}
