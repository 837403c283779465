/*
 * A popup for picking a sleep time and a wake time, built on EditPopupWindow, which supplies the
 * two pickers, their labels and the yesterday date fields. The constructor parses the starting
 * times from a label holding two hour:minute times joined by a hyphen. It replaces them with
 * custom times from SharedPreferences when those were saved for yesterday. Each picker selection
 * rewrites its label and, while building that text, saves the chosen time as the custom value
 * dated yesterday.
 */
package com.syvolin.calendar.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.syvolin.activity.R;
import com.syvolin.dao.iYyeeSleepTempLogHelper;
import com.syvolin.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间选择类
 *
 */
public class TimeDatePickerDialog extends EditPopupWindow {


	private int fall_hour,fall_minute,wake_hour,wake_minute;
	private String fall_time,wake_time;
	SharedPreferences sp;
	private  int customer_sleep_temp_hour,customer_sleep_temp_minute,customer_wake_temp_hour,customer_wake_temp_minute;
	private String customer_sleep_temp,customer_wake_temp;
	private SharedPreferences.Editor editor;
	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;
	private Handler myHandler;
	private TextView sleep_time_tv;
	private String customer_date;
	public TimeDatePickerDialog(Context context,TextView sleep_time_tv,Handler myHandler, SharedPreferences sp) {
		super(context,sleep_time_tv,myHandler,sp);
		this.sleep_time_tv = sleep_time_tv;
		this.myHandler = myHandler;
		this.context = context;
		this.sp = sp;
		editor = sp.edit();
		helper = new iYyeeSleepTempLogHelper(context);
		Date date = new Date();
		try {
			// If the date helper throws, the stack trace is printed and yestoday keeps whatever
			// value it held before.
			yestoday = helper.addDate(date, -1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		yestodayStr = sdf.format(yestoday);
		// The label must hold two hour:minute times joined by a hyphen, so "23:30-07:15" gives
		// fall 23:30 and wake 7:15. A label without a hyphen, or with non-numeric parts, throws
		// here.
		fall_time = sleep_time_tv.getText().toString().split("-")[0];
		wake_time = sleep_time_tv.getText().toString().split("-")[1];
		fall_hour = Integer.parseInt(fall_time.split(":")[0]);
		fall_minute= Integer.parseInt(fall_time.split(":")[1]);
		wake_hour = Integer.parseInt(wake_time.split(":")[0]);
		wake_minute = Integer.parseInt(wake_time.split(":")[1]);

		// Each stored value defaults to the parsed one, so a missing key compares equal below and
		// cannot by itself force the custom branch.
		customer_sleep_temp_hour = sp.getInt("customer_sleep_temp_hour",fall_hour);
		customer_sleep_temp_minute = sp.getInt("customer_sleep_temp_minute",fall_minute);
		customer_wake_temp_hour = sp.getInt("customer_wake_temp_hour",wake_hour);
		customer_wake_temp_minute = sp.getInt("customer_wake_temp_minute",wake_minute);
		// The default "0" never equals a yyyy-MM-dd string, so without a saved date the parsed
		// times are shown.
		customer_date = sp.getString("customer_date","0");
		//如果存在自定义睡眠与唤醒时间，而且自定义的睡眠时间和唤醒时间跟传入的时间不一样，那么默认显示自定义的时间
		//如果自定义的是昨天的数据
		if(customer_date.equals(yestodayStr) && (customer_sleep_temp_hour != fall_hour || customer_sleep_temp_minute != fall_minute || customer_wake_temp_hour != wake_hour || customer_wake_temp_minute != wake_minute)){
			setSleepTime(customer_sleep_temp_hour,customer_sleep_temp_minute);
			setWakeTime(customer_wake_temp_hour, customer_wake_temp_minute);
		}else{
			setSleepTime(fall_hour,fall_minute);
			setWakeTime(wake_hour, wake_minute);
		}

	}
	
	
	@Override
	protected void beforeInitView() {
		setViewID(R.layout.time_date_picker_dialog);
	}
	
	@Override
	protected void initView() {
		fall_time = time_sleep.getText().toString();
		wake_time = time_wake.getText().toString();

		timePicker_sleep.setOnSelectingListener(new TimePicker.OnSelectingListener() {

			@Override
			public void selected(boolean selected) {
				if(selected){
					setSleepShowText();
					// Picker hours up to 23 label the time as yesterday, and higher hours label it
					// as today.
					if(timePicker_sleep.getHourSelected()<= 23){
						left_date_time.setText("昨天");
					}else{
						left_date_time.setText("今天");
					}
				}
			}
		});

		timePicker_wake.setOnSelectingListener(new TimePicker.OnSelectingListener() {

			@Override
			public void selected(boolean selected) {
				if(selected){
					setWakeShowText();
					if(timePicker_wake.getHourSelected()<= 23){
						right_date_time.setText("昨天");
					}else{
						right_date_time.setText("今天");
					}
				}
			}
		});
	}
	
	/**
	 * Overridden with an empty body, so calling update on this popup does nothing.
	 */
	@Override
	public void update() {
		
	}
	
	/**
	 * Only the sleep picker's hour and minute carry meaning here. Year, month and day are set to
	 * zero, and seconds and milliseconds stay from the current moment.
	 */
	public Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(0, 0, 0, getHourOfDay(), getMinute());
		return calendar;
	}
	
	/** 获取选择的日期 */
	public Date getDate() {
		return getCalendar().getTime();
	}
	
	/** 获取日期时间 */
	public long getTime() {
		return getDate().getTime();
	}

	public String getSleepFormatTime() {
		customer_sleep_temp = timePicker_sleep.getTimeToString();
		// Hour and minute come from splitting the picker's text on the colon, so "07:15" stores 7
		// and 15.
		customer_sleep_temp_hour = Integer.parseInt(timePicker_sleep.getTimeToString().split(":")[0]);
		customer_sleep_temp_minute= Integer.parseInt(timePicker_sleep.getTimeToString().split(":")[1]);

		//如果自定义的是昨天的数据
		editor.putString("customer_date",yestodayStr);
		editor.putInt("customer_sleep_temp_hour",customer_sleep_temp_hour);
		editor.putInt("customer_sleep_temp_minute",customer_sleep_temp_minute);
		// commit writes synchronously on every selection. Sleep and wake keys are saved
		// independently, so the other pair keeps its older value until its own picker is used.
		editor.commit();
		return timePicker_sleep.getTimeToString();
	}

	public String getWakeFormatTime() {
		customer_wake_temp = timePicker_wake.getTimeToString();
		customer_wake_temp_hour = Integer.parseInt(timePicker_wake.getTimeToString().split(":")[0]);
		customer_wake_temp_minute= Integer.parseInt(timePicker_wake.getTimeToString().split(":")[1]);

		//如果自定义的是昨天的数据
		editor.putString("customer_date",yestodayStr);
		editor.putInt("customer_wake_temp_hour",customer_wake_temp_hour);
		editor.putInt("customer_wake_temp_minute",customer_wake_temp_minute);
		editor.commit();
		return timePicker_wake.getTimeToString();
	}


	public String getFormatTime(String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
		return dateFormat.format(getTime());
	}
	
	/**
	 * Does nothing while the sleep picker has not been created.
	 */
	public void setSleepTime(int hour,int mintue) {
		if (timePicker_sleep != null) {
			timePicker_sleep.setTime(hour, mintue);
		}
	}


	public void setWakeTime(int hour,int mintue){
		if (timePicker_wake != null) {
			timePicker_wake.setTime(hour, mintue);
		}
	}
	
	/**
	 * Returns -1 instead of throwing when the sleep picker is absent; getHourOfDay and getMinute
	 * follow the same rule.
	 */
	public int getHour() {
		return timePicker_sleep == null ? -1 : timePicker_sleep.getHour();
	}
	
	public int getHourOfDay() {
		return timePicker_sleep == null ? -1 : timePicker_sleep.getHourOfDay();
	}
	
	public int getMinute() {
		return timePicker_sleep == null ? -1 : timePicker_sleep.getMinute();
	}

	
	
	public String getTimeToString() {
		return timePicker_sleep == null ? "" : timePicker_sleep.getTimeToString();
	}
	
	public TimePicker getTimePikcer() {
		return timePicker_sleep;
	}
	
	public void setOkListener(View.OnClickListener okListener) {
		this.okListener = okListener;
	}
	
	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setSleepShowText() {
		time_sleep.setText(getSleepFormatTime());
	}

	public void setWakeShowText() {
		time_wake.setText(getWakeFormatTime());

	}
}
