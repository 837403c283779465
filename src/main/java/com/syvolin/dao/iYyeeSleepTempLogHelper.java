/*
 * Stores raw sensor readings in the SEELPLOG_Temp table and turns one night's type-3 readings into
 * sleep segments, which are written as sleep logs through iYyeeSleepLogHelper. The calculation
 * runs in a fixed order on shared instance state. InitSleepData loads parallel value and time
 * arrays, and GetDataPointCalculate labels each reading by a five-reading moving average.
 * TrimTypes then smooths the labels into runs and picks start and end times, with getEndTime
 * searching preset wake-up hours, and InitTypes cuts the runs between those times into segments.
 * ProcessData and ChangeSleepTime merge consecutive segments of one type into log rows; because
 * the arrays and time strings live in fields, one instance should not run two calculations at
 * once.
 */
package com.syvolin.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syvolin.bean.SleepLog;
import com.syvolin.bean.SleepTimeLine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class iYyeeSleepTempLogHelper {
	SQLHandle handle;
	Context PageContext;

	/**
	 * Shared by every method here; SimpleDateFormat keeps mutable parse state, so one instance
	 * must not be used from several threads at once.
	 */
	SimpleDateFormat Formart_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat Formart_yyyy_MM_dd_hh_mm_ss = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Number of readings averaged by GetAvgValues, starting at the reading itself and looking
	 * forward.
	 */
	int AvgCount = 5;
	/**
	 * Length of the look-ahead in GetTrimType: a label changes only when this many following
	 * readings all differ from the running label.
	 */
	int TrimCount = 5;
	int Difference = 500;
	/**
	 * Averages at or below this value are labelled deep sleep "2"; averages up to LightSleep are
	 * light sleep "1", and anything higher is "0".
	 */
	int DeepSleep = 100;
	int LightSleep = 1200;
	/**
	 * Sleep window found by TrimTypes and getEndTime and read by GetDataPointCalculate, which
	 * clears both strings before each run.
	 */
	String SleepStartTime_Str = "";
	String SleepEndTime_Str = "";

	/**
	 * Start time and label of each run of equal labels produced by TrimTypes; both arrays share
	 * one index.
	 */
	String[] formarttimes;
	String[] formarttypes;
	/**
	 * Parallel per-reading arrays filled by InitSleepData in DateTime order: times[i] and
	 * values[i] come from the same row, and types[i] is its label.
	 */
	String[] times;
	String[] types;
	int[] values;
	private int myweekday;
	private Date todaydate;
	int[] clockint;
	int[] clockint_weekend;
	
	/**
	 * Counts end times found by getEndTime across all calls on this instance; it is only logged.
	 */
	private int sum = 0;

	public iYyeeSleepTempLogHelper(Context context) {
		this.handle = new SQLHandle(context);
		this.PageContext = context;
	}

	/**
	 * Inserts one reading, skipping rows where x, y and z are all "1" and rows whose Data parses
	 * to 0 or to more than 5000; a non-numeric Data is still inserted because the parse error is
	 * swallowed.
	 */
	public boolean InsertRow(String Type, String x, String y, String z,
			String t, String code, String Data, String DateTime, String Date)
			throws ParseException {
		boolean IsOK = false;
		ContentValues cv = new ContentValues();
		cv.put("Type", Type);

		cv.put("xValue", x);
		cv.put("yValue", y);
		cv.put("zValue", z);
		cv.put("tValue", t);
		cv.put("Code", code);

		cv.put("Data", Data);
		cv.put("DateTime", DateTime);
		cv.put("Date", Date);
		if (x.equals("1") && y.equals("1") && z.equals("1")) {
			IsOK = false;
		} else {
			try {
				if (Integer.parseInt(Data) > 5000 ) {
					return IsOK;
				}
				if (Integer.parseInt(Data) == 0) {
					return IsOK;
				}
			} catch (Exception ex) {
			}
			long ok = handle.insert("SEELPLOG_Temp", cv);
			if (ok == 1)
				IsOK = true;
		}

		return IsOK;
	}

	public boolean DeleteAll() {
		boolean IsOK = false;
		handle.deleteAll("delete from SEELPLOG_Temp");
		IsOK = true;
		Log.i("T0526", "SEELPLOG_Temp DeleteAll");
		return IsOK;
	}

	public boolean DeleteAllByTime(Date SleepDate) throws ParseException {
		boolean IsOK = false;
		String SleepDate_Str = Formart_yyyy_MM_dd.format(SleepDate);
		// DateTime values compare as text, so a row on SleepDate itself sorts after the bare
		// yyyy-MM-dd prefix and is deleted along with all later rows.
		handle.deleteAll("delete from SEELPLOG_Temp where DateTime>'"
				+ SleepDate_Str + "'; ");
		IsOK = true;
		Log.i("T0526", "SEELPLOG_Temp DeleteAllByTime:" + SleepDate_Str);
		return IsOK;
	}

	public boolean DeleteAllByDate(Date SleepDate) throws ParseException {
		boolean IsOK = false;
		Date nowdate = new Date();
		// Dates more than ten days before now leave the table untouched and return false;
		// otherwise, for SleepDate D, every row before D-3 at 10:00 is removed.
		if (SleepDate.getTime() < addDate(nowdate, -10).getTime()) {
			IsOK = false;
		} else {

			Date Fdate = addDate(SleepDate, -3);
			String SleepDate_Str = Formart_yyyy_MM_dd.format(Fdate);
			handle.deleteAll("delete from SEELPLOG_Temp where DateTime<'"
					+ SleepDate_Str + " 10:00:00'; ");
			IsOK = true;
			Log.i("T0526", "SEELPLOG_Temp DeleteAllByDate:" + SleepDate_Str
					+ " 10:00:00");
		}
		return IsOK;
	}

	public Cursor GetDataByDate(Date SleepDate, String StartTime,
			String EndTime) throws ParseException {
		// The caller owns the returned cursor and must close it. The outer bounds are exclusive
		// while the subquery's are inclusive, so a reading exactly at StartTime or EndTime can
		// still be among the ten removed.
		Cursor cursor = null;
		// skip the 10 highest readings in the range
		cursor = handle
				.findQuery("select * from seelplog_temp where DateTime>'"
						+ StartTime
						+ "' and DateTime<'"
						+ EndTime
						+ "' and type='3' and Data<>0 and id not in (select id from seelplog_temp where DateTime>='"
						+ StartTime
						+ "' and DateTime<='"
						+ EndTime
						+
						"' and type='3' and Data<>0 order by Data desc limit 10) order by DateTime");
		Log.i("T0601", "!GetDataByDate:" + cursor.getCount());
		return cursor;
	}

	public String GetTempLastTime() {
		Cursor cursor = null;
		String TempLastTime = "";
		// The case expression turns a null max into '', so an empty table yields an empty string
		// rather than null.
		cursor = handle
				.findQuery("select (case when max(DateTime) is null then '' else max(DateTime) end) as Date from seelplog_temp where type='3' ");
		Log.i("0507", "Count:" + cursor.getCount());
		while (cursor.moveToNext()) {
			TempLastTime = cursor.getString(cursor.getColumnIndex("Date"));
		}
		cursor.close();
		return TempLastTime;
	}

	public String GetLastSleepDate() {
		Cursor cursor = null;
		String LastSleepDate = "";
		// Reads the sleep log table, not the temp table, so it reports the newest date already
		// written by the sleep calculation.
		cursor = handle
				.findQuery("select (case when max(Date) is null then '' else max(Date) end) as Date from seelplog ");
		while (cursor.moveToNext()) {
			LastSleepDate = cursor.getString(cursor.getColumnIndex("Date"));
		}
		cursor.close();
		return LastSleepDate;
	}

	public String GetLongClickTime(String StartTime, String EndTime) {
		Cursor cursor = null;
		// Returns the DateTime of the last type-4 row the query yields inside the open interval,
		// or an empty string when there is none; GetDataPointCalculate uses it to override the
		// computed sleep start.
		String Time = "";
		String Sql = "select * from seelplog_temp where DateTime>'"
				+ StartTime + "' and DateTime<'" + EndTime + "' and type='4'";

		cursor = handle.findQuery(Sql);
		while (cursor.moveToNext()) {
			Time = cursor.getString(cursor.getColumnIndex("DateTime"));
		}
		cursor.close();
		return Time;
	}

	public List<SleepTimeLine> GetDataPointCalculate(Date SleepDate,
			String StartTime, String EndTime) throws ParseException {
		// Calculates the night ending on SleepDate; empty bounds default to 18:00 the day before
		// through 11:00 on SleepDate. An exception anywhere returns whatever SleepList holds at
		// that moment, which is null unless InitTypes already finished.
		Log.i("T0728", "=================Start TestSleepType=================");
		List<SleepTimeLine> SleepList = null;
		try {
			String Date_Str = Formart_yyyy_MM_dd
					.format(addDate(SleepDate, -1));

			Log.i("12345", "Date_Str=" + Date_Str);
			String Second_SecDate_Str = Formart_yyyy_MM_dd.format(SleepDate);
			Log.i("12345", "Second_SecDate_Str=" + Second_SecDate_Str);

			Log.i("T0728", "#####Date : " + Date_Str);

			if (StartTime.equals("")) {
				StartTime = Formart_yyyy_MM_dd.format(addDate(SleepDate, -1))
						+ " 18:00:00";
			}
			if (EndTime.equals("")) {
				EndTime = Formart_yyyy_MM_dd.format(SleepDate) + " 11:00:00";
			}
			Log.i("12345", "StartTime" + StartTime + "===EndTime" + EndTime);
			InitSleepData(StartTime, EndTime);
			int AvgValue;
			String Type;
			Log.i("12345", "values.length " + values.length);
			for (int i = 0; i < values.length; i++) {
				// Example: averages of 1500, 600 and 80 give types "0", "1" and "2"; an average of
				// exactly 1200 is still "1".
				AvgValue = GetAvgValues(i);
				Type = "0";
				if (AvgValue <= LightSleep) {
					Type = "1";
				}
				if (AvgValue <= DeepSleep) {
					Type = "2";
				}
				Log.i("T0728", "#Time:" + times[i] + "    Data : " + values[i]
						+ "   Avg : " + AvgValue + "(" + Type + ")");
				
				types[i] = Type;

			}
			Log.i("T0728", "Date_Str:" + Date_Str + "#Second_SecDate_Str:"
					+ Second_SecDate_Str);
			SleepStartTime_Str = "";
			SleepEndTime_Str = "";
			// TrimTypes needs a label at every index and sets both sleep time strings, which is
			// why they are cleared just before it runs.
			TrimTypes(Date_Str, Second_SecDate_Str);
			// A type-4 event between 20:00 and 02:00 replaces the computed start time when one
			// exists.
			String TempStartTime = GetLongClickTime(Date_Str + " 20:00:00",
					Second_SecDate_Str + " 02:00:00");
		
			if (TempStartTime != "") {
				SleepStartTime_Str = TempStartTime;
			}
			Log.i("T0728", "#GetStartTime : " + SleepStartTime_Str);
			Log.i("T0728", "#GetEndTime : " + SleepEndTime_Str);
			// getEndTime always falls back to 10:00, so once TrimTypes completes the end is set,
			// and the null branch is reached only when no start time was found.
			if (SleepStartTime_Str != ""&&SleepEndTime_Str != "") {
				SleepList = InitTypes(SleepDate, SleepStartTime_Str,
						SleepEndTime_Str);
			} else {
				return null;
			}
			
			for (SleepTimeLine tl : SleepList) {
				Log.i("T0728", "###StartTime : " + tl.SleepStartTime
						+ " ###EndTime : " + tl.SleepEndTime + " ###Type : "
						+ tl.SleepType);
			}
		} catch (Exception ex) {
			return SleepList;
		}

		return SleepList;

	}

	public void ChangeSleepTime(Date D_data, String StartTime, String EndTime)
			throws ParseException {
		// StartTime and EndTime are parsed here for logging, so each must be a full yyyy-MM-dd
		// HH:mm:ss string; otherwise a ParseException is thrown before any log is touched.
		Log.i("T0714", "D_data:"+ Formart_yyyy_MM_dd.format(D_data)+",StartTime"+Formart_yyyy_MM_dd_hh_mm_ss.parse(StartTime)+",EndTime"+Formart_yyyy_MM_dd_hh_mm_ss.parse(EndTime));
		String date = Formart_yyyy_MM_dd.format(D_data);
		String CurrentDate = Formart_yyyy_MM_dd.format(new Date());
		iYyeeSleepLogHelper sleeplog = new iYyeeSleepLogHelper(PageContext);

		Log.i("12345", "ChangeSleepTime StartTime" + StartTime + "EndTime"
				+ EndTime);
		// The calculation uses today's date, whose segments are filed under D_data, the date the
		// deletion below clears once the calculation gave a result.
		List<SleepTimeLine> SleepList_Real = GetDataPointCalculate(
				Formart_yyyy_MM_dd.parse(CurrentDate), StartTime, EndTime);
		if (SleepList_Real == null) {
			return;
		}
		// Old logs are cleared only after a non-null result, so a failed calculation keeps the
		// previous logs.
		sleeplog.DeleteSleepByLogDate(date);
		Log.i("12345", "SleepList_Real.size()" + SleepList_Real.size());
		String SType = "";
		String TempETime = "";
		SleepLog seelp = new SleepLog();
		Log.i("T0612", "Date:" + date);
		for (SleepTimeLine dtl : SleepList_Real) {
			Log.i("T0612", "***********************");
			Log.i("T0612", seelp.StartTime + "--" + seelp.EndTime + "Type:"
					+ SType);
			// Consecutive segments of the same type merge into one log. A log is written when the
			// type changes, with the end of the previous segment as its end time, and after the loop.
			if (SType != dtl.SleepType) {
				boolean istrue = false;
				if (!seelp.StartTime.equals("")) {
					istrue = true;
				}
				if (istrue) {
					seelp.EndTime = TempETime;
					sleeplog.InsertSleepLog(seelp);
					seelp = new SleepLog();

				}
				seelp.Date = Formart_yyyy_MM_dd.format(dtl.SleepDate);
				seelp.StartTime = Formart_yyyy_MM_dd_hh_mm_ss
						.format(dtl.SleepStartTime);
				seelp.SleepType = Integer.parseInt(dtl.SleepType);
				SType = dtl.SleepType;
			}
			TempETime = Formart_yyyy_MM_dd_hh_mm_ss.format(dtl.SleepEndTime);
		}
		// An empty segment list leaves StartTime empty, so nothing is inserted.
		if (!seelp.StartTime.equals("")) {
			seelp.EndTime = TempETime;
			sleeplog.InsertSleepLog(seelp);
		}
	}

	public boolean ProcessData() throws ParseException {
		iYyeeSleepLogHelper sleeplog;
		Log.i("0507", "ProcessData()");
		boolean IsOK = false;
		Date D_data;
		String LastDateStr = GetLastSleepDate();
		// With no stored sleep, processing starts eight days back. Each day after the last stored
		// date whose following day has already begun rebuilds the night before it, which is
		// deleted first.
		if (LastDateStr.equals("")) {
			D_data = addDate(new Date(), -8);
		} else {
			D_data = Formart_yyyy_MM_dd.parse(LastDateStr);
		}

		List<SleepTimeLine> SleepList_Real;
		// recalculate every day after the last stored sleep date up to today
		while (addDate(D_data, 1).getTime() < new Date().getTime()) {
			D_data = addDate(D_data, 1);
			String date = Formart_yyyy_MM_dd.format(D_data);
			Log.i("T0602", "######ProcessData_Date" + date);
			sleeplog = new iYyeeSleepLogHelper(PageContext);
			// The night before D_data is cleared even when the calculation below returns null,
			// unlike in ChangeSleepTime.
			sleeplog.DeleteSleepByLogDate(Formart_yyyy_MM_dd.format(addDate(D_data, -1)));
			// Empty bounds select the default 18:00 to 11:00 window; InitTypes dates the segments
			// one day before D_data, matching the deletion above.
			SleepList_Real = GetDataPointCalculate(Formart_yyyy_MM_dd.parse(date), "", "");

			String SType = "";
			String TempETime = "";
			SleepLog seelp = new SleepLog();
			if (SleepList_Real != null) {
				for (SleepTimeLine dtl : SleepList_Real) {
					// Same merging as in ChangeSleepTime: a new log starts at each type change and
					// is closed with the previous segment's end.
					if (SType != dtl.SleepType) {
						boolean istrue = false;
						if (seelp.StartTime.equals("")) {
							istrue = false;
						} else {
							istrue = true;
						}
						if (istrue) {
							seelp.EndTime = TempETime;
							Log.i("T0602", seelp.StartTime + "--" + seelp.EndTime
									+ "Type:" + SType);
							sleeplog.InsertSleepLog(seelp);
							seelp = new SleepLog();

						}
						seelp.Date = Formart_yyyy_MM_dd.format(dtl.SleepDate);
						seelp.StartTime = Formart_yyyy_MM_dd_hh_mm_ss
								.format(dtl.SleepStartTime);
						seelp.SleepType = Integer.parseInt(dtl.SleepType);
						SType = dtl.SleepType;
					}
					TempETime = Formart_yyyy_MM_dd_hh_mm_ss
							.format(dtl.SleepEndTime);
				}
				if (!seelp.StartTime.equals("")) {
					seelp.EndTime = TempETime;
					sleeplog.InsertSleepLog(seelp);
				}
				
			}
		

		}
		return IsOK;
	}

	/**
	 * Shifts by whole 24-hour spans of milliseconds, so across a daylight-saving change the
	 * wall-clock hour moves; addDate(d, -3) subtracts 259,200,000 ms.
	 */
	public Date addDate(Date d, long day) throws ParseException {

		long time = d.getTime(); // 得到指定日期的毫秒数

		day = day * 24 * 60 * 60 * 1000; // 要加上的天数转换成毫秒数

		time += day; // 相加得到新的毫秒数

		return new Date(time); // 将毫秒数转换成日期

	}

	/**
	 * addMinute(d, -1) subtracts 60,000 ms; it is used to end a segment one minute before the next
	 * one begins.
	 */
	public Date addMinute(Date d, long minute) throws ParseException {

		long time = d.getTime(); // 得到指定日期的毫秒数

		minute = minute * 60 * 1000; // 要加上的分钟数转换成毫秒数

		time += minute; // 相加得到新的毫秒数

		return new Date(time); // 将毫秒数转换成日期

	}

	// 初始化时间段
	public List<SleepTimeLine> InitTypes(Date SleepDate, String StartTime,
			String EndTime) throws ParseException {
		List<SleepTimeLine> SleepList = new ArrayList<SleepTimeLine>();
		// Keeps each run whose start lies between StartTime and EndTime inclusive and ends it one
		// minute before the next run's start. For the last run, formarttimes[i + 1] is out of
		// bounds and the catch uses EndTime instead. Example: runs starting at 23:10 and 23:40
		// give a segment from 23:10 to 23:39.
		for (int i = 0; i < formarttypes.length; i++) {
			Log.i("T0728", formarttimes[i] + "###" + StartTime);

			if (Formart_yyyy_MM_dd_hh_mm_ss.parse(formarttimes[i]).getTime() >= Formart_yyyy_MM_dd_hh_mm_ss
					.parse(StartTime).getTime()
					&& Formart_yyyy_MM_dd_hh_mm_ss.parse(formarttimes[i])
							.getTime() <= Formart_yyyy_MM_dd_hh_mm_ss.parse(
							EndTime).getTime()) {
				SleepTimeLine sleep = new SleepTimeLine();
				sleep.SleepType = formarttypes[i];
				sleep.SleepStartTime = Formart_yyyy_MM_dd_hh_mm_ss
						.parse(formarttimes[i]);
				try {
					sleep.SleepEndTime = addMinute(
							Formart_yyyy_MM_dd_hh_mm_ss
									.parse(formarttimes[i + 1]), -1);
				} catch (Exception ex) {
					sleep.SleepEndTime = Formart_yyyy_MM_dd_hh_mm_ss
							.parse(EndTime);
				}
				// Segments carry the date of the evening before SleepDate, which is the date both
				// callers delete before writing.
				sleep.SleepDate = addDate(SleepDate, -1);
				SleepList.add(sleep);
			}

		}

		return SleepList;
	}

	// 去除杂波
	public void TrimTypes(String date, String Second_SecDate) throws ParseException {
		// Smooths the labels, compresses them into runs, then chooses the start and end times.
		// Example: with running label "1" and following labels 0,0,0,0,0 the label switches to
		// "0"; with 0,0,1,0,0 it stays "1", so bursts shorter than TrimCount are absorbed. With no
		// readings, types[0] throws and the caller returns null.
		String Type = types[0];
		String TrimType;
		String TempType = "";
		int TypeCount = 0;
		for (int i = 0; i < types.length; i++) {
			TrimType = GetTrimType(Type, i);
			Type = TrimType;
			types[i] = Type;
			// Counts the runs so that the run arrays can be sized exactly before the second pass.
			if (TempType != types[i]) {
				TempType = types[i];
				TypeCount++;
			}
		}
		TempType = "";
		formarttimes = new String[TypeCount];
		formarttypes = new String[TypeCount];
		TypeCount = 0;
		for (int i = 0; i < types.length; i++) {
			if (TempType != types[i]) {
				String PrevType = TempType;
				TempType = types[i];

				// A wake run that comes straight after deep sleep is recorded as light sleep.
				if (PrevType == "2" && TempType == "0") {
					formarttypes[TypeCount] = "1";
				} else {
					formarttypes[TypeCount] = types[i];
				}
				formarttimes[TypeCount] = times[i];
				TypeCount++;
				Log.i("T0728", times[i] + ":" + types[i]);

			}

		}
		String TempTypeIsStart = "";
		for (int i = 0; i < formarttypes.length; i++) {
			Log.i("T0728", formarttimes[i] + " : " + formarttypes[i]);
			Log.i("1234", formarttimes[i] + " : " + formarttypes[i]);
			// Later matches overwrite earlier ones, so the last type-0 run that begins between
			// 18:00 and 02:00 the next day becomes the sleep start.
			if(Formart_yyyy_MM_dd_hh_mm_ss.parse(formarttimes[i]).getTime()<=Formart_yyyy_MM_dd_hh_mm_ss
					.parse(Second_SecDate+" 02:00:00").getTime()&&Formart_yyyy_MM_dd_hh_mm_ss.parse(formarttimes[i])
							.getTime()>=Formart_yyyy_MM_dd_hh_mm_ss.parse(date+" 18:00:00").getTime()) {
				if (  formarttypes[i] == "0"&&TempTypeIsStart!="2") {
					SleepStartTime_Str = formarttimes[i];
				}
			}
			if (TempTypeIsStart == "" && formarttypes[i] == "") {
				TempTypeIsStart = "2";
				
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		todaydate = sdf.parse(Second_SecDate);
		// Date.getDay returns 0 for Sunday and 6 for Saturday, so those two days use the weekend
		// hour order.
		myweekday = todaydate.getDay();
		// weekdays and weekends check the wake-up hours in different orders
		if(myweekday != 0 && myweekday != 6){
			clockint = new int[]{7,8,6,9,5,10};
		    Log.i("T0728", "***********SleepEndTime_Str" + SleepEndTime_Str+clockint);
		    getEndTime(Second_SecDate,formarttimes,clockint);
		}else{
		
			clockint_weekend = new int[]{8,7,9,6,10,5};
			 getEndTime(Second_SecDate,formarttimes,clockint_weekend);
				}
			}
		

	/**
	 * Tries each wake-up hour h in order over the window from h-1:30 to h:30 on Second_SecDate. It
	 * takes the first type-0 run starting there and ends sleep one minute before it, stopping at
	 * the first hour that yields something other than the 10:00 default. Example on a weekday: a
	 * wake run at 07:12 falls in 06:30 to 07:30 for h=7, so the end is 07:11:00.
	 */
	private void getEndTime(String Second_SecDate, String[] formarttimes,
			int[] clockint) throws ParseException {
		if (SleepEndTime_Str.equals("")) {
			 SleepEndTime_Str = Second_SecDate + " 10:00:00";
		}
		Log.i("T0728", "*SleepEndTime_Str" + SleepEndTime_Str);
		for(int k = 0;k < clockint.length;k++){
			// Hours below 10 need a leading zero to match the stored format; for hour 10, only the
			// lower bound of 09:30 gets one.
			if (clockint[k] != 10) {
					for (int q = 0; q < formarttypes.length; q++) {
						if (Formart_yyyy_MM_dd_hh_mm_ss.parse(formarttimes[q])
								.getTime() <= Formart_yyyy_MM_dd_hh_mm_ss
								.parse(Second_SecDate + " 0" + clockint[k] + ":30:00").getTime()
								&& Formart_yyyy_MM_dd_hh_mm_ss.parse(formarttimes[q])
										.getTime() >= Formart_yyyy_MM_dd_hh_mm_ss
										.parse(Second_SecDate + " 0" + (clockint[k] - 1) + ":30:00")
										.getTime()) {
							if (formarttypes[q] == "0") {
								Log.i("T0728", "**formarttypes[q]" + formarttypes[q] + "=="+ "**formarttimes[q]" + formarttimes[q]);
								SleepEndTime_Str = Formart_yyyy_MM_dd_hh_mm_ss
										.format(addMinute(Formart_yyyy_MM_dd_hh_mm_ss
												.parse(formarttimes[q]), -1));
								sum++;
								Log.i("T0728", "**sum" + sum);
								Log.i("T0728", "**SleepEndTime_Str" + SleepEndTime_Str);
								break;
							}
						}
					}
			}else{
				
					for (int q = 0; q < formarttimes.length; q++) {

						if (Formart_yyyy_MM_dd_hh_mm_ss.parse(formarttimes[q])
								.getTime() <= Formart_yyyy_MM_dd_hh_mm_ss
								.parse(Second_SecDate + " " + clockint[k] + ":30:00").getTime()
								&& Formart_yyyy_MM_dd_hh_mm_ss.parse(formarttimes[q])
										.getTime() >= Formart_yyyy_MM_dd_hh_mm_ss
										.parse(Second_SecDate + " 0" + (clockint[k] - 1) + ":30:00")
										.getTime()) {
							if (formarttypes[q] == "0") {
								Log.i("T0728", "**formarttypes[q]" + formarttypes[q] + "=="+ "**formarttimes[q]" + formarttimes[q]);
								SleepEndTime_Str = Formart_yyyy_MM_dd_hh_mm_ss
										.format(addMinute(Formart_yyyy_MM_dd_hh_mm_ss
												.parse(formarttimes[q]), -1));
								Log.i("T0728", "***SleepEndTime_Str" + SleepEndTime_Str);
								sum++;
								Log.i("T0728", "***sum" + sum);
								break;
							}
						}
					}
			}
			// An end that still equals the 10:00 default, for example from a run starting at
			// 10:01:00, does not stop the search.
			if (SleepEndTime_Str.equals("")||SleepEndTime_Str.equals( Second_SecDate + " 10:00:00")) {
				Log.i("T0728", "****sum" + sum);
				continue;
			}else{
				break;
			}
	}

	}

	/**
	 * Counts how many of types[i] through types[i+TrimCount-1] differ from the running Type, and
	 * takes types[i+1] as the new label only when all TrimCount differ. Near the end the window
	 * runs past the array, the exception stops the count early, and the running Type is kept.
	 */
	public String GetTrimType(String Type, int i) {
		int NextDiffTypes = 0;
		String ChangeType = Type;
		try {
			for (int j = i; j < TrimCount + i; j++) {
				if (Type != types[j]) {
					NextDiffTypes++;
				}
			}
		} catch (Exception ex) {
		}
		if (NextDiffTypes == TrimCount) {
			ChangeType = types[i + 1];
		}

		return ChangeType;
	}

	/**
	 * Integer average of values[i] through values[i+AvgCount-1]; for example 90, 110, 100, 95 and
	 * 105 give 100. When fewer than AvgCount readings remain, the index error leaves 4000, which
	 * is above LightSleep, so the last four readings are labelled "0".
	 */
	public int GetAvgValues(int i) {
		int SumValues = 0;
		int rel = 4000;
		
		try {
			for (int j = i; j < AvgCount + i; j++) {
				SumValues += values[j];
			}
			rel = SumValues / AvgCount;
		} catch (Exception ex) {
		}
		return rel;
	}

	/**
	 * Must run before the other calculation steps: it replaces values, times and types with arrays
	 * sized to the type-3 rows in the inclusive range, leaving types empty for the caller to fill.
	 */
	public void InitSleepData(String StartTime, String EndTime) {
		Log.i("T0728", "=================Init SleepData=================");
		Log.i("T0728", "#####StartTime : " + StartTime + "#####EndTime : "
				+ EndTime);
		int index = 0;
		String Sql = "select cast(data as int) as Value,DateTime from seelplog_Temp where type='3' and DateTime>='"
				+ StartTime + "' and DateTime<='" + EndTime + "' order by DateTime";
		
		Cursor cursor = handle.findQuery(Sql);
		Log.i("T0728", "Data Sql :" + Sql);
		Log.i("T0728", "Data Count :" + cursor.getCount());
		values = new int[cursor.getCount()];
		times = new String[cursor.getCount()];
		types = new String[cursor.getCount()];
				
		while (cursor.moveToNext()) {
			values[index] = cursor.getInt(cursor.getColumnIndex("Value"));
			times[index] = cursor.getString(cursor.getColumnIndex("DateTime"));
			index++;
		}
		cursor.close();

	}

}
