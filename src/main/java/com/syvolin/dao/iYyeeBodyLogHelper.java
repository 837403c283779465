/*
 * Reads and writes BODYLOG rows through one SQLHandle. Inserts copy BodyLog fields into
 * ContentValues. Every select filters on IsShow=0 and hands its cursor to ChangeToList or
 * ChangeToBean, which build BodyLog objects and close the cursor. Updates are a delete followed by
 * an insert. Deleting by date first looks the row up by date to learn its ID.
 */
package com.syvolin.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.syvolin.bean.BodyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 身体日志 操作辅助类
 * 1、写身体日志
 * 2、读全部身体日志
 * 3、按ID或日期读身体日志
 * 4、修改身体日志
 * 5、按ID或日期删除身体日志
 */
public class iYyeeBodyLogHelper
{
	/* 定义数据库操作句柄 */
	SQLHandle handle;

	/* 构造函数 */
	public iYyeeBodyLogHelper(Context context)
	{
		// Each helper instance opens its own handle, and every method below shares it.
		handle = new SQLHandle(context);
	}

	/* 写身体日志 */
	public boolean InsertBodyLog(BodyLog body)
	{
		// IsShow is never put, so the column default 0 applies and the new row matches the
		// IsShow=0 filter used by every select.
		boolean isok = false;
		/* ContentValuse 实际上是一个数据集合 */
		ContentValues cv = new ContentValues();
		/* Key为列名称 值为数据 */
		cv.put("Date", body.Date);
		cv.put("Temperature", body.Temperature);
		cv.put("Period", body.Period);
		cv.put("Secretions", body.Secretions);
		cv.put("Pain", body.Pain);
		cv.put("Blood", body.Blood);
		cv.put("Sex", body.Sex);
		cv.put("Drug", body.Drug);
		cv.put("PeriodGone", body.PeriodGone);
		Log.i("periodgone","period==3:"+ body.PeriodGone);
		cv.put("Weight", body.Weight);
		cv.put("Bak", body.Bak);
		/* 调用handle.Insert 执行插入操作 */
		if (handle.insert("BODYLOG", cv) == 1)
		{
			/* 返回1 添加成功 */
			isok = true;
		}
		// isok stays false unless handle.insert returned exactly 1.
		return isok;
	}

	public List<BodyLog> SelectBodyLogAll()
	{
		// ls stays null when the query throws SQLException, so callers may get null as well as an
		// empty list.
		List<BodyLog> ls = null;
		try
		{
			Cursor cursor = handle.findQuery("select * from BodyLog where IsShow=0 order by Date");
			ls = ChangeToList(cursor);
		}
		catch (SQLException ex)
		{

		}
		return ls;
	}

