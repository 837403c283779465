/*
 * Extends DatePickerDialog without changes: the constructor passes every argument to the
 * superclass, and myShow just calls show.
 */
package com.syvolin.util;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框。OnDateSetListener沿用DatePickerDialog的，月份从0开始。
 */
public class DatePickerView extends DatePickerDialog {

	public DatePickerView(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

	public void myShow() {
		show();
	}
}
