/*
 * Stores body temperature readings in the Temperature_Temp table through SQLHandle and works out a
 * base temperature from them. Each reading carries a yyyy-MM-dd day string and a yyyy-MM-dd
 * HH:mm:ss timestamp string. Every query compares these as text, which follows time order because
 * both formats are fixed-width and zero-padded. GetBaseTemperatureByDate walks the deep-sleep
 * intervals from iYyeeGetEndDateHelper from the end of the list backwards. For each interval it
 * asks GetBaseTemperature for that day's readings inside it, and stops at the first result above
 * 34.
 */
package com.syvolin.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syvolin.bean.SleepLog;
import com.syvolin.bean.TemperatureBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class iYyeeTemperatureHelper {
	SQLHandle handle;
	SimpleDateFormat Formart_yyyy_MM_dd = new SimpleDateFormat(
			"yyyy-MM-dd");
	SimpleDateFormat Formart_yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public iYyeeTemperatureHelper(Context context) {
		handle = new SQLHandle(context);
	}

	// 插入一行体温数据
	public boolean InsertRow(Date date, Date datetime, double tvalue) {
		boolean isok = false;
		ContentValues cv = new ContentValues();
		cv.put("Date", Formart_yyyy_MM_dd.format(date));
		cv.put("DateTime", Formart_yyyy_MM_dd_HH_mm_ss.format(datetime));
		cv.put("tValue", tvalue);
		// Success is reported only when handle.insert returns exactly 1; any other count gives
		// false.
		if (handle.insert("Temperature_Temp", cv) == 1) {
			isok = true;
		}
		return isok;
	}

	public boolean InsertRow(ArrayList<TemperatureBean> temperatureBeans) {
		boolean isok = false;
		if (handle.insert("Temperature_Temp", temperatureBeans) == 1) {
			isok = true;
		}
		return isok;
	}

	public boolean DeleteAll() {
		boolean isok = false;
		if (handle.deleteOne("delete from Temperature_Temp", null) == 1) {
			isok = true;
		}
		return isok;
	}

	public boolean DeleteByDate(Date date) {
		boolean isok = false;
		// Removes every row whose day string sorts before the given day, and returns true whatever
		// the delete did.
		handle.deleteAll("delete from Temperature_Temp where Date<'"
				+ Formart_yyyy_MM_dd.format(date) + "'; ");
		isok = true;
		return isok;
	}

	// 按条件查询
	public double GetBaseTemperature(Date date, Date StartTime, Date EndTime) {
		double t = 0;
		int index = 0;
		// Both time bounds are exclusive, so a reading stamped exactly at StartTime or EndTime is
		// left out; rows come back with the lowest value first.
		String queryStr = "select * from Temperature_Temp where DateTime<'"
				+ Formart_yyyy_MM_dd_HH_mm_ss.format(EndTime)
				+ "' and DateTime>'"
				+ Formart_yyyy_MM_dd_HH_mm_ss.format(StartTime)
				+ "' and Date='" + Formart_yyyy_MM_dd.format(date)
				+ "' order by tValue ";
		// 循环提出比34.0小的体温
		Cursor cursor = handle.findQuery(queryStr);
		Log.i("T0526", " TimeS:" + Formart_yyyy_MM_dd_HH_mm_ss.format(StartTime)+",TimeE:"+Formart_yyyy_MM_dd_HH_mm_ss.format(EndTime));
		Log.i("T0526", "Index:" + index + ",Count:" + cursor.getCount() + ",Date:"
				+ Formart_yyyy_MM_dd.format(date));

		// 跳过最低值和最高值，取第二低的体温
		while (cursor.moveToNext()) {
			index++;
			// Drops the lowest and highest rows. For values 35.9, 36.1, 36.3 and 36.8 the count is
			// 4, rows 1 and 4 are skipped, and row 2 gives 36.1. With two or fewer rows every row
			// is skipped and 0 is returned.
			if ((index == 1) || (index == cursor.getCount())) {
				continue;
			}
			double tt = cursor.getDouble(cursor.getColumnIndex("tValue"));
			Log.i("T0526", "tt:" + tt);
			if (index == 2) {
				t = tt;
			}
			// Because rows ascend, a middle value under 34 can first appear only at row 2, and the
			// result is then dropped to 0.
			if (tt < 34) {
				t = 0;
				break;
			}
		}
		cursor.close();
		return t;
	}

	// 按条件查询
	public double GetBaseTemperatureByDate(Date date, Context context)
			throws ParseException {
		iYyeeGetEndDateHelper helper = new iYyeeGetEndDateHelper(context);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = sdf.format(date);
		double t = 0;
		int i = 0;
		List<SleepLog> list = helper.getAllDeep();
		String startTString = "";
		String endTString = "";
		Log.i("T0526", "dateStr:" + dateStr);
		Log.i("T0526", "list_DEEP:" + list.size());
		Log.i("06231", "list:"+list.size());
		Log.i("06231", "date:"+date);
		// 从最后一条深睡记录开始向前查找
		for (i = 0; i < list.size(); i++) {
			int index = list.size() - i - 1;
			// 获取一个bean类
			SleepLog sleep = list.get(index);
			startTString = sleep.StartTime;
			endTString = sleep.EndTime;
			// A StartTime or EndTime that is not in yyyy-MM-dd HH:mm:ss form throws a
			// ParseException out of this method.
			t = GetBaseTemperature(date,
					Formart_yyyy_MM_dd_HH_mm_ss.parse(startTString),
					Formart_yyyy_MM_dd_HH_mm_ss.parse(endTString));
			Log.i("06231", "startTime:"+Formart_yyyy_MM_dd_HH_mm_ss.parse(startTString));
			Log.i("T0526", "startTime:"+Formart_yyyy_MM_dd_HH_mm_ss.parse(startTString));
			Log.i("06231", "endTime:"+Formart_yyyy_MM_dd_HH_mm_ss.parse(endTString));
			Log.i("T0526", "endTime:"+Formart_yyyy_MM_dd_HH_mm_ss.parse(endTString));
			Log.i("06231", "t:"+t);
			Log.i("T0526", "t:"+t);
			if (t > 0 && t > 34) {
				break;
			}
			// The reset means an interval yielding 34 or less is not returned when it is the last
			// one tried; the method gives 0 instead.
			t = 0;
		}
		return t;
	}
}
