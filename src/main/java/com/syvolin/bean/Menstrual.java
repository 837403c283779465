package com.syvolin.bean;

/**
 * One period from table MENSTRUAL, with StartDate and EndDate as "yyyy-MM-dd".
 */
public class Menstrual {
	public String StartDate;
	public String EndDate;

	public String getStartDate() {
		return StartDate;
	}

	public String getEndDate() {
		return EndDate;
	}
}
