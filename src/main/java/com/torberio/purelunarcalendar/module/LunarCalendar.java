package com.torberio.purelunarcalendar.module;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * One day of the calendar, held as a Gregorian date with its Chinese lunar date. The lunar date
 * is counted from the month table below; the solar terms come from the term table.
 */
public class LunarCalendar {

	/** first and last Gregorian year the calendar pages cover 日历显示的年份范围 */
	private static final int MIN_YEAR = 1901;
	private static final int MAX_YEAR = 2100;

	/** lunar year of the first entry of LUNAR_INFO; its first day is 1900-01-31 */
	private static final int LUNAR_INFO_FIRST_YEAR = 1900;

	/**
	 * One entry per lunar year from 1900 to 2100, reckoned on Beijing time (UTC+8; before 1929 on
	 * Beijing local mean time, as the almanacs of those years were). Bits 0-12 are the months
	 * in the order they follow each other, a leap month in its place after its namesake: a set bit
	 * is a 30-day month, a clear bit a 29-day one. Bits 13-16 give the number of the month that is
	 * followed by a leap month, 0 when the year has none (then only bits 0-11 count).
	 * For example 2023 has 0x055b2: leap month after month 2, so the third month of the year is
	 * 闰二月.
	 */
	private static final int[] LUNAR_INFO = {
			0x116d2, 0x00752, 0x00ea5, 0x0b64a, 0x0064b, 0x00a9b, 0x0955a, 0x0056a, 0x00b59, 0x05752, // 1900-1909
			0x00752, 0x0db25, 0x00b25, 0x00a4b, 0x0b4ab, 0x002ad, 0x0056b, 0x04b69, 0x00da9, 0x0fd92, // 1910-1919
			0x00e92, 0x00d25, 0x0ba4d, 0x00a56, 0x002b6, 0x095b5, 0x006d4, 0x00ea9, 0x05e92, 0x00e92, // 1920-1929
			0x0cd26, 0x0052b, 0x00a57, 0x0b2b6, 0x00b5a, 0x006d4, 0x06ec9, 0x00749, 0x0f693, 0x00a93, // 1930-1939
			0x0052b, 0x0ca5b, 0x00aad, 0x0056a, 0x09b55, 0x00ba4, 0x00b49, 0x05a93, 0x00a95, 0x0f52d, // 1940-1949
			0x00536, 0x00aad, 0x0b5aa, 0x005b2, 0x00da5, 0x07d4a, 0x00d4a, 0x10a95, 0x00a97, 0x00556, // 1950-1959
			0x0cab5, 0x00ad5, 0x006d2, 0x08ea5, 0x00ea5, 0x0064a, 0x06c97, 0x00a9b, 0x0f55a, 0x0056a, // 1960-1969
			0x00b69, 0x0b752, 0x00b52, 0x00b25, 0x0964b, 0x00a4b, 0x114ab, 0x002ad, 0x0056d, 0x0cb69, // 1970-1979
			0x00da9, 0x00d92, 0x09d25, 0x00d25, 0x15a4d, 0x00a56, 0x002b6, 0x0c5b5, 0x006d5, 0x00ea9, // 1980-1989
			0x0be92, 0x00e92, 0x00d26, 0x06a56, 0x00a57, 0x114d6, 0x0035a, 0x006d5, 0x0b6c9, 0x00749, // 1990-1999
			0x00693, 0x0952b, 0x0052b, 0x00a5b, 0x0555a, 0x0056a, 0x0fb55, 0x00ba4, 0x00b49, 0x0ba93, // 2000-2009
			0x00a95, 0x0052d, 0x08aad, 0x00ab5, 0x135aa, 0x005d2, 0x00da5, 0x0dd4a, 0x00d4a, 0x00c95, // 2010-2019
			0x0952e, 0x00556, 0x00ab5, 0x055b2, 0x006d2, 0x0cea5, 0x00725, 0x0064b, 0x0ac97, 0x00cab, // 2020-2029
			0x0055a, 0x06ad6, 0x00b69, 0x17752, 0x00b52, 0x00b25, 0x0da4b, 0x00a4b, 0x004ab, 0x0a55b, // 2030-2039
			0x005ad, 0x00b6a, 0x05b52, 0x00d92, 0x0fd25, 0x00d25, 0x00a55, 0x0b4ad, 0x004b6, 0x005b5, // 2040-2049
			0x06daa, 0x00ec9, 0x11e92, 0x00e92, 0x00d26, 0x0ca56, 0x00a57, 0x00556, 0x086d5, 0x00755, // 2050-2059
			0x00749, 0x06e93, 0x00693, 0x0f52b, 0x0052b, 0x00a5b, 0x0b55a, 0x0056a, 0x00b65, 0x0974a, // 2060-2069
			0x00b4a, 0x11a95, 0x00a95, 0x0052d, 0x0caad, 0x00ab5, 0x005aa, 0x08ba5, 0x00da5, 0x00d4a, // 2070-2079
			0x07c95, 0x00c96, 0x0f94e, 0x00556, 0x00ab5, 0x0b5b2, 0x006d2, 0x00ea5, 0x08e4a, 0x0068b, // 2080-2089
			0x10c97, 0x004ab, 0x0055b, 0x0cad6, 0x00b6a, 0x00752, 0x09725, 0x00b45, 0x00a8b, 0x0549b, // 2090-2099
			0x004ab, // 2100-2100
	};

