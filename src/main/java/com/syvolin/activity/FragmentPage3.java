/*
 * Shows yesterday's sleep by reading that day's sleep log records and collapsing consecutive
 * records with the same state into segments. The segments are drawn in two charts, and text views
 * get the total, shallow and deep durations plus the wake count. onResume runs a fixed order:
 * initView, preference setup, need_date set to yesterday, getList, initChar, iniTextView; the
 * handler repeats it when it receives message 1. getList and GetCount pass data through static
 * fields such as list, map, startdate, enddate and need_date. The edit button opens a time picker
 * only when the preferences mark yesterday as having data.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.bean.SleepLog;
import com.syvolin.calendar.widget.TimeDatePickerDialog;
import com.syvolin.dao.iYyeeSleepLogHelper;
import com.syvolin.util.BitmapUtil;
import com.syvolin.util.ConstantsSleep;
import com.syvolin.util.TimeUtil;
import com.syvolin.widget.table.LineChar3;
import com.syvolin.widget.table.LineChar4;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPage3 extends Activity implements View.OnClickListener {
	private int firstOne;

	private LineChar3 line3;
	private LineChar4 line4;
	private ImageView sleep_edit_tv;
	/**
	 * Merged segments built by getList; each map holds date, state, state_startdate and
	 * state_enddate.
	 */
	private List<Map<String, Object>> newlist;
	private RelativeLayout sleep_share_img;
	private RelativeLayout sleep_his_img;
	private TextView deep_sleep_tv;
	private TextView waken_times_tv;
	private TextView shallow_details_tv;
	private TextView deep_details_tv;
	private static Date startdate, enddate;
	private static String date;
	private static int state;
	private double duration;
	/**
	 * Raw per-record maps written by GetCount, with keys date, startdate, enddate and state;
	 * getList replaces it at the start of each load.
	 */
	private static List<Map<String, Object>> list;
	private static Map<String, Object> map;
	private static Map<String, Object> newmap;
	private int count;
	private static int wakens;
	private static double duration_shallow;
	private static double duration_deep;

	private TextView sleep_time_tv;
	private TextView sleep_duration_tv;
	private TextView sleep_tv;
	/**
	 * Start of the first segment and end of the last one, set by initChar and read by iniTextView
	 * and the history click.
	 */
	private Date day_start_clock;
	private Date day_end_clock;
	private Date strend;
	/**
	 * Passed to line3 along with the segments: 26 for spans under 14 hours, otherwise 18.
	 */
	private float textSize;
	String text_active;
	String text_shallow;
	String text_deep;
	private static Date every_startdate;
	static Date date_starttime = null;
	static Date date_endtime = null;
	/**
	 * State of the previous raw entry while getList merges runs.
	 */
	static int pre_state = 1;
	private Bitmap baseBitmap;
	private static double every_duration = 0.0, duration_active = 0.0,
			all_duration_deep, all_duration_shallow, all_duration_active,
			state_duration = 0.0;
	private String today_date;
	private String text_time;
	private String no_data_starttime, no_data_endtime;
	private TextView no_data_tv;
	private int lastOne;
	/**
	 * Day being shown, formatted yyyy-MM-dd; it is set to yesterday before every load and compared
	 * against each record's date in GetCount.
	 */
	static String need_date;
	SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String edit_need_date;
	private boolean yestodayhasData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_page3);
	}

	@Override
	public void onResume() {
		Log.i("test", "onResumes");
		initView();
		// Preferences are opened here, before any click can read sp or editor in onClick.
		sp = this.getSharedPreferences("syvolin", Context.MODE_PRIVATE);
		editor = sp.edit();
		Calendar cal = Calendar.getInstance();
		// Yesterday, taken from the device clock and the default time zone.
		cal.add(Calendar.DATE, -1);
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
		need_date = sdformat.format(cal.getTime());
		newlist = new ArrayList<Map<String, Object>>();
		// getList needs no_data_tv from initView and the new need_date. initChar must come before
		// iniTextView because it sets day_start_clock and day_end_clock, which iniTextView prints.
		newlist = getList();
		initChar(newlist);
		iniTextView(newlist);
		super.onResume();
	}

	// 计算每天睡眠和深睡浅睡情况
	private void iniTextView(List<Map<String, Object>> newlist) {
		// The totals are static fields, so they are zeroed before summing; otherwise a reload
		// would add to the previous totals.
		text_active = null;
		text_shallow = null;
		text_deep = null;
		duration_active = 0;
		duration_shallow = 0;
		duration_deep = 0;
		wakens = 0;
		for (int i = 0; i < newlist.size(); i++) {
			newmap = newlist.get(i);
			date = (String) newmap.get("date");
			startdate = (Date) newmap.get("state_startdate");
			enddate = (Date) newmap.get("state_enddate");
			state = (Integer) newmap.get("state");
			// Segment length in hours is the millisecond difference divided by 3,600,000; for
			// example, 23:00 to 00:30 gives 1.5.
			duration = Math.abs((startdate.getTime() - enddate.getTime())
					/ (1000.0 * 3600.0));
			switch (state) {
			case ConstantsSleep.ACTIVE_STATE:
				// Each active segment counts as one waking; because getList merges runs,
				// back-to-back active records count once.
				wakens++;
				duration_active += duration;
				break;
			case ConstantsSleep.SHALLOW_STATE:
				duration_shallow += duration;
				break;
			case ConstantsSleep.DEEP_STATE:
				duration_deep += duration;
				break;
			default:
				break;
			}

		}

		// The total is the sum of the three state totals, so segments with any other state are
		// left out.
		text_time = TimeUtil
				.getMinuteTime(duration_shallow + duration_deep
						+ duration_active);
		Log.i("a", text_time);
		text_shallow = TimeUtil.getMinuteTime(duration_shallow);
		Log.i("a", text_shallow);
		shallow_details_tv.setText(text_shallow);
		sleep_tv.setText(text_time);
		sleep_duration_tv.setText("睡眠时长：" + text_time);
		text_deep = TimeUtil.getMinuteTime(duration_deep);
		deep_details_tv.setText(text_deep);
		Log.i("a", text_deep);
		deep_sleep_tv.setText("深度睡眠" + text_deep);

		waken_times_tv.setText(wakens + "次");
		sleep_time_tv.setText(TimeUtil
				.getFromToTime(this.day_start_clock, this.day_end_clock));

	}

	private void initChar(List<Map<String, Object>> newlist) {
		firstOne = 0;
		if (newlist != null) {
			// getList always returns at least one segment (a placeholder when no record matched),
			// so indexes 0 and count - 1 exist.
			day_start_clock = (Date) newlist.get(firstOne).get("state_startdate");
			count = newlist.size();
			lastOne = count - 1;
			day_end_clock = (Date) newlist.get(lastOne).get("state_enddate");
			Log.i("test", "newlist:" + newlist);
			duration = Math.abs((day_start_clock.getTime() - day_end_clock
					.getTime()) / (1000.0 * 3600.0));
			// Example: 23:00 to 07:00 spans 8 hours, which is under 14, so textSize is 26.
			if (14 > duration) {
				textSize = 26;
			} else {
				textSize = 18;
			}
		}

		line3.setList(newlist, textSize); // 深浅睡眠柱状图

		line4.setList(newlist); // 睡眠进程圆环图

	}

	private List<Map<String, Object>> getList() {
		newlist = new ArrayList<Map<String, Object>>();
		list = new ArrayList<Map<String, Object>>();
		iYyeeSleepLogHelper sleepLogHelper = new iYyeeSleepLogHelper(
				FragmentPage3.this);
		// GetCount turns each record into a raw map and keeps only those whose date equals
		// need_date.
		List<SleepLog> List_Sleep = sleepLogHelper.SelectSleepLogDate(need_date);
		for (SleepLog sleepLog : List_Sleep) {
			Log.i("T0605", "Date:" + sleepLog.Date + " ST:"
					+ sleepLog.StartTime + " ET:" + sleepLog.EndTime + " Type:"
					+ sleepLog.SleepType);
			GetCount(sleepLog.Date, sleepLog.StartTime, sleepLog.EndTime,
					sleepLog.SleepType);
		}
		Log.i("yes", "list.size()" + list.size());
		this.no_data_tv.setVisibility(View.INVISIBLE);
		// With no record for yesterday, one zero-length deep-state entry at midnight is added so
		// the charts and texts have a segment, and the no-data label is shown.
		if (list.size() == 0) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -1);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			need_date = sdf2.format(cal.getTime());
			no_data_starttime = "" + need_date + " " + "00:00:00";
			no_data_endtime = "" + need_date + " " + "00:00:00";
			GetCount(need_date, no_data_starttime, no_data_endtime, ConstantsSleep.DEEP_STATE);
			no_data_tv.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < list.size(); i++) {
			map = list.get(i);
			date = (String) map.get("date");
			startdate = (Date) map.get("startdate");
			enddate = (Date) map.get("enddate");
			state = (Integer) map.get("state");

			System.out.println("" + date + "==" + startdate + "==" + enddate
					+ "==" + state + "==" + list.size());
			// Merge pass: newmap is the open run. A change of state closes it with the previous
			// entry's end time and opens a new run; the last index is handled only by the block
			// below. Example: states D, D, S, S yield D (start of entry 0, end of entry 1) and S
			// (start of entry 2, end of entry 3).
			if (i == 0) {
				pre_state = state;
				newmap = new HashMap<String, Object>();
				newmap.put("date", date);
				newmap.put("state_startdate", startdate);
				newmap.put("state", state);
			}
			if (i != 0 && pre_state != state && i != list.size() - 1) {
				System.out.println(list.get(i - 1).get("enddate"));
				newmap.put("state_enddate", (Date) list.get(i - 1)
						.get("enddate"));
				newlist.add(newmap);
				newmap = new HashMap<String, Object>();
				newmap.put("date", date);
				newmap.put("state_startdate", startdate);
				newmap.put("state", state);
			}
			if (i == list.size() - 1) {
				// A change at the last entry closes the open run and adds the last entry as its
				// own one-entry segment; otherwise the open run is extended to the last end time.
				// A single entry takes the else path, because pre_state was just set to its own
				// state.
				if (pre_state != state) {
					newmap.put("state_enddate", (Date) list.get(i - 1).get(
							"enddate"));
					newlist.add(newmap);
					newmap = new HashMap<String, Object>();
					newmap.put("date", date);
					newmap.put("state_startdate", startdate);
					newmap.put("state", state);
					newmap.put("state_enddate", (Date) list.get(i).get("enddate"));
					newlist.add(newmap);
				} else {
					newmap.put("state_enddate", (Date) list.get(i).get("enddate"));
					newlist.add(newmap);
				}

			}
			pre_state = state;
		}
		for (int i = 0; i < newlist.size(); i++) {
			newmap = newlist.get(i);
			date = (String) newmap.get("date");
			startdate = (Date) newmap.get("state_startdate");
			enddate = (Date) newmap.get("state_enddate");
			Log.i("y", "" + date + "==" + startdate + "==" + enddate + "=="
					+ state + "==" + newlist.size() + "wakens" + wakens);
		}

		return newlist;
	}

	/**
	 * Parses both times with yyyy-MM-dd HH:mm:ss into the static startdate and enddate. On
	 * ParseException the trace is printed and the values from the previous call remain. Only rows
	 * whose date equals need_date reach list.
	 */
	private static void GetCount(String date, String starttime, String endtime,
			int state) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			startdate = sdf1.parse(starttime);
			System.out.println();
			enddate = sdf1.parse(endtime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (date.equals(need_date)) {
			map = new HashMap<String, Object>();
			map.put("date", date);
			map.put("startdate", startdate);
			map.put("enddate", enddate);
			map.put("state", state);
			list.add(map);
		}
	}

	private void initView() {

		this.no_data_tv = (TextView) this.findViewById(R.id.no_data_tv);
		sleep_edit_tv = (ImageView) findViewById(R.id.sleep_edit_tv);
		sleep_edit_tv.setOnClickListener(this);

		sleep_share_img = (RelativeLayout) findViewById(R.id.sleep_share_img);
		sleep_his_img = (RelativeLayout) findViewById(R.id.sleep_his_img);
		sleep_share_img.setOnClickListener(this);
		sleep_his_img.setOnClickListener(this);

		deep_sleep_tv = (TextView) this.findViewById(R.id.deep_sleep_tv);
		waken_times_tv = (TextView) this.findViewById(R.id.waken_times_tv);
		shallow_details_tv = (TextView) this.findViewById(R.id.shallow_details_tv);
		deep_details_tv = (TextView) this.findViewById(R.id.deep_details_tv);

		sleep_time_tv = (TextView) this.findViewById(R.id.sleep_time_tv);
		sleep_duration_tv = (TextView) this.findViewById(R.id.sleep_duration_tv);
		sleep_tv = (TextView) this.findViewById(R.id.sleep_tv);

		line3 = (LineChar3) findViewById(R.id.linechar3); // 深浅睡眠柱状图
		// Just before line3 is first drawn, its measured height is stored in
		// ConstantsSleep.LINECHAR3HEIGHT and the listener removes itself, so later frames skip it.
		ViewTreeObserver vto = line3.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				line3.getViewTreeObserver().removeOnPreDrawListener(this);
				ConstantsSleep.LINECHAR3HEIGHT = line3.getMeasuredHeight();

				line3.getViewTreeObserver().removeOnPreDrawListener(this);

				Log.i("1234", "ConstantsSleep.LINECHAR3HEIGHT==1=="
						+ ConstantsSleep.LINECHAR3HEIGHT);
				Log.i("1234", "line3.getMeasuredHeight()==1=="
						+ line3.getMeasuredHeight());
				return true;
			}
		});

		line4 = (LineChar4) findViewById(R.id.linechar4); // 睡眠进程圆环图
		sleep_edit_tv = (ImageView) findViewById(R.id.sleep_edit_tv);

		// The edit icon is decoded and handed to BitmapUtil.bitmapScale with factors of 0.7,
		// together with the edit image view.
		baseBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.edit);

		BitmapUtil.bitmapScale(baseBitmap, 0.7f, 0.7f, sleep_edit_tv);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_share_img:
			this.finish();
			break;

		case R.id.sleep_his_img:
			// The history screen receives the strings and wake count computed by iniTextView, plus
			// the same from-to text shown in sleep_time_tv.
			Intent intent = new Intent(this, ScanHistoryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("text_shallow", text_shallow);
			bundle.putString("text_deep", text_deep);
			bundle.putString("text_time", text_time);
			bundle.putInt("wakens", wakens);
			bundle.putString(
					"from_to",
					TimeUtil.getFromToTime(this.day_start_clock,
							this.day_end_clock));

			intent.putExtras(bundle);
			this.startActivity(intent);

			break;
		case R.id.sleep_edit_tv:
			// list 只有一条且昨晚未标记有数据时不能编辑，否则弹出时间选择框
			// 这里只涉及昨晚
			edit_need_date = sp.getString("edit_need_date", need_date);
			if (!need_date.equals(edit_need_date)) { // 如果日期变了
													// 改变hasData标识
				editor.putString("edit_need_date", need_date);
				editor.putBoolean("yestodayhasData", false);
				editor.commit();
			}

			yestodayhasData = sp.getBoolean("yestodayhasData", false);
			// A single raw entry with the flag unset counts as no data, which is what the no-data
			// placeholder produces. Otherwise the flag is set and the picker opens, and the break
			// skips the toast check below.
			if (list.size() == 1 && !yestodayhasData) {
				// 昨晚没有数据，下面给出提示

			} else { // 昨晚有数据
				yestodayhasData = true;
				editor.putString("edit_need_date", need_date);
				editor.putBoolean("yestodayhasData", true);
				editor.commit();
				// The dialog receives myHandler and sp; myHandler reloads this screen when it
				// receives message 1.
				TimeDatePickerDialog timeDateStartPickerDialog = new TimeDatePickerDialog(
						getApplicationContext(), this.sleep_time_tv,
						myHandler, sp);
				timeDateStartPickerDialog.showAtLocation(v, Gravity.BOTTOM, 0,
						0);
				break;

			}
			// Reached only from the no-data branch: the day is stored and a toast explains that
			// editing is unavailable.
			if (list.size() == 1 && !yestodayhasData) {
				this.editor.putString("edit_need_date", need_date);
				this.editor.commit();
				Toast.makeText(getBaseContext(), "昨晚没有数据,暂不能编辑",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Repeats the onResume load order and then invalidates both charts so they redraw with
			// the new segments.
			case 1:
				initView();
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, -1);
				SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
				need_date = sdformat.format(cal.getTime());
				Log.i("13", need_date);
				newlist = new ArrayList<Map<String, Object>>();
				newlist = getList();
				Log.i("13", "" + newlist.size());
				initChar(newlist);
				iniTextView(newlist);
				line3.invalidate();
				line4.invalidate();
				break;

			}
			// 将消息传递下去...
			super.handleMessage(msg);
		}

	};

}
