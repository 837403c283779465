/*
 * Stores and reads sleep records in the SEELPLOG table through SQLHandle. Query methods turn their
 * cursor into SleepLog objects with ChangeToList or ChangeToBean, and both of these close the
 * cursor. Most methods catch SQLException and return null or false instead of throwing. The update
 * methods delete the matching rows and then insert the new record. Deletion by date refuses
 * records dated before a cutoff of now minus three days.
 */
package com.syvolin.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.syvolin.bean.SleepLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class iYyeeSleepLogHelper {
	
	SQLHandle handle;
	public iYyeeSleepLogHelper(Context context)
	{
		handle = new SQLHandle(context);
	}
	

	/**
	 * 新加事件
	 */
	public boolean InsertSleepLog(SleepLog sleep)
	{
		boolean isok=false;
		ContentValues cv=new ContentValues();
		// ID is not put into the values, so any ID set on sleep is not stored.
		cv.put("Date", sleep.Date);
		cv.put("StartTime", sleep.StartTime);
		cv.put("EndTime", sleep.EndTime);
		cv.put("SleepType", sleep.SleepType);
		cv.put("Bak", sleep.Bak);
		cv.put("Tag1", sleep.Tag1);
		cv.put("Tag2", sleep.Tag2);
		
		if(handle.insert("SEELPLOG", cv)==1)
			isok=true;
		return  isok;
	}
	
	
	/**
	 * 查询全部记录
	 * @return
	 */
	public List<SleepLog> SelectSleepLogAll()
	{
		// Null means the query threw an exception; an empty list means there were no rows.
		List<SleepLog> ls=null;
		try{
		Cursor cursor = handle.findQuery("select * from SEELPLOG order by Date desc");
		ls=ChangeToList(cursor);
		}catch(SQLException e)
		{
			
		}
		return ls;
	}
	
	/**
	 * 通过ID获取
	 * @param id
	 * @return
	 */
	public SleepLog SelectSleepLogById(int id){
		
		SleepLog sleep=null;
		try{
			Cursor cursor = handle.findQuery("select * from SEELPLOG where id="+id);
			// Null when no row has this id or the query failed.
			sleep=ChangeToBean(cursor);
		}catch(SQLException e){
			
		}
		return sleep;
	}
	
	/**
	 * 通过日期获取记录
	 * @param Date
	 * @return
	 */
	public List<SleepLog> SelectSleepLogDate(String Date)
	{
		List<SleepLog> ls=null;
		
		try{
			// Single quotes are doubled so the date stays inside the SQL string literal; a null
			// Date becomes the text "null".
			Cursor cursor = handle.findQuery("select * from SEELPLOG where Date='"+String.valueOf(Date).replace("'", "''")+"' order by Date");
			ls=ChangeToList(cursor);
		}catch(SQLException e)
		{
			
		}
		return ls;
	}
	

	
	/**
	 * 通过日期获取
	 * @param date
	 * @return
	 */
	public SleepLog SelectSleepByLogDate(String date){
		
		SleepLog sleep=null;
		try{
			Cursor cursor = handle.findQuery("select * from SEELPLOG where Date='"+String.valueOf(date).replace("'", "''")+"'");
			sleep=ChangeToBean(cursor);
		}catch(SQLException e){
			
		}
		return sleep;
	}

	/**
	 * 以ID为条件修改
	 */
	public boolean UpdateSleepByLogId(int id,SleepLog sleep)
	{
		// The result shows only whether an SQLException escaped; the boolean results of the delete
		// and the insert are not checked.
		boolean isok=true;
		try {
			DeleteSleepByLogId(id);
			InsertSleepLog(sleep);
		} catch (SQLException e) {
			isok=false;
		}
		return isok;
	}
	
	/**
	 * 以Date为条件修改
	 */
	public boolean UpdateSleepByLogDate(String Date,SleepLog sleep)
	{
		boolean isok=true;
		try {
			// An unparseable or too-old date skips the deletion, but the insert still runs, so
			// that day can end up with an added row.
			try {
				DeleteSleepByLogDate(Date);
			} catch (ParseException e) {
				e.printStackTrace();
			};
			InsertSleepLog(sleep);
		} catch (SQLException e) {
			isok=false;
		}
		return isok;
	}
	
	/**
	 * 删除事件
	 */
	public boolean DeleteSleepByLogId(int id)
	{
		boolean isok=false;
		try {
			if (handle.deleteOne("delete from SEELPLOG where id=?", String
					.valueOf(id)) == 1)
				isok = true;
		} catch (SQLException e) {

		}
		return isok;
	}
	
	/**
	 * 删除事件
	 */
	public boolean DeleteAll()
	{
		boolean isok=true;

		// Returns true no matter how many rows were removed.
		handle.deleteAll("delete from SEELPLOG");
		
		Log.i("T0526", "SEELPLOG DeleteAll");
		return isok;
	}
	
	/**
	 * 删除事件，早于三天前的记录不删除
	 * @throws ParseException 
	 */
	public boolean DeleteSleepByLogDate(String Date1) throws ParseException
	{
		boolean isok=false;
		SimpleDateFormat Formart_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
		Date date=Formart_yyyy_MM_dd.parse(Date1);
		// The date is parsed at midnight and compared with now minus 72 hours. At 10:00 today, a
		// date three days back is before the cutoff and is kept, while a date two days back is
		// deleted.
		if(date.getTime()<addDate(new Date(), -3).getTime())
		{
			isok=false;
		}
		else
		{
			try
			{
			if(handle.deleteOne("delete from SEELPLOG where Date=?", Date1)==1)
				isok=true;
			} catch (SQLException e)
			{
			
			}
		}
		return isok;
	}
	
	/**
	 * Same fixed 24-hour arithmetic as addDate in the menstrual helper.
	 */
	public Date addDate(Date d,long day) throws ParseException {
		long time = d.getTime(); // 得到指定日期的毫秒数
		day = day*24*60*60*1000; // 要加上的天数转换成毫秒数
		time+=day; // 相加得到新的毫秒数
		return new Date(time); // 将毫秒数转换成Date类型
	}
	
	/**
	 * 循环游标
	 * @param cursor
	 * @return
	 */
	public List<SleepLog> ChangeToList(Cursor cursor)
	{
		// Reads every row in cursor order and then closes the cursor, so the caller must not reuse
		// it.
		List<SleepLog> ls=new ArrayList<SleepLog>();
		while (cursor.moveToNext()) {
			SleepLog sleep=new SleepLog();
			sleep.ID=cursor.getInt(cursor.getColumnIndex("ID"));
			sleep.Date=cursor.getString(cursor.getColumnIndex("Date"));
			sleep.StartTime=cursor.getString(cursor.getColumnIndex("StartTime"));
			sleep.EndTime=cursor.getString(cursor.getColumnIndex("EndTime"));
			sleep.SleepType=cursor.getInt(cursor.getColumnIndex("SleepType"));
			sleep.Bak=cursor.getString(cursor.getColumnIndex("Bak"));
			sleep.Tag1=cursor.getString(cursor.getColumnIndex("Tag1"));
			sleep.Tag2=cursor.getString(cursor.getColumnIndex("Tag2"));
			ls.add(sleep);
		}
		cursor.close();
		return ls;
	}
	
	/**
	 * 游标转为记录
	 * @param cursor
	 * @return
	 */
	public SleepLog ChangeToBean(Cursor cursor)
	{
		SleepLog sleep=null;
		// Each row overwrites sleep, so with several rows the last one is returned; with no rows
		// the result is null.
		while (cursor.moveToNext()) {
			sleep=new SleepLog();
			sleep.ID=cursor.getInt(cursor.getColumnIndex("ID"));
			sleep.Date=cursor.getString(cursor.getColumnIndex("Date"));
			sleep.StartTime=cursor.getString(cursor.getColumnIndex("StartTime"));
			sleep.EndTime=cursor.getString(cursor.getColumnIndex("EndTime"));
			sleep.SleepType=cursor.getInt(cursor.getColumnIndex("SleepType"));
			sleep.Bak=cursor.getString(cursor.getColumnIndex("Bak"));
			sleep.Tag1=cursor.getString(cursor.getColumnIndex("Tag1"));
			sleep.Tag2=cursor.getString(cursor.getColumnIndex("Tag2"));
	}
		cursor.close();
		return sleep;
	}
}
