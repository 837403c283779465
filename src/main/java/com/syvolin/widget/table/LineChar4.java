/*
 * Draws a sleep timeline as one horizontal bar, with one coloured segment for each stage map in a
 * list; each map holds "date", "state_startdate", "state_enddate" and "state". setList stores the
 * list, and onDraw derives the total span in hours before handing the list to drawDuration.
 * drawDuration walks the list twice: the first pass finds how many pixels the segments leave over,
 * those pixels are shared out evenly, and the second pass draws. The list, the paint, the span and
 * the per-state hour totals are static, so every instance shares them.
 */
package com.syvolin.widget.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.syvolin.activity.R;
import com.syvolin.bean.SleepDurationBean;
import com.syvolin.util.ConstantsSleep;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 画水平条显示睡眠状态
 * */
public class LineChar4 extends View
{
	/**
	 * Static and replaced by each constructor, so all instances draw with the paint made last.
	 */
	private static Paint mPaint;
	private DisplayMetrics dm;
	private int ScrHeight;
	private int ScrWidth ;
	int startPositionX ;
	int endPositionX;
    private int color_active_sleep_duration ;
    private int color_shallow_sleep_duration ;
    private int color_deep_sleep_duration ;
    /**
     * Static and starts empty, so a view whose setList was never called draws whatever list any
     * instance was last given.
     */
    private static List<Map<String,Object>> newlist = new ArrayList<Map<String,Object>>();
    private List<SleepDurationBean> list;
    private Map<String,Object> newmap;
    private String date;
    private Date startdate;
    private Date enddate;
    private Date day_start_clock;
    private Date day_end_clock;
    private int state;
    private String starttime;
    private String endtime;
    
    private double duration;//一个阶段的时间长度
    public static double all_duration;//所有的时间长度
    private double temp;
    private int shallow_green;
    private int dark_green;
    private int one_hour;
    private int count ;
    
