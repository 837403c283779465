package com.syvolin.bean;

/**
 * One row of table SEELPLOG: one sleep segment of a night. Date is the evening's "yyyy-MM-dd",
 * StartTime and EndTime are "yyyy-MM-dd HH:mm:ss", SleepType is 0 awake, 1 shallow, 2 deep.
 */
public class SleepLog {
	public int ID;
	public String Date;
	public String StartTime = "";
	public String EndTime = "";
	public int SleepType;
	public String Bak;
	public String Tag1;
	public String Tag2;
}
