/*
 * Keeps period and daily body records in the local database and mirrors them into static SyvoLin
 * fields that other code reads. Reads fill SyvoLin.lastMenstrualDate, bigPeriod, bodyList and
 * menstrualList. Writes go through SQLHandle, and the calendar flag setters finish by reloading
 * bodyList. GetBLESyncString calls GetLastMenstrualStartDate itself, so it gets a fresh start
 * date, and it reads the cycle lengths stored as text in the "syvolin" shared preferences. Dates
 * are stored as yyyy-MM-dd text, so string order matches date order.
 */
package com.syvolin.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.syvolin.activity.SyvoLin;
import com.syvolin.bean.BodyLog;
import com.syvolin.bean.BodyLog_New;
import com.syvolin.bean.Menstrual;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the MENSTRUAL and BODYLOG tables and refreshes the static SyvoLin caches
 * (lastMenstrualDate, bodyList, menstrualList, lastWeight) that other screens read.
 */
public class iYyeeMenstrualHelper_New {
	
	/**
	 * Database access object used by every query and write in this class; it is created once per
	 * helper instance.
	 */
	SQLHandle handle;
	Context mContext;
	public iYyeeMenstrualHelper_New(Context context)
	{	
		handle = new SQLHandle(context);
		this.mContext = context;
	}
	
	/**
	 * All methods of an instance share both formats; the day format is the key used to match
	 * StartDate, EndDate and BODYLOG.Date.
	 */
	SimpleDateFormat Formart_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat Formart_yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 发送同步日历的拼装字符串
	 * @throws ParseException 
	 */
	public String[] GetBLESyncString() throws ParseException{
		
		String S=" 3S";
		String U=" 2U";
		String D=" 3D";
		String O="5O";
		String DD=" 2D";
		String UU=" 2U";
		
		// Index 0 holds the half that starts with "BC" and index 1 the half that ends with " EC";
		// both are empty strings when S_Count is out of range.
		String[] Str=new String[2];
		// 同时更新 SyvoLin.lastMenstrualDate
		GetLastMenstrualStartDate();
		
		SharedPreferences sp=this.mContext.getSharedPreferences("syvolin", Context.MODE_PRIVATE);
		if(SyvoLin.smallPeriod==0){
			// Preference values may carry a trailing 天 unit, which is stripped before parsing; a
			// value with no digits makes parseInt throw.
			SyvoLin.smallPeriod=Integer.parseInt(sp.getString("yjDaysData", "7").replace("天", ""));
		}
			
		// GetLastMenstrualStartDate has just reloaded bigPeriod from this same preference, so this
		// branch runs only when that stored value was 0.
		if(SyvoLin.bigPeriod==0){
			SyvoLin.bigPeriod=Integer.parseInt(sp.getString("periodDaysData", "30").replace("天", ""));
		}
		// Day of the current cycle, counted from 1. A start ten days ago gives 10+1 = 11, and with
		// bigPeriod 30 the modulo keeps 11; a start exactly 30 days ago gives 31 % 30 = 1. An
		// empty lastMenstrualDate makes parse throw ParseException to the caller, and a bigPeriod
		// of 0 makes the modulo throw ArithmeticException.
		int GapDay=daysBetween(Formart_yyyy_MM_dd.parse(SyvoLin.lastMenstrualDate), new Date())+1;
		GapDay=GapDay%SyvoLin.bigPeriod;
		String T=" "+SyvoLin.bigPeriod+"T";
		String M="";
		// Two-digit padding: 7 becomes "07M", while 12 stays "12M".
		if(SyvoLin.smallPeriod>9)
			M=SyvoLin.smallPeriod+"M";
		else
			M="0"+SyvoLin.smallPeriod+"M";
		// Worked case: bigPeriod 30 and smallPeriod 7 give 30-7-10-7 = 6, so SS is " 6S". A
		// bigPeriod of 40 gives 16, which the range check below rejects.
		int S_Count=SyvoLin.bigPeriod-SyvoLin.smallPeriod-10-7;
		Log.i("T0801", "S_Count:"+S_Count);
		String SS=" "+S_Count+"S";

		String I="";
		// Same padding: GapDay 5 becomes " 05I", while 11 stays " 11I".
		if(GapDay>9)
			I=" "+GapDay+"I";
		else
			I=" 0"+GapDay+"I";
		Log.i("T0801", "lastMenstrualDate : "+SyvoLin.lastMenstrualDate);
		Log.i("T0801", "bigPeriod : "+SyvoLin.bigPeriod);
		Log.i("T0801", "GapDay : "+GapDay);
		Log.i("T0801", "S_Count : "+S_Count);
		// A message is built only when S_Count is between 1 and 15; with bigPeriod 30 that holds
		// for smallPeriod up to 12.
		if(S_Count<=0||S_Count>15){
			Str[0]="";
			Str[1]="";
		}else{
			// With the worked values and GapDay 11, the halves are "BC 30T07M 3S 2U 3D" and "5O 2D
			// 2U 6S 11I EC".
			Str[0]="BC"+T+M+S+U+D;
			Str[1]=O+DD+UU+SS+I+" EC";
		}
		
		Log.i("T0801", "STR1 : "+Str[0]);
		Log.i("T0801", "STR2 : "+Str[1]);

		return Str;
	}
	