    private int lastOne;
    private int firstOne;
    private int extra_px;
    /**
     * Whole hours per state from the second pass of the last draw. Each addition is cast to int,
     * so fractions drop at every step: two 1.5 h stages give 1, then (int)(1 + 1.5) = 2, not 3.
     */
    public static int duration_active= 0,duration_shallow= 0,duration_deep= 0 ;
	public LineChar4(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Log.i("test","LineChar4");
		mPaint = new Paint();
        dm = getResources().getDisplayMetrics();
        ScrHeight = dm.heightPixels;
        // Width comes from the display, not from the view's own size, and keeps 10 px back; the
        // tail fill in drawDuration adds those 10 px again.
        ScrWidth = dm.widthPixels-10;
        // An attribute left out of the layout makes that segment colour black.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.CircleTextView);
        color_active_sleep_duration = mTypedArray.getColor(R.styleable.CircleTextView_active_sleep_duration, Color.BLACK);
        color_shallow_sleep_duration = mTypedArray.getColor(R.styleable.CircleTextView_shallow_sleep_duration, Color.BLACK);
        color_deep_sleep_duration = mTypedArray.getColor(R.styleable.CircleTextView_deep_sleep_duration, Color.BLACK);
        mTypedArray.recycle();
        
	}
	/**
	 * Replaces the shared list for every instance without copying it and without requesting a
	 * redraw, so the change shows on the next onDraw.
	 */
	public void setList(List<Map<String, Object>> newlist) 
	{
		Log.i("test", "LineChar4===setList");
		this.newlist = newlist;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
        startPositionX = 5;
        endPositionX = 0;
        firstOne = 0;
        temp = 0;
        
        if(newlist!=null && !newlist.isEmpty())
        {
        	// An empty list, as the static one starts before setList, is skipped. The span runs
        	// from the first start to the last end, so gaps between stages count toward all_duration.
        	day_start_clock = (Date) newlist.get(firstOne).get("state_startdate");//第一个阶段的开始时间
            count = newlist.size();
            lastOne = count -1;
            day_end_clock = (Date) newlist.get(lastOne).get("state_enddate");//睡眠最后阶段的结束时间
            // 毫秒换算为小时
            all_duration = Math.abs((day_start_clock.getTime() - day_end_clock.getTime()) / 3.6E06);
        }
        
		// all_duration is static and only recomputed when newlist has a stage. A zero total skips
		// drawing, which keeps drawDuration from dividing by zero.
		if (canvas != null && 0 != all_duration)
		{
			drawDuration(canvas,newlist);
		}
	}
	private void drawDuration(Canvas canvas, List<Map<String, Object>>newlist)
	{
		mPaint.setStyle(Style.FILL);
		mPaint.setStrokeWidth(5);
		mPaint.setAntiAlias(true);
		
		mPaint.setColor(color_active_sleep_duration);
		canvas.drawRect(new Rect(0, 0, startPositionX, ConstantsSleep.LINECHAR4HEIGHT), mPaint);//先填充起始偏移部分
		
        if (newlist != null)
		{
			// 第一遍只计算各阶段的结束位置，得出剩余的像素
			for (int i = 0; i < newlist.size(); i++) 
			{
				newmap = newlist.get(i);
				
				date = (String) newmap.get("date");
				startdate = (Date) newmap.get("state_startdate");
				enddate = (Date) newmap.get("state_enddate");
				// Unboxing state and calling getTime below need every map to hold non-null values
				// under these keys; otherwise this throws.
				state = (Integer) newmap.get("state");
				Log.i("h", date+"=="+startdate+"=="+enddate+"=="+ state+"=="+newlist.size());
				
				duration =  Math.abs((startdate.getTime() - enddate.getTime()) / 3.6E06);
				// A segment's width is its share of the span, truncated: with ScrWidth 1070, a 2 h
				// stage in a 5 h span gets (int)(0.4 * 1070) = 428 px. A zero-length stage leaves
				// endPositionX at the previous end, so it gets no width.
				if (0 != all_duration&&0!=duration)
				{
					Log.i("3", temp+"=="+i);
					endPositionX = startPositionX + (int)(duration/all_duration*ScrWidth);
				}
				
				// In this pass only the totals matter; a state outside the three cases adds to no
				// total and keeps the previous colour.
				switch (state) // state为睡眠阶段
				{
				case ConstantsSleep.ACTIVE_STATE:
					mPaint.setColor(color_active_sleep_duration);
					duration_active =(int) (duration_active+duration);
					break;
				case ConstantsSleep.SHALLOW_STATE:
					mPaint.setColor(color_shallow_sleep_duration);
					duration_shallow = (int)(duration_shallow + duration);
					break;
				case ConstantsSleep.DEEP_STATE:
					mPaint.setColor(color_deep_sleep_duration);
					duration_deep =(int) (duration_deep+ duration);
					break;
				}
				
				Log.i("startPositionX",String.valueOf(startPositionX));
				startPositionX = endPositionX;
			}
            // Gaps between stages and truncation leave the bar short of ScrWidth, and the absolute
            // value also counts an overshoot. Example: stages of 2 h and 3 h filling a 5 h span
            // end at 5 + 428 + 642 = 1075, so temp = 5 and extra_px = round(5 / 2) = 3.
            temp = Math.abs(ScrWidth-endPositionX);
            int i = newlist.size();
            // 剩余像素平均分给每个阶段，四舍五入
            if(temp>=0)
            extra_px = (int) (Math.round(temp/i* Math.pow(10, 0))/ Math.pow(10, 0));
			
			startPositionX = 5;
	        endPositionX = 0;
	        duration_active = duration_shallow = duration_deep = 0; // 每次绘制只按第二遍累计
			// 第二遍加上分摊的像素后绘制
			for (int i1 = 0; i1 < newlist.size(); i1++) 
			{
				newmap = newlist.get(i1);
				
				date = (String) newmap.get("date");
				startdate = (Date) newmap.get("state_startdate");
				enddate = (Date) newmap.get("state_enddate");
				state = (Integer) newmap.get("state");
				Log.i("h", date+"=="+startdate+"=="+enddate+"=="+ state+"=="+newlist.size());
				
				duration =  Math.abs((startdate.getTime() - enddate.getTime()) / 3.6E06);
				if (0 != all_duration&&0!=duration)
				{
					Log.i("3", temp+"=="+i1);
					// Each stage gets extra_px more; with the figures above the segments run 5 to
					// 436 and 436 to 1081.
					endPositionX = startPositionX + (int)(duration/all_duration*ScrWidth)+extra_px;
				}
				
				switch (state) // state为睡眠阶段
				{
				case ConstantsSleep.ACTIVE_STATE:
					mPaint.setColor(color_active_sleep_duration);
					duration_active =(int) (duration_active+ duration);
					break;
				case ConstantsSleep.SHALLOW_STATE:
					mPaint.setColor(color_shallow_sleep_duration);
					duration_shallow = (int)(duration_shallow + duration);
					break;
				case ConstantsSleep.DEEP_STATE:
					mPaint.setColor(color_deep_sleep_duration);
					duration_deep =(int) (duration_deep+ duration);
					break;
				}
				canvas.drawRect(new Rect(startPositionX, 0, endPositionX, ConstantsSleep.LINECHAR4HEIGHT), mPaint);
				Log.i("startPositionX",String.valueOf(startPositionX));
				startPositionX = endPositionX;
			}
			mPaint.setColor(color_active_sleep_duration);
			// Fills from the end of the last segment to the full display width in the active
			// colour.
			canvas.drawRect(new Rect(endPositionX, 0, ScrWidth+10, ConstantsSleep.LINECHAR4HEIGHT), mPaint);
		}
	}
	
}
