package com.syvolin.util;

import java.util.ArrayList;

/**
 * Lists for the time picker: hours "01".."12" (12), or for 24 the hours of yesterday and then of
 * today, "00".."23" twice (48; TimeDatePickerDialog labels an index above 23 今天, else 昨天), and
 * minutes "00".."59".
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
			for (int i = 0; i < 48; i++) {
				hours.add(i % 24 < 10 ? "0" + i % 24 : "" + i % 24);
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