	/**
	 * 取最后一次月经开始的日期
	 * @return
	 */
	public String GetLastMenstrualStartDate()
	{
		// Rows arrive in ascending StartDate order and each one overwrites StartDay, so after the
		// loop it holds the latest start date; with no rows it stays empty.
		String StartDay="";
		Cursor cursor;
		try {
			cursor = handle.findQuery("select * from MENSTRUAL order by StartDate ASC");
			int i = 0;
			while (cursor.moveToNext()) {
				StartDay = cursor.getString(cursor.getColumnIndex("StartDate"));
				i++;
			}
			cursor.close();
			Log.i("Test", "end" + i);
		} catch (SQLException e) {
			Log.i("Test", "error");
		}
		
		// With no recorded period, the date chosen in the "wheelMainTime" preference is used
		// instead, and that value may also be empty.
		if(StartDay.equals("")){
			SharedPreferences sp=mContext.getSharedPreferences("syvolin", Context.MODE_WORLD_READABLE);
			StartDay=sp.getString("wheelMainTime", "");
		}
		// Both caches are overwritten on each call, so callers such as GetBLESyncString and
		// InsertMenstrualEndDate refresh them as a side effect.
		SyvoLin.lastMenstrualDate=StartDay;
		SyvoLin.bigPeriod=Integer.parseInt(mContext.getSharedPreferences("syvolin", Context.MODE_PRIVATE).getString("periodDaysData", "30").replace("天", ""));
		Log.i("Test123", "StartDay:"+StartDay);
		return StartDay;
	}
	
