/*
 * Holds an iYyeeMenstrualHelper reference and a Type string, which is empty by default; it
 * declares no methods.
 */
package com.syvolin.util;

import com.syvolin.dao.iYyeeMenstrualHelper;

public class DrawCalendarHelper {
	iYyeeMenstrualHelper mhelper;

	String Type = "";
}
