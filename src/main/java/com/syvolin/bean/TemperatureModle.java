/*
 * Holds four temperature values as strings: the reading, the previous point's reading, the
 * previous point's average, and the previous point's difference from the average. Nothing here
 * parses or computes them, so callers supply consistent values.
 */
package com.syvolin.bean;

import android.util.Log;

public class TemperatureModle {
	/**
	 * Kept as a string, so callers must parse it before doing arithmetic.
	 */
	private String temperature;// 体温
	private String new_temperature;// 上一个时间点的平均体温
	private String old_temperature;// 上一个时间点的体温
	private String diff_temperature;// 上一个点体温与平均体温的差

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getNew_temperature() {
		// Writes a log line on every call, tagged "123".
		Log.i("123", "====");
		return new_temperature;
	}

	public void setNew_temperature(String new_temperature) {
		this.new_temperature = new_temperature;
	}

	public String getOld_temperature() {
		return old_temperature;
	}

	public void setOld_temperature(String old_temperature) {
		this.old_temperature = old_temperature;
	}

	public String getDiff_temperature() {
		return diff_temperature;
	}

	public void setDiff_temperature(String diff_temperature) {
		this.diff_temperature = diff_temperature;
	}
}