	/**
	 * 读取指定日期之前的身体记录到 SyvoLin.bodyList
	 * @throws ParseException
	 */
	public void syncDateIcon(Date date,long dayCount) throws ParseException
	{
		// The bound is date plus dayCount days. ChangeIcon*ByDate passes today minus 30 days and
		// 30, which puts the bound at the current time.
		Date ReDate=addDate(date,dayCount);
		

		List<BodyLog_New> BodyList=new ArrayList<BodyLog_New>();
	    String StartDay=Formart_yyyy_MM_dd_HH_mm_ss .format(ReDate);
	    // The bound is yyyy-MM-dd HH:mm:ss text compared as a string. A plain yyyy-MM-dd value for
	    // the bound's own day sorts before it, so that day is included. There is no lower bound,
	    // so all earlier rows are read.
	    Cursor cursor = handle.findQuery("select * from BODYLOG where Date<'" +StartDay+"'");
	    
	    Log.i("0528", "!!count:"+cursor.getCount());
	    
	    while (cursor.moveToNext()) {
	    	BodyLog_New body=new BodyLog_New();
	    	body.ID=cursor.getInt(cursor.getColumnIndex("ID"));
	    	body.Date=cursor.getString(cursor.getColumnIndex("Date"));
	    	body.Temperature=cursor.getFloat(cursor.getColumnIndex("Temperature"));
	    	body.Weight=cursor.getFloat(cursor.getColumnIndex("Weight"));
	    	body.Period=cursor.getInt(cursor.getColumnIndex("Period"));
	    	body.PeriodGone=cursor.getInt(cursor.getColumnIndex("PeriodGone"));
	    	body.Secretions=cursor.getInt(cursor.getColumnIndex("Secretions"));
	    	body.Pain=cursor.getInt(cursor.getColumnIndex("Pain"));
	    	body.Blood=cursor.getInt(cursor.getColumnIndex("Blood"));
	    	body.Sex=cursor.getInt(cursor.getColumnIndex("Sex"));
	    	body.Drug=cursor.getInt(cursor.getColumnIndex("Drug"));
	    	body.Bak=cursor.getString(cursor.getColumnIndex("Bak"));
	    	
			BodyList.add(body);
		}
	    cursor.close();
	    // The list is replaced whole rather than merged, so readers see only this query's rows.
	    SyvoLin.bodyList=BodyList;
	}
	public void syncMenstrualHistoryData()
	{
	    // A period with a null or empty EndDate takes LogicEndDate as its end, so each listed
	    // period has an end value.
	    Cursor cursor = handle.findQuery("select StartDate,(case when EndDate is null or EndDate =''  then LogicEndDate else EndDate end) as EndDate from menstrual order by StartDate");
	    
	    Log.i("0528", "!!MenstrualHistoryDatacount:"+cursor.getCount());
	    List<Menstrual> men=new ArrayList<Menstrual>();
	    while (cursor.moveToNext()) {
	    	Menstrual m=new Menstrual();
	    	m.StartDate=cursor.getString(cursor.getColumnIndex("StartDate"));
	    	m.EndDate=cursor.getString(cursor.getColumnIndex("EndDate"));
			men.add(m);
		}
	    cursor.close();
	    SyvoLin.menstrualList=men;
	}
	/**
	 * Menstrual For DATE
	 */
	public boolean InsertMenstrual(Date StartDate,Date LogicEndDate)
	{
		boolean isok=false;
		// Any row with the same StartDate is removed first, so inserts made through this method
		// keep one row per start date; the result of the deletion is ignored.
		this.DeleteMenstrualByDate(StartDate);
		
		ContentValues cv=new ContentValues();
		cv.put("StartDate", Formart_yyyy_MM_dd.format(StartDate));
		cv.put("LogicEndDate", Formart_yyyy_MM_dd.format(LogicEndDate));
		// EndDate is left unset here; InsertMenstrualEndDate fills it later for the latest start
		// date.
		if(handle.insert("MENSTRUAL", cv)==1)
			isok=true;

		Log.i("Test","Insert:"+StartDate+isok);
		return  isok;
	}
	/**
	 * 删除月经 安日期
	 * @return
	 */
	public boolean DeleteMenstrualByDate(Date StartDate)
	{
		boolean isok=false;
		// Returns true only when deleteOne reports exactly one row.
		if(handle.deleteOne("delete from MENSTRUAL where StartDate=?", Formart_yyyy_MM_dd.format(StartDate))==1)
			isok=true;
		return isok;
	}
	
	/**
	 * 在最后开始日期为准写入结束日期
	 * @return
	 */
	public boolean InsertMenstrualEndDate(Date EndDate)
	{
		boolean isok=false;
		// The end date goes to the row whose StartDate is the latest one. If that date came from
		// the wheelMainTime preference and has no row, nothing matches and the result is false.
		Object[] params={Formart_yyyy_MM_dd.format(EndDate),GetLastMenstrualStartDate()};
		if(handle.update("update MENSTRUAL set EndDate=? where StartDate=?", params)==1)
			isok=true;
		return isok;
	}
	/**
	 * 更新备注
	 * @param date
	 * @param Bak
	 * @return
	 */
	public boolean setBakByDate(Date date,String Bak){
		boolean isok=false;
		ContentValues cv = new ContentValues();
		cv.put("Date", Formart_yyyy_MM_dd.format(date));
		cv.put("Bak", Bak);
		// The day's BODYLOG row is updated; a new row is inserted only when the day has none.
		if(handle.update("update BODYLOG set Bak=? where Date=?", new Object[]{Bak, Formart_yyyy_MM_dd.format(date)})>0 || handle.insert("BODYLOG", cv)==1){
			isok =true;
		}
		return isok;
	}
	
