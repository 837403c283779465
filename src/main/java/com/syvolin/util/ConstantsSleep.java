/*
 * Shared integer constants: layout sizes, the index of each field in the five-element arrays that
 * TimeUtil.getTime returns, hours per day, and the sleep-state codes that TimeUtil.getDurationTime
 * switches on.
 */
package com.syvolin.util;

public class ConstantsSleep {
	
	public static final int WHOLE_HEIGHT=465;
	
	public static final int LINECHAR4HEIGHT=400;
	
	public static  int LINECHAR3HEIGHT=50;
	
	public static final int LINECHAR5HEIGHT=50;

	
	public static final int MONTH_WIDTH=465;
	
	/**
	 * YEAR through MINUTE run from 0 to 4, which matches the array length of five.
	 */
	public static final int YEAR = 0;
	public static final int MONTH = 1;
	public static final int DAY = 2;
	public static final int HOUR = 3;
	public static final int MINUTE = 4;
	
	public static final int TITLE_ORDER_HANDLE = 0;

	public static final int DAYHOURS = 24;
	
	public static final int ACTIVE_STATE = 0;
	public static final int SHALLOW_STATE = 1;
	public static final int DEEP_STATE = 2;

}
