package com.syvolin.bean;

import java.util.Date;

/**
 * One reading for table Temperature_Temp: the night's date, the time of the reading and its value
 * in degrees Celsius.
 */
public class TemperatureBean {
	private Date date;
	private Date dateTime;
	private double tValue;

	public TemperatureBean(Date date, Date dateTime, double tValue) {
		this.date = date;
		this.dateTime = dateTime;
		this.tValue = tValue;
	}

	public Date getDate() {
		return date;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public double getTValue() {
		return tValue;
	}
}