	/**
	 * 更新体温
	 * @param date
	 * @param temperature
	 * @return
	 */
	public boolean setTemperatureByDate(Date date,String temperature){
		boolean isok=false;
		ContentValues cv = new ContentValues();
		cv.put("Date", Formart_yyyy_MM_dd.format(date));
		// parseFloat runs before any database call, so a non-numeric temperature throws
		// NumberFormatException and nothing is written.
		cv.put("Temperature", Float.parseFloat(temperature));
		if(handle.update("update BODYLOG set Temperature=? where Date=?", new Object[]{Float.parseFloat(temperature), Formart_yyyy_MM_dd.format(date)})>0 || handle.insert("BODYLOG", cv)==1){
			isok =true;
		}
		return isok;
	}
	
	/**
	 * 更新体重
	 * @param date
	 * @param weight
	 * @return
	 */
	public boolean setWeightByDate(Date date,String weight){
		boolean isok=false;
		ContentValues cv = new ContentValues();
		cv.put("Date", Formart_yyyy_MM_dd.format(date));
		cv.put("Weight", Float.parseFloat(weight));
		if(handle.update("update BODYLOG set Weight=? where Date=?", new Object[]{Float.parseFloat(weight), Formart_yyyy_MM_dd.format(date)})>0 || handle.insert("BODYLOG", cv)==1){
			isok =true;
			// The cache changes only when the update or insert succeeds.
			SyvoLin.lastWeight=Float.parseFloat(weight);
		}
		return isok;
	}
	
	/**
	 * 清除以此日期为EndDate的数据
	 * @param StartDate
	 * @return
	 */
	public boolean DeleteMenstrualEndDateByDate(Date StartDate)
	{
		boolean isok=false;
		Object[] params={Formart_yyyy_MM_dd.format(StartDate)};
		// The end date is cleared to an empty string, not null; syncMenstrualHistoryData treats
		// both alike and falls back to LogicEndDate.
		if(handle.update("update MENSTRUAL set EndDate='' where EndDate=?", params)==1)
			isok=true;
		return isok;
	}


	/**
	 * 修改日历显示参数(on)
	 * @param date
	 * @param Key
	 * @param Type
	 * @param context
	 * @return
	 * @throws ParseException
	 */
	public  boolean ChangeIconOnByDate(Date date,String Key,String Type,Context context) throws ParseException
	{
		// A BODYLOG row for the day is created first, with every flag set to 1 and Temperature set
		// to 0, so the update below has a row to change.
		iYyeeBodyLogHelper helper=new iYyeeBodyLogHelper(context);
		BodyLog body= helper.SelectBodyByLogDate(Formart_yyyy_MM_dd.format(date));
		if(body==null)
		{
			body=new BodyLog();
			body.Date=Formart_yyyy_MM_dd.format(date);
			body.Temperature=0;
			body.Period = 1;
			body.Secretions = 1;
			body.Pain = 1;
			body.Blood = 1;
			body.Drug = 1;
			body.PeriodGone = 1;
			body.Sex = 1;
			Log.i("0528", "Insertbody!");
			helper.InsertBodyLog(body);
		}
		boolean isok=false;
		// Only the exact string "0" selects 0; any other Type, including null, writes "1".
		String value="1";
		if("0".equals(Type))
			value="0";
		String SqlSet="";
		// Key picks the BODYLOG column; switching on a null Key throws NullPointerException.
		switch (Key) {
			case "AA":
				SqlSet="Sex";
				break;
			case "CX":
				SqlSet="Blood";
				break;
			case "FY":
				SqlSet="Drug";
				break;
			case "TT":
				SqlSet="Pain";
				break;
			case "FMW":
				SqlSet="Secretions";
				break;
			case "YMLL":
				SqlSet="Period";
                Log.i("0528", "isYMLL");
				break;
			case "YMZL":
				SqlSet="PeriodGone";
				break;
		}
		Object[] params={value,Formart_yyyy_MM_dd.format(date)};
		Log.i("0528", "value:"+value+"=====date:"+Formart_yyyy_MM_dd.format(date));
		// Column names cannot be bound as parameters, so the chosen column is concatenated into
		// the SQL while the value and date stay bound.
		if(handle.update("update BODYLOG set "+SqlSet+"=? where Date=?", params)==1){
			isok=true;
			Log.i("0528", "update success===SqlSet: "+SqlSet+"=====params:"+params);
		}
		if(isok)
		{
			// Rebuilds SyvoLin.bodyList so the calendar shows the change.
			Date date_=addDate(new Date(),-30);
			this.syncDateIcon(date_, 30);
		}
		return isok;
	}
	
