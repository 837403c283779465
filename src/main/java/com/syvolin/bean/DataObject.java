package com.syvolin.bean;

import java.util.Date;

/**
 * One decoded history sample: its time, as a Date and as text, and its value.
 */
public class DataObject {
	private Date time;
	private float value;
	private String dateString;
	private String dateTime;

	public void setTime(Date time) {
		this.time = time;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
