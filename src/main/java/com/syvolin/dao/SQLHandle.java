/*
 * Wraps a lazily opened writable database with query, insert, delete and update helpers. Every
 * call goes through getDb, and temperature rows get their dates written as text in the two formats
 * held here.
 */
package com.syvolin.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syvolin.bean.TemperatureBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Runs the helpers' SQL on the database of SQLiteHelper. The constructor only keeps the context:
 * some callers build this before their Activity has a base context, so the database is opened on
 * first use. Bad SQL throws android.database.SQLException.
 */
public class SQLHandle {
	private Context context;
	private SQLiteHelper helper;
	SimpleDateFormat Formart_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat Formart_yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public SQLHandle(Context context) {
		this.context = context;
	}

	private SQLiteDatabase getDb() {
		// The helper is created once and reused; getWritableDatabase is asked for on each call.
		if (helper == null) {
			helper = new SQLiteHelper(context);
		}
		return helper.getWritableDatabase();
	}

	// 查询，返回的Cursor不为null，由调用者读取
	public Cursor findQuery(String sql) {
		return getDb().rawQuery(sql, null);
	}

	// 插入一行，成功返回1，失败返回-1
	public long insert(String table, ContentValues values) {
		// The new row id is reduced to 1, while -1 passes through when SQLite reports a failure.
		if (getDb().insert(table, null, values) == -1) {
			return -1;
		}
		return 1;
	}

	// 在一个事务中插入多行体温，与iYyeeTemperatureHelper.InsertRow(Date,Date,double)的格式相同；
	// 同一晚再次同步时，这批体温替换其日期已存的体温，不重复存
	public long insert(String table, ArrayList<TemperatureBean> rows) {
		SQLiteDatabase db = getDb();
		db.beginTransaction();
		try {
			// All dates are cleared before any insert. Deleting inside the insert loop would
			// remove a row just added whenever two rows share a date.
			for (TemperatureBean bean : rows) {
				db.delete(table, "Date=?", new String[] { Formart_yyyy_MM_dd.format(bean.getDate()) });
			}
			for (TemperatureBean bean : rows) {
				ContentValues cv = new ContentValues();
				cv.put("Date", Formart_yyyy_MM_dd.format(bean.getDate()));
				cv.put("DateTime", Formart_yyyy_MM_dd_HH_mm_ss.format(bean.getDateTime()));
				cv.put("tValue", bean.getTValue());
				if (db.insert(table, null, cv) == -1) {
					// Returning here skips setTransactionSuccessful, so endTransaction rolls back
					// the deletes and any rows already inserted. An empty list commits nothing and
					// returns 1.
					return -1;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return 1;
	}

	// 删除，arg为null时不绑定参数，返回删除的行数
	public int deleteOne(String sql, String arg) {
		SQLiteStatement statement = getDb().compileStatement(sql);
		try {
			if (arg != null) {
				statement.bindString(1, arg);
			}
			return statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	public void deleteAll(String sql) {
		getDb().execSQL(sql);
	}

	// 更新，返回更新的行数
	public int update(String sql, Object[] bindArgs) {
		SQLiteStatement statement = getDb().compileStatement(sql);
		try {
			for (int i = 0; i < bindArgs.length; i++) {
				// Array element i fills placeholder i+1. bindObjectToProgram picks the bind type
				// from the value's class, for example long for an Integer, string for a String and
				// null for null.
				DatabaseUtils.bindObjectToProgram(statement, i + 1, bindArgs[i]);
			}
			return statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}
}
