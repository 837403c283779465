/*
 * Draws a horizontally scrolling bar chart of sleep history, one bar per recorded date, and fills
 * a detail panel for the bar under the current scroll position. onResume loads every sleep log and
 * collects the distinct dates. For each date getList merges consecutive same-state records into
 * segments, and initChar turns each date's segments into one map of hours per state, wake count
 * and display texts, which it hands to BarChartPanel. The panel first shows texts from the
 * launching Intent; after a touch lifts, the scroll offset is mapped to an index in that list of
 * maps and the map is sent through TitleHandler. The static fields need_date, list, map,
 * startdate, enddate and state pass values between getList and GetCount, so need_date must hold
 * the wanted date before getList runs.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvolin.adapter.ScanHistoryAdater;
import com.syvolin.bean.SleepLog;
import com.syvolin.dao.iYyeeSleepLogHelper;
import com.syvolin.util.ConstantsSleep;
import com.syvolin.util.TimeUtil;
import com.syvolin.widget.table.BarChartPanel;
import com.syvolin.widget.table.LineChar5;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanHistoryActivity extends Activity implements View.OnClickListener {

	private ScanHistoryAdater mScanHistoryAdater;
	private ViewPager history_viewpager;
	private List<View> historyViews;
	private View view1, view2;
	/**
	 * Static, so TitleHandler-independent code and the delayed scroll Runnable reach the same view
	 * that initView assigns.
	 */
	public static HorizontalScrollView history_hs;
	private LineChar5 line5;
	private BarChartPanel chart;
	private RelativeLayout hisPreviousMonth, sleep_time_rl,
			history_background_rl;
	private FrameLayout history_details_fl;
	private int lastOne;// 今天记录的最后一条
	private int firstOne;// 今天记录的第一条
	private Date day_start_clock;// 第一条记录的开始时间
	private Date day_end_clock;// 最后一条记录的结束时间
	private String fromtotime;// 到起床时间
	/**
	 * Scratch value shared by getList and initChar; after initChar's inner loop it holds the last
	 * segment's date, which names that day's map.
	 */
	private static String date;
	private double duration;// 时间相差小时数
	private static Date startdate;
	private static Date enddate;
	private static int state;
	static int pre_state = 1;// 与定义一个默认值
	private double duration_active = 0, duration_shallow = 0, duration_deep = 0;// 时间相差小时数
	/**
	 * Static counter reused per date by initChar; initView first sets it from the Intent extra.
	 */
	private static int wakens = 0;
	// 关于标题（时间）
	private static TextView title_hitstory_tv;

	// 详细时间(由图表中获取而来)
	private String text_shallow;
	private String text_deep;

	private TextView waken_times_tv;
	private TextView shallow_details_tv;
	private TextView deep_details_tv;

	private TextView sleep_duration_tv;// 睡眠时长
	private TextView sleep_time_tv;// 起床睡觉时间
	private int xUnit;
	private ImageView tagImage1, tagImage2, tagImage3, tagImage4;
	private String from_to;
	private String text_time;
	/**
	 * Records of the single date in need_date, appended by GetCount and rebuilt on every getList
	 * call.
	 */
	private static List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private static Map<String, Object> map;
	/**
	 * One summary map per date, in the same order as list_date; index order - 1 in
	 * changeTextSwicher selects from it.
	 */
	private ArrayList<Map<String, Object>> list_char;
	private ImageView back;
	private static List<Map<String, Object>> newlist;
	private static Map<String, Object> newmap;
	private int history_details_fl_height;
	private int history_background_rl_height;
	private int sleep_time_rl_height;
	/**
	 * Distinct SleepLog dates in first-seen order; its size is the bar count used to map scroll
	 * offsets to bars.
	 */
	private List<String> list_date;

	/**
	 * Segment lists, one per entry of list_date and in the same order.
	 */
	private List<List<Map<String, Object>>> list_history;
	private List<SleepLog> List_Sleep;
	/**
	 * Date compared against each SleepLog.Date in GetCount; TitleHandler also overwrites it with
	 * yesterday's date in yyyy-MM-dd form.
	 */
	static String need_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_history);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When mapping scrollX to a bar, each bar counts as xUnit = 57 px of scroll, BarChartPanel's
		// bar pitch.
		xUnit = 57;
		// initView must run first: initHorizontalScrollView reads the chart view and the heights
		// that initView measures, and the touch listener below needs history_hs.
		initView();
		initHorizontalScrollView();

		// 默认滚动到最后
		new Handler().postDelayed(new Runnable() {
			private int width;
			private int hs_width;
			private int hs_height;

			@Override
			public void run() {
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display d = wm.getDefaultDisplay();
				width = d.getWidth();
				// Measuring with UNSPECIFIED specs lets the scroll view report its width without a
				// parent limit, which is then compared with the screen width.
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				history_hs.measure(w, h);
				hs_height = history_hs.getMeasuredHeight();
				hs_width = history_hs.getMeasuredWidth();
				Log.i("yes", "hs_width=" + hs_width + "width=" + width
						+ "hs_height=" + hs_height);
				// Scrolling to measured width minus screen width brings the right end into view,
				// e.g. 1200 - 720 = 480 px.
				history_hs.smoothScrollTo(hs_width - width, 0);
			}
		}, 100);

		history_hs.setOnTouchListener(new View.OnTouchListener() {

			private int scrollX;
			private int order;
			private Message msg;
			private Map<String, Object> every_char;
			private int pre_order;
			// 创建解析图表标题的Handler对象
			private TitleHandler mHandler = new TitleHandler();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				// The position is read when the finger lifts, then read again every 100 ms while
				// the view is still moving, until it settles.
				case MotionEvent.ACTION_UP: {
					scrollX = history_hs.getScrollX();
					changeTextSwicher(scrollX);
					detectScrollX();
				}
				}
				// Returning false leaves the event unconsumed, so the scroll view still scrolls
				// and flings itself.
				return false;
			}

			// Polls the scroll position while a fling is still moving, so the panel follows the
			// bar the view finally stops on.
			public void detectScrollX() {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						int tempScrollX = history_hs.getScrollX();
						// The text is only updated again when the position moved since the last
						// read; then it is read once more.
						if (tempScrollX != scrollX) {
							scrollX = tempScrollX;
							changeTextSwicher(scrollX);
							mHandler.postDelayed(this, 100);
						} else
							Log.i("yes", "scrollX = " + scrollX);
					}
				}, 100);
			}

			// 代码抽取
			public void changeTextSwicher(int scrollX) {
				// Bars are counted from the right. pre_order is scrollX / 57 rounded to a whole
				// number, and order = date count - pre_order. For example, scrollX 120 with 5
				// dates gives pre_order 2 and order 3, so list_char index 2 is shown.
				if (list_date.size() != 0) {
					// DecimalFormat rounds half-even by default, so 2.5 units gives 2 and 3.5
					// gives 4.
					pre_order = Integer.parseInt(new DecimalFormat("0")
							.format(((double) scrollX) / xUnit));
					order = list_date.size() - pre_order;// 当前Char所在顺序
					Log.i("n", "pre_order=" + pre_order + ";order=" + order);
					every_char = new HashMap<String, Object>();
					// order is 1-based; with scrollX 0, pre_order is 0 and the last map in
					// list_char is picked.
					every_char = list_char.get(order - 1);
					// View updates go through TitleHandler, so they run on the thread that created
					// it.
					msg = mHandler.obtainMessage();
					msg.what = 0;
					msg.obj = every_char;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	// 处理信息的Handler
	private class TitleHandler extends Handler {

		private String yestoday;
		private String str_date;
		private String[] array_date;

		@Override
		public void handleMessage(Message msg) {
			// Only message code 0, sent by changeTextSwicher, updates the panel.
			switch (msg.what) {
			case 0:

				Map<String, Object> every_char = new HashMap<String, Object>();
				every_char = (Map<String, Object>) msg.obj;
				// wakens is stored as a String by initChar, so it is concatenated directly.
				waken_times_tv.setText(every_char.get("wakens") + "次");

				Calendar cal = Calendar.getInstance();// 使用日历类
				cal.add(Calendar.DATE, -1);// 日期减1
				SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
				// Yesterday's date is written into the static need_date, replacing the last date
				// set by initHorizontalScrollView.
				need_date = sdformat.format(cal.getTime());

				// parseInt drops leading zeros, so a month field of 03 becomes 3, matching the
				// unpadded form that initChar writes into the map's date.
				yestoday = Integer.parseInt(need_date.split("-")[1]) + "月"
						+ Integer.parseInt(need_date.split("-")[2]) + "日";

				str_date = (String) every_char.get("date");

				// str_date is initChar's M/D text; both sides are rebuilt in the same month-day
				// form so they can be compared as strings.
				if (!(Integer.parseInt(str_date.split("/")[0]) + "月" + Integer
						.parseInt(str_date.split("/")[1]) + "日").equals(yestoday)) {
					title_hitstory_tv
							.setText(Integer.parseInt(str_date.split("/")[0])
									+ "月"
									+ Integer.parseInt(str_date.split("/")[1])
									+ "日"
									+ "睡眠记录");

				} else {
					title_hitstory_tv
							.setText("昨晚睡眠记录");

				}

				// Texts come from the map built by initChar, so the panel shows that date's
				// totals.
				shallow_details_tv.setText((String) every_char
						.get("text_shallow"));
				deep_details_tv
						.setText((String) every_char.get("text_deep"));
				sleep_duration_tv.setText("睡眠时长：" + (String) every_char.get("text_time"));
				sleep_time_tv.setText((String) every_char.get("fromtotime"));

				break;
			}
			super.handleMessage(msg);
		}
	}

	// 历史条形图部分
	private void initHorizontalScrollView() {
		// Collects each distinct record date once, in the order SelectSleepLogAll returns them.
		// Both the bar order and the scroll index follow this order.
		this.list_date = new ArrayList<String>();
		this.newlist = new ArrayList<Map<String, Object>>();
		this.list_history = new ArrayList<List<Map<String, Object>>>();
		this.List_Sleep = new ArrayList<SleepLog>();

		// SelectSleepLogAll supplies every record once; getList later rescans this same list for
		// each date.
		iYyeeSleepLogHelper helper = new iYyeeSleepLogHelper(ScanHistoryActivity.this);
		this.List_Sleep = helper.SelectSleepLogAll();
		for (SleepLog sleep : List_Sleep) {
			Log.i("T0605", "Date:" + sleep.Date + " ST:" + sleep.StartTime
					+ " ET:" + sleep.EndTime + " Type:" + sleep.SleepType);
			// contains is a linear search, keeping one entry per date while preserving first
			// appearance.
			if (!list_date.contains(sleep.Date)) {
				list_date.add(sleep.Date);
			}

		}

		if (list_date.size() != 0) {
			for (int i = 0; i < list_date.size(); i++) {
				// GetCount filters on the static need_date, so it must be set before each getList
				// call.
				ScanHistoryActivity.need_date = list_date.get(i);
				newlist = new ArrayList<Map<String, Object>>();
				newlist = getList();
				this.list_history.add(newlist);
			}
		}

		Log.i("l", list_history.size() + "");
		this.list_char = new ArrayList<Map<String, Object>>();
		// initChar also pushes the summaries into the chart as a side effect.
		list_char = initChar(list_history);
		Log.i("yes", "list:" + list);
	}

	// 初始化表格
	private ArrayList<Map<String, Object>> initChar(List<List<Map<String, Object>>> list_history) {
		// firstOne stays 0, so each day's start clock is its first segment's start time.
		firstOne = 0;
		this.list_char = new ArrayList<Map<String, Object>>();

		for (int j = 0; j < list_history.size(); j++) {
			newlist = new ArrayList<Map<String, Object>>();
			newlist = list_history.get(j);

			// Index of the day's last segment, whose end time becomes the wake-up clock.
			lastOne = newlist.size() - 1;
			day_start_clock = (Date) newlist.get(firstOne).get("state_startdate");
			day_end_clock = (Date) newlist.get(lastOne).get("state_enddate");
			// Totals are reset per date because the fields are shared across iterations.
			duration_active = 0;
			duration_shallow = 0;
			duration_deep = 0;
			wakens = 0;
			duration = 0;
			for (int i = 0; i < newlist.size(); i++) {// i是当前的浅睡，深睡及其开始时间
				newmap = newlist.get(i);

				date = (String) newmap.get("date");
				startdate = (Date) newmap.get("state_startdate");
				enddate = (Date) newmap.get("state_enddate");
				state = (Integer) newmap.get("state");

				// Milliseconds to hours, e.g. a 90-minute segment gives 5,400,000 / 3,600,000 =
				// 1.5; abs makes the result independent of which time is earlier.
				duration = Math.abs((startdate.getTime() - enddate.getTime())
						/ (60 * 60 * 1000d));// 精确浮点计算

				// States other than the three listed add to no total.
				switch (state) {
				case ConstantsSleep.ACTIVE_STATE:
					// Each active segment counts as one waking, whatever its length.
					wakens++;
					duration_active += duration;
					break;
				case ConstantsSleep.SHALLOW_STATE:
					duration_shallow += duration;
					break;
				case ConstantsSleep.DEEP_STATE:
					duration_deep += duration;
					break;

				}
			}

			// Total sleep time adds shallow and deep only; active time is left out.
			text_time = TimeUtil.getMinuteTime(duration_shallow + duration_deep);
			text_shallow = TimeUtil.getMinuteTime(duration_shallow);
			text_deep = TimeUtil.getMinuteTime(duration_deep);
			fromtotime = TimeUtil.getFromToTime(day_start_clock, day_end_clock);

			map = new HashMap<String, Object>();

			// A yyyy-MM-dd date becomes month/day without zero padding, e.g. month 07 and day 09
			// give 7/9, the form TitleHandler splits on slashes.
			map.put("date", Integer.parseInt(date.split("-")[1]) + "/"
					+ Integer.parseInt(date.split("-")[2]));
			map.put("duration_deep", duration_deep);
			map.put("duration_shallow", duration_shallow);
			map.put("duration_active", duration_active);
			map.put("wakens", wakens + "");
			map.put("text_time", text_time);
			map.put("text_shallow", text_shallow);
			map.put("text_deep", text_deep);
			map.put("fromtotime", fromtotime);

			list_char.add(map);
		}
		// The chart gets the whole list plus the heights measured in initView.
		chart.setSeriesAndDates(list_char, history_background_rl_height,history_details_fl_height);
		return list_char;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i("yes", "onWindowFocusChanged()");
		// getHeight reflects the real layout, replacing the measure-based value taken in initView.
		this.sleep_time_rl_height = this.sleep_time_rl.getHeight();
	}

	/**
	 * Returns need_date's records merged into segments, each with state, state_startdate and
	 * state_enddate, in list order.
	 */
	private List<Map<String, Object>> getList() {
		newlist = new ArrayList<Map<String, Object>>();
		// Cleared so GetCount appends only records of the current need_date.
		list = new ArrayList<Map<String, Object>>();
		
		for (SleepLog sleep : List_Sleep) {
			Log.i("T0605", "Date:" + sleep.Date + " ST:" + sleep.StartTime
					+ " ET:" + sleep.EndTime + " Type:" + sleep.SleepType);
			GetCount(sleep.Date, sleep.StartTime, sleep.EndTime, sleep.SleepType);

		}

		
		// Merging example for states A, A, S, S: index 0 opens an A segment, index 2 closes it
		// with record 1's end and opens S, and index 3 closes S with its own end, giving two
		// segments.
		for (int i = 0; i < list.size(); i++) {
			map = list.get(i);// 新数组（未处理）对应的map

			date = (String) map.get("date");
			startdate = (Date) map.get("startdate");
			enddate = (Date) map.get("enddate");
			state = (Integer) map.get("state");
			System.out.println(date + "==" + startdate + "==" + enddate + "=="
					+ state + "==" + list.size());

			if (i == 0) {// 第一个
				pre_state = state;
				newmap = new HashMap<String, Object>();
				newmap.put("date", date);
				newmap.put("state_startdate", startdate);
				newmap.put("state", state);
			}

			// The last record is excluded here so the final branch alone handles it and no segment
			// is added twice.
			if (i != 0 && pre_state != state && i != (list.size() - 1)) {// 一次状态变化
				System.out.println(list.get(i - 1).get("enddate"));
				newmap.put("state_enddate", (Date) list.get(i - 1).get("enddate"));
				newlist.add(newmap);

				newmap = new HashMap<String, Object>();

				newmap.put("date", date);
				newmap.put("state_startdate", startdate);
				newmap.put("state", state);
			}

			// A single record takes this path with pre_state equal to state, becoming one segment
			// with its own times; an empty list adds nothing.
			if (i == list.size() - 1) {// 最后一个数据
				// When the last record changes state it is closed as a one-record segment after
				// the running one is stored.
				if (pre_state != state) {
					newmap.put("state_enddate", (Date) list.get(i - 1).get("enddate"));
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

			// Remembered so the next record can be compared against this one.
			pre_state = state;
		}

		// Only logs the segments; newlist is not changed.
		for (int i = 0; i < newlist.size(); i++) {
			newmap = newlist.get(i);

			date = (String) newmap.get("date");
			startdate = (Date) newmap.get("state_startdate");
			enddate = (Date) newmap.get("state_enddate");

			Log.i("y", date + "==" + startdate + "==" + enddate + "==" + state
					+ "==" + newlist.size() + "wakens" + wakens);
		}

		return newlist;
	}

	/**
	 * Parses one record's times into the static startdate and enddate, then keeps the record only
	 * if its date equals need_date.
	 */
	private static void GetCount(String date, String starttime, String endtime,
			int state) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// On a parse failure the stack trace is printed and startdate/enddate keep their previous
		// values.
		try {
			startdate = sdf1.parse(starttime);
			System.out.println();
			enddate = sdf1.parse(endtime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Records of other dates are parsed but not added.
		if (date.equals(need_date)) {
			// 添加map入list数组部分
			map = new HashMap<String, Object>();
			map.put("date", date);
			map.put("startdate", startdate);
			map.put("enddate", enddate);
			map.put("state", state);
			list.add(map);
			// The list keeps the added map; only the static reference is cleared.
			map = null;
		}
	}

	// 初始化控件以及做相应的控件设置
	private void initView() {

		// 接受传递的参数
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Each default applies when its key is missing from the extras.
		this.text_shallow = bundle.getString("text_shallow", "00小时00分");
		this.text_deep = bundle.getString("text_deep", "00小时00分");
		this.text_time = bundle.getString("text_time", "00小时00分");
		this.wakens = bundle.getInt("wakens", 0);
		this.from_to = bundle.getString("from_to", "00时00分");

		this.history_hs = (HorizontalScrollView) findViewById(R.id.history_hs);

		// 包含图表的布局
		this.chart = (BarChartPanel) findViewById(R.id.chart);

		this.title_hitstory_tv = (TextView) findViewById(R.id.date_title_hitstory_tv);

		this.waken_times_tv = (TextView) findViewById(R.id.date_waken_times_tv);
		waken_times_tv.setText(wakens + "次");

		this.shallow_details_tv = (TextView) findViewById(R.id.date_shallow_details_tv);
		this.shallow_details_tv.setText(text_shallow);

		this.deep_details_tv = (TextView) findViewById(R.id.date_deep_details_tv);
		this.deep_details_tv.setText(text_deep);

		this.sleep_duration_tv = (TextView) findViewById(R.id.date_sleep_duration_tv);
		this.sleep_duration_tv.setText("睡眠时长：" + text_time);

		this.sleep_time_tv = (TextView) findViewById(R.id.date_sleep_time_tv);
		this.sleep_time_tv.setText(from_to);
		
		this.hisPreviousMonth=(RelativeLayout) findViewById(R.id.hisPreviousMonth);
		this.sleep_time_rl = (RelativeLayout) findViewById(R.id.sleep_time_rl);

		this.history_details_fl = (FrameLayout) findViewById(R.id.history_details_fl);
		this.history_background_rl = (RelativeLayout) findViewById(R.id.history_background_rl);

		// A spec of 0 is UNSPECIFIED with size 0, so these heights are wrap-content sizes taken
		// before layout.
		this.sleep_time_rl.measure(0, 0);
		this.history_details_fl.measure(0, 0);
		this.history_background_rl.measure(0, 0);

		this.sleep_time_rl_height = this.sleep_time_rl.getMeasuredHeight();
		this.history_details_fl_height = this.history_details_fl
				.getMeasuredHeight();
		this.history_background_rl_height = this.history_background_rl
				.getMeasuredHeight();
		// Only this view is registered, so onClick handles only its id.
		hisPreviousMonth.setOnClickListener(this);
		

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.hisPreviousMonth:
			this.finish();
			break;
		}
	}

}
