/*
 * Lets the user pick an hour and a minute on two ScrollerNumberPicker wheels, which are inflated
 * into this layout once inflation finishes. The hour wheel shows 24-hour data unless setHourType
 * switches it. setTime turns a time into wheel indexes, and the getters rebuild a Calendar from
 * the wheels' selected texts. When either wheel reports endSelect, a message goes through the
 * handler, which then calls the OnSelectingListener with true. Wheel methods need onFinishInflate
 * to have run.
 */
package com.syvolin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.syvolin.activity.R;
import com.syvolin.util.CalendarUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器
 */
public class TimePicker extends LinearLayout {
	
	public static final int HOUR_OF_DAY = 24;
	public static final int HOUR = 12;
	// 日历组件
	public Calendar calendar;
	private CalendarUtil calendarUtil = CalendarUtil.getSingleton();
	private ScrollerNumberPicker hourPicker;
	private ScrollerNumberPicker minutePicker;
	private OnSelectingListener onSelectingListener;
	
	// 小时类型：默认24小时
	private int hourType = HOUR_OF_DAY;
	
	public interface OnSelectingListener {
		public void selected(boolean selected);
	}

	private static final int REFRESH_VIEW = 0x001;

	public TimePicker(Context context) {
		super(context);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		LayoutInflater.from(getContext()).inflate(R.layout.su_time_picker, this);

		calendar = Calendar.getInstance();
		calendarUtil = CalendarUtil.getSingleton();

		hourPicker = (ScrollerNumberPicker) findViewById(R.id.hour);
		minutePicker = (ScrollerNumberPicker) findViewById(R.id.minute);

		hourPicker.setData(calendarUtil.getHours(hourType));
		minutePicker.setData(calendarUtil.getMinute());
		setTime(12, 30);

		hourPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				// The listener runs on the thread that created this view, where the handler was
				// bound, not inside the picker callback.
				Message message = new Message();
				message.what = REFRESH_VIEW;
				handler.sendMessage(message);
			}

			@Override
			public void selecting(int id, String text) {
			}
		});

		minutePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				Message message = new Message();
				message.what = REFRESH_VIEW;
				handler.sendMessage(message);
			}

			@Override
			public void selecting(int id, String text) {
			}
		});
	}
	
	/**
	 * 设置小时类型
	 */
	public void setHourType(int hourType) {
		// Resets the selection to 11:30, so the earlier pick is lost.
		this.hourType = hourType;
		hourPicker.setData(calendarUtil.getHours(hourType));
		setTime(11, 30);
	}

	// 消息处理
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:

				if (onSelectingListener != null)
					onSelectingListener.selected(true);

				break;
			default:
				break;
			}
		}

	};

	public void setTime(long time) {
		setDate(new Date(time));
	}
	
	public void setDate(Date date) {
		// Uses the deprecated Date getters, so the hour and minute are read in the default time
		// zone.
		setTime(date.getHours(), date.getMinutes());
	}
	
	public Date getDate() {
		return getCalendar().getTime();
	}

	public long getTime() {
		return getDate().getTime();
	}

	public Calendar getCalendar() {
		// Date, seconds and milliseconds come from now; the wheel texts must parse as integers.
		Calendar calendarTime = Calendar.getInstance();
		if(hourType == HOUR) {
			// Keeps the current AM/PM, and the lenient Calendar carries a text of 12 into the next
			// half day, so 12 in the morning becomes noon.
			calendarTime.set(Calendar.HOUR, Integer.valueOf(hourPicker.getSelectedText()));
		} else {
			calendarTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hourPicker.getSelectedText()));
		}
		calendarTime.set(Calendar.MINUTE, Integer.valueOf(minutePicker.getSelectedText()));
		return calendarTime;
	}

	/**
	 * 小时 12向量
	 */
	public int getHour() {
		return getCalendar().get(Calendar.HOUR);
	}
	
	/**
	 * 小时 24向量
	 */
	public int getHourOfDay() {
		return getCalendar().get(Calendar.HOUR_OF_DAY);
	}
	
	public int getMinute() {
		return getCalendar().get(Calendar.MINUTE);
	}

	public String getTimeToString() {
		return hourPicker.getSelectedText() + ":" + minutePicker.getSelectedText();
	}
	
	public int getHourSelected() {
		// Returns -1 if inflation has not found the hour wheel.
		return hourPicker == null ? -1 : hourPicker.getSelected();
	}

	/**
	 * In 12-hour mode, 0 becomes 12, hours above 12 use index hour-13 and the rest use hour-1: 15
	 * gives index 2, 0 and 12 give 11, and 1 gives 0. In 24-hour mode, 24 becomes 0 and the hour
	 * is the index. A minute of 60 becomes 0; no other values are checked.
	 */
	public void setTime(int hour, int mintue) {
		if(hourType == HOUR) {
			hour = hour == 0 ? 12 : hour;
			if (hour > 12) {
				hourPicker.setDefault(hour - 13);
			} else if(hour <= 12) {
				hourPicker.setDefault(hour - 1);
			}
		} else {
			hour = hour == 24 ? 0 : hour;
			hourPicker.setDefault(hour);
		}

		mintue = mintue == 60 ? 0 : mintue;
		minutePicker.setDefault(mintue);
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

}
