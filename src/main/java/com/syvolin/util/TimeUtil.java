/*
 * Parses twelve-digit yyyyMMddHHmm strings into five-int arrays indexed by the ConstantsSleep
 * fields, then builds sleep statistics from them. getDates gives each sleep record an unpadded
 * "month/day" label for its night. getDurationTime walks those labels and, using getDuration for
 * each span, sums hours per sleep state over the records that carry each label. getFromToTime and
 * getMinuteTime turn clock times and hour counts into display text.
 */
package com.syvolin.util;

import android.util.Log;

import com.syvolin.bean.HistorySleepBean;
import com.syvolin.bean.SleepDurationBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TimeUtil {

	/**
	 * 判断是否是当天
	 * 
	 * @param time
	 *            time string in the form yyyyMMddHHmm
	 */
	public boolean isToday(String time) {
		int[] subtime = getTime(time);
		Calendar today = Calendar.getInstance();
		// getTime keeps the month 1-based while Calendar.MONTH is 0-based, hence the +1.
		if (subtime[ConstantsSleep.YEAR] == today.get(Calendar.YEAR)
				&& subtime[ConstantsSleep.MONTH] == today.get(Calendar.MONTH) + 1
				&& subtime[ConstantsSleep.DAY] == today.get(Calendar.DATE)) {
			return true;
		}
		return false;
	}

	/**
	 * Rescans every record for each date label, so the work grows with labels times records. The
	 * totals are reset for each label and only logged; nothing is added to list_history before it
	 * is returned.
	 */
	public static List<HistorySleepBean> getDurationTime(
			List<SleepDurationBean> list, List<String> list_date) {
		List<HistorySleepBean> list_history = new ArrayList<HistorySleepBean>();
		double duration_shallow = 0;
		double duration_deep = 0;
		double duration_active = 0;
		int data_count = list.size();
		int j;
		String date;
		for (int i = 0; i < list_date.size(); i++) {
			date = list_date.get(i);
			duration_shallow = 0;
			duration_deep = 0;
			duration_active = 0;
			for (j = 0; j < data_count; j++) {
				SleepDurationBean dataElement = list.get(j);
				int[] subStarttime = getTime(dataElement.getStarttime());
				int[] subEndtime = getTime(dataElement.getEndtime());
				// Three windows decide the night: both ends in hours 20-24, both ends in hours
				// 0-10, or an evening start with a morning end. A record outside all three, such
				// as one starting at hour 15, is counted for no date.
				if (subStarttime[ConstantsSleep.HOUR] <= 24 && subStarttime[ConstantsSleep.HOUR] >= 20
						&& subEndtime[ConstantsSleep.HOUR] <= 24 && subEndtime[ConstantsSleep.HOUR] >= 20) {
					// Evening records take their end day: an end of 201504282330 gives "4/28". The
					// label is built from ints, so there is no zero padding.
					if (date.equals(getTime(dataElement.getEndtime())[ConstantsSleep.MONTH] + "/"
							+ getTime(dataElement.getEndtime())[ConstantsSleep.DAY])) {
						Log.i("yes", "date=i=" + i + "j=" + j + date);
						switch (list.get(j).getState()) {
						case ConstantsSleep.ACTIVE_STATE:
							duration_active += getDuration(
									list.get(j).getStarttime(), list.get(j)
											.getEndtime());
							Log.i("yes", "duration_active=i=" + i + "j=" + j
									+ duration_active);
							break;
						case ConstantsSleep.SHALLOW_STATE:
							duration_shallow += getDuration(
									list.get(j).getStarttime(), list.get(j)
											.getEndtime());
							Log.i("yes", "duration_shallow=i=" + i + "j=" + j
									+ duration_shallow);
							break;
						case ConstantsSleep.DEEP_STATE:
							duration_deep += getDuration(
									list.get(j).getStarttime(), list.get(j)
											.getEndtime());
							Log.i("yes", "duration_deep=i=" + i + "j=" + j
									+ duration_deep);
							break;
						}
					}

				} else if (subStarttime[ConstantsSleep.HOUR] <= 10 && subStarttime[ConstantsSleep.HOUR] >= 0
						&& subEndtime[ConstantsSleep.HOUR] <= 10 && subEndtime[ConstantsSleep.HOUR] >= 0) {
					// Morning records belong to the previous evening: an end of 201504290600 gives
					// "4/28". The subtraction does not cross months, so an end on the first of a
					// month gives day 0, such as "5/0".
					if (date.equals(getTime(dataElement.getEndtime())[ConstantsSleep.MONTH] + "/"
							+ (getTime(dataElement.getEndtime())[ConstantsSleep.DAY] - 1))) {
						switch (list.get(j).getState()) {
						case ConstantsSleep.ACTIVE_STATE:
							duration_active += getDuration(
									list.get(j).getStarttime(), list.get(j)
											.getEndtime());
							Log.i("yes", "duration_active=i=" + i + "j=" + j
									+ duration_active);
							break;
						case ConstantsSleep.SHALLOW_STATE:
							duration_shallow += getDuration(
									list.get(j).getStarttime(), list.get(j)
											.getEndtime());
							break;
						case ConstantsSleep.DEEP_STATE:
							duration_deep += getDuration(
									list.get(j).getStarttime(), list.get(j)
											.getEndtime());
							break;
						}
					}
				} else if (subStarttime[ConstantsSleep.HOUR] <= 24 && subStarttime[ConstantsSleep.HOUR] >= 20
						&& subEndtime[ConstantsSleep.HOUR] <= 10 && subEndtime[ConstantsSleep.HOUR] >= 0) {
					if (date.equals(getTime(dataElement.getEndtime())[ConstantsSleep.MONTH] + "/"
							+ (getTime(dataElement.getEndtime())[ConstantsSleep.DAY] - 1))) {
						switch (list.get(j).getState()) {
						case ConstantsSleep.ACTIVE_STATE:
							duration_active += getDuration(
									list.get(j).getStarttime(), list.get(j)
											.getEndtime());
							Log.i("yes", "duration_active=i=" + i + "j=" + j
									+ duration_active);
							break;
						case ConstantsSleep.SHALLOW_STATE:
							duration_shallow += getDuration(
									list.get(j).getStarttime(), list.get(j)
											.getEndtime());
							break;
						case ConstantsSleep.DEEP_STATE:
							duration_deep += getDuration(
									list.get(j).getStarttime(), list.get(j)
											.getEndtime());
							break;
						}
					}
				}
			}
			Log.i("yes", "duration_shallow=" + duration_shallow + "i=" + i);
			Log.i("yes", "duration_deep=" + duration_deep + "i=" + i);
		}
		return list_history;

	}

	public static List<String> getDates(List<SleepDurationBean> list) {
		int data_count = list.size();
		List<String> list_date = new ArrayList<String>();
		String date = null;
		// Walks from the last record to the first, so labels appear in that order; contains keeps
		// each label only once.
		for (int j = data_count - 1; j >= 0; j--) {
			SleepDurationBean dataElement = list.get(j);
			int[] subStarttime = getTime(dataElement.getStarttime());
			int[] subEndtime = getTime(dataElement.getEndtime());
			// Uses the same three windows and labels as getDurationTime, so the two methods agree
			// on which night a record belongs to.
			if (subStarttime[ConstantsSleep.HOUR] <= 24 && subStarttime[ConstantsSleep.HOUR] >= 20
					&& subEndtime[ConstantsSleep.HOUR] <= 24 && subEndtime[ConstantsSleep.HOUR] >= 20) {
				date = getTime(dataElement.getEndtime())[ConstantsSleep.MONTH] + "/"
						+ getTime(dataElement.getEndtime())[ConstantsSleep.DAY];
			} else if (subStarttime[ConstantsSleep.HOUR] <= 10 && subStarttime[ConstantsSleep.HOUR] >= 0
					&& subEndtime[ConstantsSleep.HOUR] <= 10 && subEndtime[ConstantsSleep.HOUR] >= 0) {
				date = getTime(dataElement.getEndtime())[ConstantsSleep.MONTH] + "/"
						+ (getTime(dataElement.getEndtime())[ConstantsSleep.DAY] - 1);
			} else if (subStarttime[ConstantsSleep.HOUR] <= 24 && subStarttime[ConstantsSleep.HOUR] >= 20
					&& subEndtime[ConstantsSleep.HOUR] <= 10 && subEndtime[ConstantsSleep.HOUR] >= 0) {
				date = getTime(dataElement.getEndtime())[ConstantsSleep.MONTH] + "/"
						+ (getTime(dataElement.getEndtime())[ConstantsSleep.DAY] - 1);
			}

			// date is not reset for each record. A record matching no window repeats the previous
			// label, which is skipped as a duplicate, or adds null if it is the first one
			// processed.
			if (!list_date.contains(date)) {
				list_date.add(date);

			}
		}
		return list_date;
	}

	/**
	 * Needs at least twelve digits: "201504281300" gives {2015, 4, 28, 13, 0}. Shorter input makes
	 * substring throw, non-digits make parseInt throw, and anything after the minutes is ignored.
	 */
	public static int[] getTime(String time) {

		int[] subtime = new int[5];
		subtime[ConstantsSleep.YEAR] = Integer.parseInt(time.substring(0, 4));
		subtime[ConstantsSleep.MONTH] = Integer.parseInt(time.substring(4, 6));
		subtime[ConstantsSleep.DAY] = Integer.parseInt(time.substring(6, 8));
		subtime[ConstantsSleep.HOUR] = Integer.parseInt(time.substring(8, 10));
		subtime[ConstantsSleep.MINUTE] = Integer.parseInt(time.substring(10, 12));

		return subtime;
	}

	public static String getFromToTime(Date day_start_clock, Date day_end_clock) {
		// The deprecated Date getters read the fields in the default time zone; only the hours and
		// minutes reach the result.
		int start_year = day_start_clock.getYear() + 1900;
		int start_month = day_start_clock.getMonth() + 1;
		int start_day = day_start_clock.getDate();
		int start_hour = day_start_clock.getHours();
		int start_minute = day_start_clock.getMinutes();
		int start_second = day_start_clock.getSeconds();
		int end_year = day_end_clock.getYear() + 1900;
		int end_month = day_end_clock.getMonth() + 1;
		int end_day = day_end_clock.getDate();
		int end_hour = day_end_clock.getHours();
		int end_minute = day_end_clock.getMinutes();
		int end_second = day_end_clock.getSeconds();
		String time_duration_am;
		String time_duration_pm;
		// Each branch pads the hour and the minute to two digits independently, so 9:05 and 23:40
		// give "09:05-23:40".
		if (start_hour < 10 && start_hour >= 0 && start_minute < 10
				&& start_minute >= 0) {
			time_duration_am = "0" + start_hour + ":" + "0" + start_minute;
		} else if (start_hour < 10 && start_hour >= 0) {
			time_duration_am = "0" + start_hour + ":" + start_minute;
		} else if (start_minute < 10 && start_minute >= 0) {
			time_duration_am = start_hour + ":" + "0" + start_minute;
		} else {
			time_duration_am = start_hour + ":" + start_minute;
		}
		if (end_hour < 10 && end_hour >= 0 && end_minute < 10
				&& end_minute >= 0) {
			time_duration_pm = "0" + end_hour + ":" + "0" + end_minute;
		} else if (end_hour < 10 && end_hour >= 0) {
			time_duration_pm = "0" + end_hour + ":" + end_minute;
		} else if (end_minute < 10 && end_minute >= 0) {
			time_duration_pm = end_hour + ":" + "0" + end_minute;
		} else {
			time_duration_pm = end_hour + ":" + end_minute;
		}
		return time_duration_am + "-" + time_duration_pm;
	}

	public static double getDuration(String starttime, String endtime) {
		int[] starttime_data = getTime(starttime);
		int[] endtime_data = getTime(endtime);

		Calendar cal = Calendar.getInstance();
		// The calendars are built in the default time zone with seconds set to zero; because they
		// are lenient, an hour of 24 rolls over to the next day.
		Calendar cal1 = new GregorianCalendar(starttime_data[ConstantsSleep.YEAR],
				starttime_data[ConstantsSleep.MONTH] - 1, starttime_data[ConstantsSleep.DAY], starttime_data[ConstantsSleep.HOUR],
				starttime_data[ConstantsSleep.MINUTE], 0);
		Calendar cal2 = new GregorianCalendar(endtime_data[ConstantsSleep.YEAR],
				endtime_data[ConstantsSleep.MONTH] - 1, endtime_data[ConstantsSleep.DAY], endtime_data[ConstantsSleep.HOUR],
				endtime_data[ConstantsSleep.MINUTE], 0);
		// Taking the absolute value means the order of the two arguments does not matter; the
		// result is in hours, as a fraction.
		double duration = Math.abs((cal2.getTimeInMillis() - cal1
				.getTimeInMillis()) / (1000 * 3600.0));
		return duration;
	}

	public static String getMinuteTime(double duration) {
		int hour = (int) duration;
		double pre_minutes = duration - hour;
		// Math.pow(10, 0) is 1, so this just rounds the fractional hour to whole minutes: 2.05
		// gives 3, shown as "2小时03分".
		int minutes = (int) (Math.round(pre_minutes * Math.pow(10, 0) * 60)
				/ Math.pow(10, 0));
		String text_time;
		if (minutes >= 0 && minutes <= 9) {
			text_time = hour + "小时0" + minutes + "分";
		} else if (minutes == 60) {
			text_time = hour + 1 + "小时00分";
		} else {
			text_time = hour + "小时" + minutes + "分";
		}
		return text_time;
	}

	public static void main(String[] args) {
		// Prints 47.0: the two times are two days less one hour apart.
		System.out.println(getDuration("201504281300", "201504301200"));
	}

}
