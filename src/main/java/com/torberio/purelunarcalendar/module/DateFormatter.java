package com.torberio.purelunarcalendar.module;

import android.content.res.Resources;

import com.syvolin.activity.R;

import java.util.Calendar;

/**
 * Writes a LunarCalendar day in Chinese: 干支 year, lunar month and day, 时辰, solar term and
 * festivals. The words come from the string arrays in res/values/arrays_lunar.xml.
 */
public class DateFormatter {

	private String[] chineseDigital; // 〇 一 ... 十
	private String[] chinesePrefix; // 初 十 廿 三十
	private String[] chineseTime; // 子时 ... 亥时
	private String[] chineseGan; // 天干
	private String[] chineseZhi; // 地支
	private String[] solarTerms; // 小寒 ... 冬至, the order of LunarCalendar.getSolarTerm
	private String[] gregorianFestivals; // "MMDD 名称", Gregorian month and day
	private String[] lunarFestivals; // "MMDD 名称", lunar month and day

	public DateFormatter(Resources resources) {
		chineseDigital = resources.getStringArray(R.array.chineseDigital);
		chinesePrefix = resources.getStringArray(R.array.chinesePrefix);
		chineseTime = resources.getStringArray(R.array.chineseTime);
		chineseGan = resources.getStringArray(R.array.chinese_gan);
		chineseZhi = resources.getStringArray(R.array.chinese_zhi);
		solarTerms = resources.getStringArray(R.array.solarTerm);
		gregorianFestivals = resources.getStringArray(R.array.gregorianFestivals);
		lunarFestivals = resources.getStringArray(R.array.lunarFestivals);
	}

	/**
	 * e.g. "甲辰年 正月初一 子时 春节" for 2024-02-10 at midnight
	 */
	public String getFullDateInfo(LunarCalendar date) {
		StringBuilder info = new StringBuilder();
		int year = date.getLunarYear();
		info.append(chineseGan[(year - 4) % 10]).append(chineseZhi[(year - 4) % 12]).append("年 ");
		if (date.isLeapMonth()) {
			info.append("闰");
		}
		info.append(getMonthName(date.getLunarMonth())).append("月");
		info.append(getDayName(date.getLunarDay()));
		// 23点起为子时，每个时辰两小时
		int hour = date.getGregorianDate(Calendar.HOUR_OF_DAY);
		info.append(" ").append(chineseTime[(hour + 1) / 2 % 12]);

		int gregorianYear = date.getGregorianDate(Calendar.YEAR);
		int gregorianMonth = date.getGregorianDate(Calendar.MONTH);
		int gregorianDay = date.getGregorianDate(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= 2; i++) {
			int index = gregorianMonth * 2 + i;
			if (LunarCalendar.getSolarTerm(gregorianYear, index) == gregorianDay) {
				info.append(" ").append(solarTerms[index - 1]);
			}
		}

		appendFestivals(info, gregorianFestivals, gregorianMonth + 1, gregorianDay);
		if (!date.isLeapMonth()) {
			appendFestivals(info, lunarFestivals, date.getLunarMonth(), date.getLunarDay());
		}
		return info.toString();
	}

	private void appendFestivals(StringBuilder info, String[] festivals, int month, int day) {
		String key = String.format("%02d%02d", month, day);
		for (String festival : festivals) {
			if (festival.startsWith(key)) {
				info.append(" ").append(festival.substring(5));
			}
		}
	}

	// 1 → 正, 2-10 → 二-十, 11 → 十一, 12 → 十二
	private String getMonthName(int month) {
		if (month == 1) {
			return "正";
		}
		if (month <= 10) {
			return chineseDigital[month];
		}
		return chineseDigital[10] + chineseDigital[month - 10];
	}

	// 初一-初十, 十一-十九, 二十, 廿一-廿九, 三十
	private String getDayName(int day) {
		if (day <= 10) {
			return chinesePrefix[0] + chineseDigital[day];
		}
		if (day < 20) {
			return chinesePrefix[1] + chineseDigital[day - 10];
		}
		if (day == 20) {
			return chineseDigital[2] + chineseDigital[10];
		}
		if (day < 30) {
			return chinesePrefix[2] + chineseDigital[day - 20];
		}
		return chinesePrefix[3];
	}
}