	/**
	 * The earliest day of the month on which each of the 24 solar terms falls in 1900-2101,
	 * starting with 小寒 in January: two terms a month.
	 */
	private static final int[] SOLAR_TERM_BASE = { 4, 19, 3, 18, 4, 19, 4, 19, 4, 20, 4, 20,
			6, 22, 6, 22, 6, 22, 7, 22, 6, 21, 6, 21 };

	/**
	 * One entry per Gregorian year from 1900 to 2101 (the first and last pages show days of 1900
	 * and 2101 too): for the n-th term (0 = 小寒) bits 2n and 2n+1 are its day minus
	 * SOLAR_TERM_BASE[n] (Beijing time, as in LUNAR_INFO).
	 */
	private static final int SOLAR_TERM_FIRST_YEAR = 1900;
	private static final long[] SOLAR_TERM_INFO = {
			0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaabaaa6aL, 0xaaabbabbafaaL, // 1900-1903
			0x5aa665a65aabL, 0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL, 0xaaabbabbafaaL, // 1904-1907
			0x5aa665a65aabL, 0x6aaaa6aa9a56L, 0xaaaaaaaaaa6aL, 0xaaabbabaafaaL, // 1908-1911
			0x569665a65aaaL, 0x6aa6a6aa9a56L, 0xaaaaaaaa9a5aL, 0xaaabaabaaeaaL, // 1912-1915
			0x569665a65aaaL, 0x5aa6a6a69a56L, 0x6aaaaaaa9a5aL, 0xaaabaabaaeaaL, // 1916-1919
			0x569665a65aaaL, 0x5aa6a6a65a56L, 0x6aaaaaaa9a5aL, 0xaaabaabaaa6aL, // 1920-1923
			0x569665a65aaaL, 0x5aa6a6a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaabaaa6aL, // 1924-1927
			0x555665665aaaL, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaabaaa6aL, // 1928-1931
			0x555665665aaaL, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL, // 1932-1935
			0x555665665aaaL, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL, // 1936-1939
			0x555665665aaaL, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL, // 1940-1943
			0x555665655aaaL, 0x569665a65a56L, 0x6aa6a6aa9a56L, 0xaaaaaaaa9a5aL, // 1944-1947
			0x5556556559aaL, 0x569665a65a55L, 0x6aa6a6a65a56L, 0x6aaaaaaa9a5aL, // 1948-1951
			0x5556556559aaL, 0x569665a65a55L, 0x5aa6a6a65a56L, 0x6aaaa6aa9a5aL, // 1952-1955
			0x5556556555aaL, 0x569665a65a55L, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, // 1956-1959
			0x55555565556aL, 0x555665665a55L, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, // 1960-1963
			0x55555565556aL, 0x555665665a55L, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, // 1964-1967
			0x55555555556aL, 0x555665665a55L, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, // 1968-1971
			0x55555555556aL, 0x555665655a55L, 0x5aa665a65a56L, 0x6aa6a6aa9a5aL, // 1972-1975
			0x55555555456aL, 0x555655655a55L, 0x5a9665a65a56L, 0x6aa6a6a69a56L, // 1976-1979
			0x55555555456aL, 0x555655655a55L, 0x569665a65a56L, 0x6aa6a6a65a56L, // 1980-1983
			0x55555155455aL, 0x555655655955L, 0x569665a65a55L, 0x5aa6a5a65a56L, // 1984-1987
			0x15555155455aL, 0x555555655555L, 0x569665665a55L, 0x5aa665a65a56L, // 1988-1991
			0x15555155455aL, 0x555555655515L, 0x555665665a55L, 0x5aa665a65a56L, // 1992-1995
			0x15555155455aL, 0x555555555515L, 0x555665665a55L, 0x5aa665a65a56L, // 1996-1999
			0x15555155455aL, 0x555555555515L, 0x555665665a55L, 0x5aa665a65a56L, // 2000-2003
			0x15555155455aL, 0x555555555515L, 0x555655655a55L, 0x5aa665a65a56L, // 2004-2007
			0x15515155455aL, 0x555555554515L, 0x555655655a55L, 0x5a9665a65a56L, // 2008-2011
			0x15515151455aL, 0x555551554515L, 0x555655655a55L, 0x569665a65a56L, // 2012-2015
			0x155151510556L, 0x555551554505L, 0x555655655955L, 0x569665665a55L, // 2016-2019
			0x155110510556L, 0x155551554505L, 0x555555655555L, 0x569665665a55L, // 2020-2023
			0x055110510556L, 0x155551554505L, 0x555555555515L, 0x555665665a55L, // 2024-2027
			0x055110510556L, 0x155551554505L, 0x555555555515L, 0x555665665a55L, // 2028-2031
			0x055110510556L, 0x155551554505L, 0x555555555515L, 0x555655655a55L, // 2032-2035
			0x055110510556L, 0x155551554505L, 0x555555555515L, 0x555655655a55L, // 2036-2039
			0x055110510556L, 0x155151514505L, 0x555555554515L, 0x555655655a55L, // 2040-2043
			0x054110510556L, 0x155151510505L, 0x555551554515L, 0x555655655a55L, // 2044-2047
			0x014110110556L, 0x155110510501L, 0x555551554505L, 0x555555655555L, // 2048-2051
			0x014110110555L, 0x155110510501L, 0x555551554505L, 0x555555555555L, // 2052-2055
			0x014110110555L, 0x055110510501L, 0x155551554505L, 0x555555555555L, // 2056-2059
			0x000110110555L, 0x055110510501L, 0x155551554505L, 0x555555555515L, // 2060-2063
			0x000110110555L, 0x055110510501L, 0x155551554505L, 0x555555555515L, // 2064-2067
			0x000100100555L, 0x055110510501L, 0x155151514505L, 0x555555555515L, // 2068-2071
			0x000100100555L, 0x054110510501L, 0x155151514505L, 0x555551554515L, // 2072-2075
			0x000100100555L, 0x054110510501L, 0x155150510505L, 0x555551554515L, // 2076-2079
			0x000100100555L, 0x014110110501L, 0x155110510505L, 0x555551554505L, // 2080-2083
			0x000000100055L, 0x014110110500L, 0x155110510501L, 0x555551554505L, // 2084-2087
			0x000000000055L, 0x014110110500L, 0x055110510501L, 0x155551554505L, // 2088-2091
			0x000000000055L, 0x000110110500L, 0x055110510501L, 0x155551554505L, // 2092-2095
			0x000000000015L, 0x000100110500L, 0x055110510501L, 0x155551554505L, // 2096-2099
			0x555555555515L, 0x555655655a55L, // 2100-2101
	};

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static final long FIRST_LUNAR_DAY = daysSinceEpoch(1900, Calendar.JANUARY, 31);

