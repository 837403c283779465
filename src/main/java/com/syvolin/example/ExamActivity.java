/*
 * On creation it opens body log storage through iYyeeBodyLogHelper and writes its contents to the
 * log under tag 0327. It logs every row, then the row with ID 1, then the row for a fixed date
 * string, then every row again.
 */
package com.syvolin.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.syvolin.activity.R;
import com.syvolin.bean.BodyLog;
import com.syvolin.dao.iYyeeBodyLogHelper;

import java.util.List;

public class ExamActivity extends Activity {

	iYyeeBodyLogHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam);

		Log.i("0327", "init db");
		// The helper must exist before any of the Select calls below.
		helper = new iYyeeBodyLogHelper(getBaseContext());

		Log.i("0327", "init rowdata");

		// 创建一个行数据
		BodyLog body = new BodyLog();
		body.Date = "2015-9-21";
		body.Temperature = 36.8f;
		body.Period = 0;
		body.Secretions = 0;
		body.Pain = 0;
		body.Blood = 0;
		body.Sex = 1;
		body.Drug = 0;

		Log.i("0327", "insert rowdata");
		Log.i("0327","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

		// Each row is printed with its ID, temperature and day string; an empty table logs a count
		// of 0 and no rows.
		List<BodyLog> ls = helper.SelectBodyLogAll();
		// 打印表中所有行数据
		Log.i("0327", "print table\ufffd\ufffdcount\ufffd\ufffd" + ls.size());
		for (int i = 0; i < ls.size(); i++) {
			BodyLog bodys = ls.get(i);
			Log.i("0327", "id:" + bodys.ID + "  ,  wd:" + bodys.Temperature
					+ "  ,  date:" + bodys.Date);
		}

		Log.i("0327","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

		// 获取行数据
		BodyLog bodybyid = helper.SelectBodyLogById(1);
		Log.i("0327", "select bodylog by id \ufffd\ufffd");
		// 打印行数据
		if (bodybyid != null) {
			Log.i("0327", "id:" + bodybyid.ID + "  ,  wd:"
					+ bodybyid.Temperature + "  ,  date:" + bodybyid.Date);
		}

		Log.i("0327","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

		// 获取行数据
		BodyLog bodybydate = helper.SelectBodyByLogDate("2015-9-20");
		// 打印行数据
		Log.i("0327", "select bodylog by date \ufffd\ufffd");
		// Same null guard as the ID lookup, applied to the date lookup.
		if (bodybydate != null) {
			Log.i("0327", "id:" + bodybydate.ID + "  ,  wd:"
					+ bodybydate.Temperature + "  ,  date:" + bodybydate.Date);
		}
		
		Log.i("0327","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

		// Lists the table a second time after the single-row lookups, in the same format as the
		// first listing.
		List<BodyLog> lss = helper.SelectBodyLogAll();
		// 打印表中所有行数据
		Log.i("0327", "print table\ufffd\ufffdcount\ufffd\ufffd" + lss.size());
		for (int i = 0; i < lss.size(); i++) {
			BodyLog bodys = lss.get(i);
			Log.i("0327", "id:" + bodys.ID + "  ,  wd:" + bodys.Temperature
					+ "  ,  date:" + bodys.Date);
		}
		
		Log.i("0327","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.exam, menu);
		// Returning true lets the inflated exam menu be shown.
		return true;
	}

}
