/*
 * Holds app-wide constants: the preference store name, temperature and chart limits, alert
 * defaults and time-range codes.
 */
package com.syvolin.finals;

public class Constants {
	// 共享资源的名称
	public static final String SHARE_NAME = "syvolin";
	// 偏好设置的名称
	public static final String PREFERENCE_NAME = "syvolin";

	public static final float MAXIMUM_TEMPER_Y_VALUE = 45.0f;
	public static final float MINIMUM_TEMPER_VALUE = 30.0f;
	/**
	 * The chart's Y axis spans 35 to 42, which is narrower than the 30 to 45 range the two values
	 * above allow.
	 */
	public static final float MAXIMUM_GRAPH_Y_VALUE = 42.0f;
	public static final float MINIMUM_GRAPH_Y_VALUE = 35.0f;
	public static final int MAX_LATITUDE_NUM = 9;
	public static final int MAX_LONGTITUDE_NUM = 12;
	public static final int SCALE_NUM = 6;
	public static final String SINA_TOKEN = "YOUR_SINA_TOKEN";

	public static final String default_WarnMusic = "山泉";
	public static final double default_warnTemperature = 38.0;
	public static final String default_TimeoutValue = "30分钟";
	
	/**
	 * The time-range codes 0, 1 and 2 are distinct ints, so they can be told apart with == or used
	 * as switch cases.
	 */
	public static final int ONE_HOUR = 0;
	public static final int SIX_HOUR = 1;
	public static final int ONE_DAY = 2; 
	public static final int MIN_VALUE = 34;
	public static final int MAX_VALUE = 42;
	public static final int SUCCESS = 0;

}