	public BodyLog SelectBodyLogById(int id)
	{
		BodyLog body = null;
		try
		{
			// id is an int, so the concatenated text can only be digits.
			Cursor cursor = handle.findQuery("select * from BodyLog where IsShow=0 and id=" + id);
			// ChangeToBean returns null when no visible row has this id.
			body = ChangeToBean(cursor);
		}
		catch (SQLException ex)
		{

		}
		return body;
	}
	public BodyLog SelectBodyByLogDate(String date)
	{
		BodyLog body = null;
		try
		{
			/* 转义单引号 防止拼接SQL被注入 */
			String safeDate = date == null ? null : date.replace("'", "''");
			// Doubling quotes keeps the value inside the literal, e.g. O'X becomes 'O''X'. A null
			// date concatenates as the text null and matches Date='null'.
			Cursor cursor = handle.findQuery("select * from BodyLog where IsShow=0 and Date='" + safeDate+"'");
			body = ChangeToBean(cursor);
		}
		catch (SQLException ex)
		{

		}
		return body;
	}
	/* 修改 */
	public boolean UpdateBodyByLogId(int id, BodyLog body)
	{
		// The results of the delete and the insert are ignored, so this returns true even if no
		// row had this id. It becomes false only if SQLException escapes InsertBodyLog.
		boolean isok = true;
		try
		{
			// The delete must run first. The inserted row takes a new AUTOINCREMENT ID, because
			// InsertBodyLog never writes body.ID.
			DeleteBodyByLogId(id);
			InsertBodyLog(body);
		}
		catch (SQLException ex)
		{
			isok = false;
		}
		return isok;
	}
	public boolean UpdateBodyByLogDate(String Date, BodyLog body)
	{
		boolean isok = true;
		try
		{
			// The same delete-then-insert order as the id version. With no row for Date, this
			// simply inserts body.
			DeleteBodyByLogDate(Date);
			InsertBodyLog(body);
		}
		catch (SQLException ex)
		{
			isok = false;
		}
		return isok;
	}
	/* 删除日志 通过ID */
	public boolean DeleteBodyByLogId(int id)
	{
		boolean isok = false;
		try
		{
			// The id is bound as a parameter rather than concatenated, and success means exactly
			// one row was removed.
			if (handle.deleteOne("delete from BODYLOG where id=?", String.valueOf(id)) == 1)
			{
				isok = true;
			}
		}
		catch (SQLException ex)
		{

		}
		return isok;
	}
	/* 删除日志 */
	public boolean DeleteBodyByLogDate(String Date)
	{
		boolean isok = false;
		try
		{
			// The lookup uses the IsShow=0 filter, so a hidden row for this date is not deleted.
			// If several rows match, only the last one read is removed.
			BodyLog body = SelectBodyByLogDate(Date);
			if (body != null)
			{
				if (handle.deleteOne("delete from BODYLOG where id=?", String.valueOf(body.ID)) == 1)
				{
					isok = true;
				}
			}
		}
		catch (SQLException ex)
		{

		}
		return isok;
	}
	public List<BodyLog> ChangeToList(Cursor cursor)
	{
		// The cursor must be non-null, unlike in ChangeToBean. The list is empty, not null, when
		// no rows match.
		List<BodyLog> ls = new ArrayList<BodyLog>();
		BodyLog body = null;
		while (cursor.moveToNext())
		{
			body = new BodyLog();
			// Column indexes are looked up by name on each row, so this works for any select *
			// over BODYLOG.
			body.ID = cursor.getInt(cursor.getColumnIndex("ID"));
			body.Date = cursor.getString(cursor.getColumnIndex("Date"));
			body.Temperature = cursor.getFloat(cursor.getColumnIndex("Temperature"));
			body.Period = cursor.getInt(cursor.getColumnIndex("Period"));
			body.Secretions = cursor.getInt(cursor.getColumnIndex("Secretions"));
			body.Pain = cursor.getInt(cursor.getColumnIndex("Pain"));
			body.Blood = cursor.getInt(cursor.getColumnIndex("Blood"));
			body.Sex = cursor.getInt(cursor.getColumnIndex("Sex"));
			body.Drug = cursor.getInt(cursor.getColumnIndex("Drug"));
			body.Bak = cursor.getString(cursor.getColumnIndex("Bak"));
			body.IsShow = cursor.getInt(cursor.getColumnIndex("IsShow"));
			body.PeriodGone = cursor.getInt(cursor.getColumnIndex("PeriodGone"));
			Log.i("periodgone","period==2:"+ body.PeriodGone);
			body.Weight = cursor.getFloat(cursor.getColumnIndex("Weight"));
			ls.add(body);
		}
		// Closing here means callers must not reuse the cursor afterwards.
		cursor.close();
		return ls;
	}
	public BodyLog ChangeToBean(Cursor cursor)
	{
		BodyLog body = null;
		if (cursor != null)
		{
			// Each matching row overwrites body, so with several matches the last one is returned,
			// and with none body stays null.
			while (cursor.moveToNext())
			{
				body = new BodyLog();
				body.ID = cursor.getInt(cursor.getColumnIndex("ID"));
				body.Date = cursor.getString(cursor.getColumnIndex("Date"));
				body.Temperature = cursor.getFloat(cursor.getColumnIndex("Temperature"));
				body.Period = cursor.getInt(cursor.getColumnIndex("Period"));
				body.Secretions = cursor.getInt(cursor.getColumnIndex("Secretions"));
				body.Pain = cursor.getInt(cursor.getColumnIndex("Pain"));
				body.Blood = cursor.getInt(cursor.getColumnIndex("Blood"));
				body.Sex = cursor.getInt(cursor.getColumnIndex("Sex"));
				body.Drug = cursor.getInt(cursor.getColumnIndex("Drug"));
				body.Bak = cursor.getString(cursor.getColumnIndex("Bak"));
				body.IsShow = cursor.getInt(cursor.getColumnIndex("IsShow"));
				body.PeriodGone = cursor.getInt(cursor.getColumnIndex("PeriodGone"));
				Log.i("periodgone","period==1:"+ body.PeriodGone);
				body.Weight = cursor.getFloat(cursor.getColumnIndex("Weight"));
			}
			cursor.close();
		}
		return body;
	}
}
