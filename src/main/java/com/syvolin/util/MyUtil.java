package com.syvolin.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyUtil {
	/**
	 * Rounds to a decimal places with halves going up, e.g. 3.14159f with a = 2 gives 3.14. The
	 * BigDecimal holds the float's exact binary value, so rounding follows that value.
	 */
	public static float formatToNumberDouble(float f_data, int a) {
		BigDecimal b = new BigDecimal(f_data);
		return b.setScale(a, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * strDate must contain a space followed by a time part, or array[1] throws. Returns null when
	 * parsing fails. Re-parsing the formatted date drops fields the pattern does not print. Hour 24
	 * is the next day: a pattern without the hour gets the day added here (one with HH rolls over
	 * by itself).
	 */
	public static Date parseDate(String strDate, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		String[] array = strDate.split(" ");
		String[] timeArray = array[1].split(":");
		Date date = null;
		try {
			Date d = sdf.parse(strDate);
			if (timeArray[0].equals("24") && pattern.indexOf('H') < 0) {
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				c.add(Calendar.DATE, 1);
				d = c.getTime();
				
			}
			date = sdf.parse(sdf.format(d));

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Joins all lines of the asset with the line breaks removed. On failure it returns whatever
	 * was read so far, which is an empty string if the open failed.
	 */
	public static String getFromAssets(Context context, String fileName) {
		String Result = "";
		try (InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open(fileName))) { // 读完或出错都关闭
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";

			while ((line = bufReader.readLine()) != null)
				Result += line;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;

	}
}
