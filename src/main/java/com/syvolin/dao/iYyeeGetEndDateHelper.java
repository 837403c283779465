/*
 * Derives figures about yesterday's sleep from the rows that
 * iYyeeSleepLogHelper.SelectSleepLogDate returns for yesterday's date, formatted yyyy-MM-dd.
 * Yesterday is the end time of the last DEEP_STATE row, the list of DEEP_STATE rows, and a quality
 * label from deep hours over the span of the night. Each method recomputes yesterday from the
 * device clock. The methods keep intermediate values in instance fields, so enddate carries over
 * between calls on one instance.
 */
package com.syvolin.dao;

import android.content.Context;
import android.util.Log;

import com.syvolin.bean.SleepLog;
import com.syvolin.util.ConstantsSleep;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*昨日深睡结束时间、深睡时间段 和 睡眠质量 */
public class iYyeeGetEndDateHelper {
	/**
	 * Each method passes this context to a new iYyeeSleepLogHelper.
	 */
	public Context context; 

	public iYyeeGetEndDateHelper(Context mcontext) {	
		this.context=mcontext;
	}
	private String date,need_date;
	private int state;
	private double duration;
	private int firstOne ,lastOne,count;
	private long all_duration;
	private double sleep_partition;
	private Date day_start_clock,day_end_clock;//取出第一条和最后一条记录中的时间
	private Date startdate,enddate;
	/* 昨日最后一段深睡的结束时间*/
	public Date getLastDeepSleepEndTime(){
		List<SleepLog> List_Sleep;
		Calendar cal =Calendar.getInstance(); //得到日历
		// Calendar.add rolls over month and year, e.g. March 1 becomes the last day of February.
		cal.add(Calendar.DAY_OF_MONTH,-1);//取当前日期的前一天(星期往前推-1,就是前一个星期,月也是如此) 
		List<SleepLog> bodys = new ArrayList<SleepLog>();
		iYyeeSleepLogHelper sleepHelper=new iYyeeSleepLogHelper(context);
		SimpleDateFormat sdformat_need_sleep=new SimpleDateFormat("yyyy-MM-dd");//用的格式例如：2012-11-30
		need_date=sdformat_need_sleep.format(cal.getTime());//日历型格式化为上面的格式
		List_Sleep=sleepHelper.SelectSleepLogDate(need_date);//读取昨日睡眠日志
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    for(SleepLog sleep:List_Sleep){//循环
	    	Log.i("T0605","Date:"+ sleep.Date+" ST:"+sleep.StartTime+" ET:"+sleep.EndTime+" Type:"+sleep.SleepType);
			try {
				// Each deep row overwrites enddate, so the result comes from the last deep row in
				// list order. With no deep rows, or after a ParseException, enddate keeps whatever
				// value an earlier call left, which is null on a new instance.
				if (sleep.SleepType == ConstantsSleep.DEEP_STATE )
				enddate= sdf.parse(sleep.EndTime);//每个字符串的结束时间,SleepType = 2代表深度睡眠
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	    return enddate;
	}
	/*昨日深睡时间段*/
	public  List<SleepLog> getAllDeep(){
		List<SleepLog> List_Sleep;
		Calendar cal =Calendar.getInstance(); //得到日历
		cal.add(Calendar.DAY_OF_MONTH,-1);//取当前日期的前一天(星期往前推-1,就是前一个星期,月也是如此) 
		List<SleepLog> bodys = new ArrayList<SleepLog>();
		List<SleepLog> List_Sleep_Deep = new ArrayList<SleepLog>();
		iYyeeSleepLogHelper sleepHelper=new iYyeeSleepLogHelper(context);
		SimpleDateFormat sdformat_need_sleep=new SimpleDateFormat("yyyy-MM-dd");//用的格式例如：2012-11-30
		need_date=sdformat_need_sleep.format(cal.getTime());//日历型格式化为上面的格式
		List_Sleep=sleepHelper.SelectSleepLogDate(need_date);//读取昨日睡眠日志
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for(SleepLog sleep:List_Sleep){//循环
				// Filtering keeps the list order that SelectSleepLogDate returned.
				if (sleep.SleepType == ConstantsSleep.DEEP_STATE ){ //代表深度睡眠
					Log.i("T0604","Date:"+ sleep.Date+" ST:"+sleep.StartTime+" ET:"+sleep.EndTime+" Type:"+sleep.SleepType);
				List_Sleep_Deep.add(sleep);
			}
		}
	    return List_Sleep_Deep;
	}
	/* 睡眠质量*/
	public String getSleepQuality() throws ParseException{
		List<SleepLog> List_Sleep;//创建存昨日睡眠中间变量的类
		double duration_active = 0;//存 清醒时间
		double duration_shallow = 0;//存 浅睡时间
		double duration_deep = 0;//存 深睡时间
		Calendar cal =Calendar.getInstance(); //得到日历
		cal.add(Calendar.DAY_OF_MONTH,-1);//取当前日期的前一天(星期往前推-1,就是前一个星期,月也是如此) 
		SimpleDateFormat sdformat_need_sleep = new SimpleDateFormat("yyyy-MM-dd");//用的格式例如：2012-11-30
		need_date=sdformat_need_sleep.format(cal.getTime());//日历型格式化为上面的格式
		firstOne=0;
		List<SleepLog> bodys = new ArrayList<SleepLog>();
		/*昨日睡眠详情*/
		iYyeeSleepLogHelper sleepHelper=new iYyeeSleepLogHelper(context);
		List_Sleep=sleepHelper.SelectSleepLogDate(need_date);//读取昨日睡眠日志
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(List_Sleep.size()!=0){
		count=List_Sleep.size();
        // The span runs from the first row's StartTime to the last row's EndTime, so it assumes
        // the rows are in time order.
        lastOne =count-1;
		day_start_clock = sdf.parse(List_Sleep.get(firstOne).StartTime);//取出第一条和最后一条记录中的时间
		day_end_clock = sdf.parse(List_Sleep.get(lastOne).EndTime);
		// Integer division truncates before abs, e.g. 22:30 to 06:10 is 7h40m and gives 7. A span
		// under an hour gives 0.
		all_duration = Math.abs((day_start_clock.getTime()-day_end_clock.getTime())/(60*60*1000));//总时间(整小时)
		for(SleepLog sleep:List_Sleep){//循环
			date=sleep.Date;
			startdate = sdf.parse(sleep.StartTime);//每个字符串的开始时间
			enddate = sdf.parse(sleep.EndTime);//每个字符串的结束时间
			state =sleep.SleepType;//睡眠类型
			// The 60d divisor keeps fractions, e.g. a 45-minute row adds 0.75.
			duration = Math.abs((startdate.getTime()-enddate.getTime())/(60d*60*1000));
			switch(state){//三种睡眠时间求和
			case ConstantsSleep.ACTIVE_STATE:duration_active += duration; break;
			case ConstantsSleep.SHALLOW_STATE:duration_shallow += duration; break;
			case ConstantsSleep.DEEP_STATE:duration_deep += duration; break;
			}
		}
		// For example, 3.0 deep hours over 7 gives 0.43, which maps to "良好". With all_duration 0
		// the ratio is Infinity when there is deep sleep, or NaN when there is none.
		sleep_partition =duration_deep / all_duration;
		Log.i("h","sleep_partition:"+sleep_partition);
		Log.i("h","duration_deep:"+duration_deep);
		Log.i("h","all_duration:"+all_duration);
		if(sleep_partition >= 0.50){
			return "优质 ";
		}else if(sleep_partition >= 0.35){
			return "良好 ";
		}else if(sleep_partition >= 0.25){
			return "一般 ";
		}else if(sleep_partition >= 0.10){
			return "差   ";
		}
		}
		// Reached for an empty list, for a ratio below 0.10, or for NaN, since every comparison
		// with NaN is false.
		return "--";
	}
}
