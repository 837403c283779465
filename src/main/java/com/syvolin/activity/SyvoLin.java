/*
 * Keeps app-wide state as static fields on the Application subclass: the database handle, name and
 * version, temperature unit and precision settings, today's date, found devices, and the body-log
 * and menstrual lists. Other code reads and writes these fields directly. WeightActivity, for
 * example, uses bigPeriod as its chart length. onCreate only logs and calls super, so nothing is
 * filled in here beyond the initializers. The values last as long as the process.
 */
package com.syvolin.activity;

import android.app.Application;
import android.util.Log;
import android.view.View;

import com.syvolin.bean.BodyLog_New;
import com.syvolin.bean.Menstrual;
import com.syvolin.dao.SQLHandle;

import java.util.ArrayList;
import java.util.List;

public class SyvoLin extends Application {

	/**
	 * The date column is the primary key, so the table holds at most one row per date string.
	 */
	public static final String TABLE_BODY = "create table t_student ( date varchar(20) primary key, temperature vachar(20),shengliqi integer,fenmiwu integer,pailuan integer,yichang integer,tongfang integer,fuyao integer)";
	public static final String TABLE_NAME = "t_women";

	public static SQLHandle sqlHandle;
	public static String DBNAME = "test.db";
	public static int VERSION = 1;

	public static int temperatureUnit = 0;// 1为华氏(℉) 0为摄氏
	public static int temperatureAccuracy = 0;// 0为一个小数点 1为两个小数点

	/**
	 * sheshi and huashi are the values stored in temperatureUnit.
	 */
	public static final int sheshi = 0; // 体温单位
	public static final int huashi = 1;

	/**
	 * pointOne and pointTwo are the values stored in temperatureAccuracy.
	 */
	public static final int pointOne = 0; // 小数点位数
	public static final int pointTwo = 1;

	public static View todayView = null; // 当前日期对应的view

	public static int today_year = 0;
	public static int today_month = 0;
	public static int today_day = 0;

	public static String todayStr = ""; // 表示当前日期 xxxx-xx-xx方式
	public static float lastWeight = 0; // 表示当前日期前一天的体重
	public static boolean isFirstConnectSuccess = false; // 标志是否第一次连接成功过
	public static boolean isFirstSyncSuccess = false; // 标志是否第一次同步完成
	public static ArrayList<String> deviceList = null; // 记录搜索的到的设备

	public static String lastMenstrualDate = "";

	public static List<BodyLog_New> bodyList = new ArrayList<BodyLog_New>(); // 记录所有的经期日志
	public static List<Menstrual> menstrualList = new ArrayList<Menstrual>(); // 记录由经期日志生成的所有的经期记录

	public static int smallPeriod = 0;
	/**
	 * With 30, WeightActivity shows the 30 days from 29 days ago through today.
	 */
	public static int bigPeriod = 30;

	@Override
	public void onCreate() {
		Log.i("0318", "application");
		super.onCreate();
	}

}
