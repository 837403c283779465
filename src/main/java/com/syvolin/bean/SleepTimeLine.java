/*
 * Holds one sleep segment: a date, start and end times, a type string and an average value. It has
 * public fields and plain accessors but no constructor, so every field stays null or 0 until set.
 */
package com.syvolin.bean;

import java.util.Date;

public class SleepTimeLine {
	public double AvgData;
	/**
	 * The setters keep the given Date object and the getters return it, so mutating that object
	 * changes the stored time.
	 */
	public Date SleepDate;
	public Date SleepStartTime;
	public Date SleepEndTime;
	public String SleepType;

	public double getAvgData() {
		return AvgData;
	}

	public void setAvgData(double avgData) {
		AvgData = avgData;
	}

	public Date getSleepDate() {
		return SleepDate;
	}

	public void setSleepDate(Date sleepDate) {
		SleepDate = sleepDate;
	}

	public Date getSleepStartTime() {
		return SleepStartTime;
	}

	public void setSleepStartTime(Date sleepStartTime) {
		SleepStartTime = sleepStartTime;
	}

	public Date getSleepEndTime() {
		return SleepEndTime;
	}

	public void setSleepEndTime(Date sleepEndTime) {
		SleepEndTime = sleepEndTime;
	}

	public String getSleepType() {
		return SleepType;
	}

	public void setSleepType(String sleepType) {
		SleepType = sleepType;
	}
}
