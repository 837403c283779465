package com.syvolin.util;

import java.util.ArrayList;

/**
 * Lists for the time picker: hours "00".."23" (24) or "01".."12" (12), and minutes "00".."59".
 */
public class CalendarUtil {
	private static CalendarUtil singleton;

	public static CalendarUtil getSingleton() {
		if (singleton == null) {
			singleton = new CalendarUtil();
		}
		return singleton;
	}

	public ArrayList<String> getHours(int hourType) {
		ArrayList<String> hours = new ArrayList<String>();
		if (hourType == 12) {
			for (int i = 1; i <= 12; i++) {
				hours.add(i < 10 ? "0" + i : "" + i);
			}
		} else {
			for (int i = 0; i < 24; i++) {
				hours.add(i < 10 ? "0" + i : "" + i);
			}
		}
		return hours;
	}

	public ArrayList<String> getMinute() {
		ArrayList<String> minutes = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			minutes.add(i < 10 ? "0" + i : "" + i);
		}
		return minutes;
	}
}