	private long timeInMillis;
	private Calendar gregorian;
	private int lunarYear;
	private int lunarMonth;
	private int lunarDay;
	private boolean leapMonth;

	public LunarCalendar(long millis) {
		this.timeInMillis = millis;
		this.gregorian = Calendar.getInstance();
		this.gregorian.setTimeInMillis(millis);
		computeLunarDate();
	}

	public static int getMinYear() {
		return MIN_YEAR;
	}

	public static int getMaxYear() {
		return MAX_YEAR;
	}

	/**
	 * Day of month of a solar term.
	 * 
	 * @param year
	 *            Gregorian year, getMinYear() - 1 to getMaxYear() + 1
	 * @param index
	 *            1 to 24, two for each month: 1 is 小寒 (January), 11 is 芒种 (June), 24 is 冬至
	 */
	public static int getSolarTerm(int year, int index) {
		long info = SOLAR_TERM_INFO[year - SOLAR_TERM_FIRST_YEAR];
		int offset = (int) ((info >> ((index - 1) * 2)) & 0x3);
		return SOLAR_TERM_BASE[index - 1] + offset;
	}

	public long getTimeInMillis() {
		return timeInMillis;
	}

	/**
	 * @param calendarField
	 *            a java.util.Calendar field, e.g. Calendar.MONTH (0-based)
	 */
	public int getGregorianDate(int calendarField) {
		return gregorian.get(calendarField);
	}