	/**
	 * 修改日历显示参数(off)
	 * @param date
	 * @param Key
	 * @param Type
	 * @param context
	 * @return
	 * @throws ParseException
	 */
	public  boolean ChangeIconOffByDate(Date date,String Key,String Type,Context context) throws ParseException
	{
		// Runs the same steps as ChangeIconOnByDate; the stored value still comes from Type alone,
		// so passing "1" here writes 1.
		iYyeeBodyLogHelper helper=new iYyeeBodyLogHelper(context);
		BodyLog body= helper.SelectBodyByLogDate(Formart_yyyy_MM_dd.format(date));
		if(body==null)
		{
			body=new BodyLog();
			body.Date=Formart_yyyy_MM_dd.format(date);
			body.Temperature=0;
			body.Period = 1;
			body.Secretions = 1;
			body.Pain = 1;
			body.Blood = 1;
			body.Drug = 1;
			body.PeriodGone = 1;
			body.Sex = 1;
			Log.i("cal", "Insertbody!");
			helper.InsertBodyLog(body);
		}
		boolean isok=false;
		String value="1";
		if("0".equals(Type))
			value="0";
		String SqlSet="";
		switch (Key) {
			case "AA":
				SqlSet="Sex";
				break;
			case "CX":
				SqlSet="Blood";
				break;
			case "FY":
				SqlSet="Drug";
				break;
			case "TT":
				SqlSet="Pain";
				break;
			case "FMW":
				SqlSet="Secretions";
				break;
			case "YMLL":
				SqlSet="Period";
				break;
			case "YMZL":
				SqlSet="PeriodGone";
				break;
		}
		Object[] params={value,Formart_yyyy_MM_dd.format(date)};
		if(handle.update("update BODYLOG set "+SqlSet+"=? where Date=?", params)==1)
			isok=true;
		if(isok)
		{
			Date date_=addDate(new Date(),-30);
			this.syncDateIcon(date_, 30);
		}
		return isok;
	}
	
	/**
	 * Adds whole 24-hour blocks of milliseconds, so -30 subtracts 2,592,000,000 ms; across a
	 * daylight-saving change the clock time of the result shifts by an hour.
	 */
	public Date addDate(Date d,long day) throws ParseException {
		long time = d.getTime(); // 得到指定日期的毫秒数
		day = day*24*60*60*1000; // 要加上的天数转换成毫秒数
		time+=day; // 相加得到新的毫秒数
		return new Date(time); // 将毫秒数转换成Date类型
	}
	
	
	public int daysBetween(Date smdate,Date bdate) throws ParseException 
	  { 
	      SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd"); 
	      // Formatting and reparsing drops the time of day, so 23:00 on one day and 01:00 on the
	      // next count as one day apart.
	      smdate=sdf.parse(sdf.format(smdate)); 
	      bdate=sdf.parse(sdf.format(bdate)); 
	      Calendar cal = Calendar.getInstance();     
	      cal.setTime(smdate);     
	      long time1 = cal.getTimeInMillis();                  
	      cal.setTime(bdate);     
	      long time2 = cal.getTimeInMillis();          
	      long between_days=Math.round((time2-time1)/(1000d*3600*24)); // 跨夏令时切换时差一小时，取整  
	           
	     // The result is negative when smdate is after bdate; a span too large for an int makes
	     // parseInt throw NumberFormatException.
	     return Integer.parseInt(String.valueOf(between_days));           
	  } 
}
