package com.syvolin.bean;

/**
 * One sleep segment with times as "yyyyMMddHHmm" and a ConstantsSleep state.
 */
public class SleepDurationBean {
	private String starttime;
	private String endtime;
	private int state;

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public int getState() {
		return state;
	}
}