	public int getLunarYear() {
		return lunarYear;
	}

	/** 1 to 12; a leap month has the number of the month before it */
	public int getLunarMonth() {
		return lunarMonth;
	}

	public int getLunarDay() {
		return lunarDay;
	}

	public boolean isLeapMonth() {
		return leapMonth;
	}

	public boolean isToday() {
		Calendar today = Calendar.getInstance();
		return today.get(Calendar.YEAR) == gregorian.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == gregorian.get(Calendar.DAY_OF_YEAR);
	}

	// 从1900年正月初一起逐年、逐月减去天数，剩下的就是农历日
	private void computeLunarDate() {
		int offset = (int) (daysSinceEpoch(gregorian.get(Calendar.YEAR),
				gregorian.get(Calendar.MONTH), gregorian.get(Calendar.DAY_OF_MONTH)) - FIRST_LUNAR_DAY);

		int year = LUNAR_INFO_FIRST_YEAR;
		while (offset >= daysInLunarYear(year)) {
			offset -= daysInLunarYear(year);
			year++;
		}

		int info = LUNAR_INFO[year - LUNAR_INFO_FIRST_YEAR];
		int leap = info >> 13;
		int i = 0;
		while (offset >= daysInMonth(info, i)) {
			offset -= daysInMonth(info, i);
			i++;
		}

		lunarYear = year;
		lunarDay = offset + 1;
		if (leap == 0 || i < leap) {
			lunarMonth = i + 1;
			leapMonth = false;
		} else if (i == leap) {
			lunarMonth = leap;
			leapMonth = true;
		} else {
			lunarMonth = i;
			leapMonth = false;
		}
	}

	private static int daysInLunarYear(int year) {
		int info = LUNAR_INFO[year - LUNAR_INFO_FIRST_YEAR];
		int months = (info >> 13) == 0 ? 12 : 13;
		int days = 0;
		for (int i = 0; i < months; i++) {
			days += daysInMonth(info, i);
		}
		return days;
	}

	private static int daysInMonth(int info, int i) {
		return (info & (1 << i)) != 0 ? 30 : 29;
	}

	// 与时区无关的日序号：按UTC取该日零点
	private static long daysSinceEpoch(int year, int month, int day) {
		Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(year, month, day);
		return utc.getTimeInMillis() / DAY_MILLIS;
	}
}
