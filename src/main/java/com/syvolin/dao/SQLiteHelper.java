/*
 * Creates the SQLite database "SyvoLin_Db" at version 1 through SQLiteOpenHelper, and on first
 * creation defines the five tables BODYLOG, SEELPLOG, MENSTRUAL, SEELPLOG_Temp and
 * Temperature_Temp that the dao helpers read and write.
 */
package com.syvolin.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/*
 * 数据库初始化和升级改版
 */
public class SQLiteHelper extends SQLiteOpenHelper
{
	/* 构造函数 */
	public SQLiteHelper(Context context)
	{
		/**
		 * 最后一个参数:表的版本 如果以后改了表则修改版本号即可执行onUpgrade()函数
		 */
		super(context, "SyvoLin_Db", null,1);
	}
	/**
	 * The framework calls this only when the database file does not exist yet. Columns declared
	 * with no type, such as StartTime or Tag1, have no affinity in SQLite, so each value is stored
	 * with whatever type it was inserted as.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Every statement below runs on the db passed in, inside the helper's creation
		// transaction.
		Log.i("Test", "InitTable");
		/* 身体日志表 */
		db.execSQL("CREATE TABLE BODYLOG(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT," + "Date DATETIME NOT NULL,"
				+ "Temperature DEFAULT 0," + "Weight DEFAULT 0," + "Period DEFAULT 1," + "Secretions DEFAULT 1,"
				+ "Pain DEFAULT 1," + "Blood DEFAULT 1," + "Sex DEFAULT 1," + "Drug DEFAULT 1,"
				+ "Bak DEFAULT NONE," + "IsShow DEFAULT 0," + "PeriodGone DEFAULT 1" + ")");
		/* 身体睡眠日志表 */
		db.execSQL("CREATE TABLE SEELPLOG(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT," + "Date DATETIME NOT NULL,"
				+ "StartTime," + "EndTime," + "SleepType," + "Bak," + "Tag1," + "Tag2)");
		/* 经期生理日历表 */
		db.execSQL("CREATE TABLE MENSTRUAL(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT," + "StartDate," + "EndDate,"
				+ "LogicEndDate)");
		//睡眠体动数据暂存
		db.execSQL("CREATE TABLE SEELPLOG_Temp(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT," + "Type," + "xValue INTEGER,"
				+ "yValue INTEGER," + "zValue INTEGER," + "tValue Float," + "Code,"+ "Data Double," + "DateTime," + "Date)");
		
		//体温数据暂存
		db.execSQL("CREATE TABLE Temperature_Temp(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT," + "Date," + "DateTime," + "tValue)");

	}
	/* 数据库更改 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

}
