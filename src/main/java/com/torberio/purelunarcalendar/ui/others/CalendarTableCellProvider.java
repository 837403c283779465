/*
 * Builds the cell views for one month's calendar grid. The constructor turns a month index,
 * counted from January of LunarCalendar.getMinYear(), into the Sunday on or before that month's
 * first day. getView then adds a day count worked out from the cell position. Each cell shows the
 * day number, greys out days outside the month, highlights today, and shows body-log icons and a
 * coloured line for the cycle phase. Shared data lives in SyvoLin statics: getView loads the last
 * period start, body logs, period history and the two cycle lengths whenever they are still empty,
 * and today's cell writes today's date and view back into them.
 */
package com.torberio.purelunarcalendar.ui.others;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.purelunarcalendar.module.DateFormatter;
import com.torberio.purelunarcalendar.module.LunarCalendar;
import com.syvolin.activity.R;
import com.syvolin.activity.SyvoLin;
import com.syvolin.bean.BodyLog_New;
import com.syvolin.bean.Menstrual;
import com.syvolin.dao.iYyeeMenstrualHelper_New;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarTableCellProvider {

	/**
	 * the first day's milliseconds <br/>
	 * 日历首行第一格的日期毫秒数
	 */
	private long firstDayMillis = 0L;
	private int solarTerm1 = 0;// 节气的日期
	private int solarTerm2 = 0;
	Boolean isAfterDay = true;// 此日期是否在今天之后

	private DateFormatter fomatter; // formatter for format lunar day display
									// 显示农历日期的格式化类
	Context mContext;
	SharedPreferences sp;
	iYyeeMenstrualHelper_New helper_new;

	public CalendarTableCellProvider(Resources resources, int monthIndex, Context context) {
		mContext = context;
		sp = mContext.getSharedPreferences("syvolin", Context.MODE_PRIVATE);
		helper_new = new iYyeeMenstrualHelper_New(mContext);

		// monthIndex 14 gives year getMinYear()+1 and moth 2, which is March, since Calendar
		// months start at 0.
		int yearGap = monthIndex / 12;
		int year = LunarCalendar.getMinYear() + yearGap;
		int moth = monthIndex % 12;
		Calendar date = new GregorianCalendar(year, moth, 1);
		int weekday = date.get(Calendar.DAY_OF_WEEK);
		// 回退到本月第一天所在周的周日
		int offset = Calendar.SUNDAY - weekday;
		// A month that starts on a Wednesday (DAY_OF_WEEK 4) gets offset 1 − 4 = −3, so the grid
		// begins three days earlier; the offset is never positive.
		date.add(Calendar.DAY_OF_MONTH, offset);
		this.firstDayMillis = date.getTimeInMillis();

		// Term indexes are 2·moth+1 and 2·moth+2, so February (moth 1) uses 3 and 4.
		this.solarTerm1 = LunarCalendar.getSolarTerm(year, moth * 2 + 1);
		this.solarTerm2 = LunarCalendar.getSolarTerm(year, moth * 2 + 2);

		this.fomatter = new DateFormatter(resources);
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, LayoutInflater inflator, ViewGroup root) throws NumberFormatException, ParseException {
		// Days are added on the calendar: the day summer time starts or ends is not 24 hours long.
		Calendar cellDay = Calendar.getInstance();// 这一格的日期
		// 减去占位天数，如24，对应下方日期是每一行第一天是21，所以要减去3个日期，跳过不显示
		cellDay.setTimeInMillis(this.firstDayMillis);
		// Subtracting position/8 makes each multiple of 8 repeat the day before it: positions 7
		// and 8 both add 7, and 15 and 16 both add 14.
		cellDay.add(Calendar.DAY_OF_MONTH, position - (position / 8));
		long date_mills = cellDay.getTimeInMillis();
		LunarCalendar date = new LunarCalendar(date_mills);
		Log.i("0602", "date:"+date.getTimeInMillis());
		ViewGroup _view = (ViewGroup) inflator.inflate(R.layout.view_calendar_day_cell, root, false);

		TextView txtSolar = (TextView) _view.findViewById(R.id.txtCellGregorian);// 公历

		int day_in_month = date.getGregorianDate(Calendar.DAY_OF_MONTH); // 公历的天
		int month = date.getGregorianDate(Calendar.MONTH);
		Boolean isCurrentMonth = true;
		// A first-row cell (position 0–6) showing a day above 7 belongs to the previous month. A
		// later cell showing a day below position − 13 belongs to the next month; for example,
		// position 40 showing day 2 is out, since 2 < 27.
		if ((position < 7 && day_in_month > 7) || (position > 7 && day_in_month < (position - 7 - 6))) {
			isCurrentMonth = false;
		}

		txtSolar.setText(String.valueOf(day_in_month));

		Resources resources = root.getResources();
		if (!isCurrentMonth) {// 如果不是当月的，换成范围外的样式
			_view.setBackgroundResource(R.drawable.selector_calendar_outrange);// 设置背景
			txtSolar.setTextColor(resources.getColor(R.color.color_calendar_outrange));
		}

		{
			if (position % 7 != 0) {
				int drawableId;
				if (position % 7 == 6) {
					drawableId = R.drawable.selector_calendar_cell_sunday;
				} else {
					drawableId = R.drawable.selector_calendar_cell;
				}
			}

			if (date.isToday()) {
				// Today's cell publishes the date into SyvoLin statics. MONTH gets +1 because
				// Calendar months are zero-based.
				SyvoLin.todayStr = date.getGregorianDate(Calendar.YEAR) + "年"
						+ (date.getGregorianDate(Calendar.MONTH) + 1) + "月"
						+ date.getGregorianDate(Calendar.DAY_OF_MONTH) + "日";
				SyvoLin.today_year = date.getGregorianDate(Calendar.YEAR);
				SyvoLin.today_month = date.getGregorianDate(Calendar.MONTH) + 1;
				SyvoLin.today_day = date.getGregorianDate(Calendar.DAY_OF_MONTH);
				TextView Text = (TextView) _view.findViewById(R.id.txtCellGregorian);
				Text.setTextColor(_view.getResources().getColor(R.color.color_calendar_today_gregorian));
				_view.setBackgroundResource(R.drawable.shape_calendar_cell_today);
			}
			
			Log.i("0528","============");
			// Each load below runs only while its SyvoLin value is still empty or zero, so the
			// first cell built fills them and later cells reuse them.
			if(SyvoLin.lastMenstrualDate==""){
				helper_new.GetLastMenstrualStartDate();
			}
			
			if(SyvoLin.bodyList.size()==0){
				Date date_ = helper_new.addDate(new Date(), -30);
				// The body-log sync starts 30 days before now and is passed 90 as its second
				// argument.
				helper_new.syncDateIcon(date_, 90);
			}
			
			if(SyvoLin.menstrualList.size()==0){
				helper_new.syncMenstrualHistoryData();
			}
			
			if(SyvoLin.smallPeriod==0){
				// Stored values carry a 天 suffix that is removed before parsing. Defaults are 7
				// for smallPeriod and 30 for bigPeriod, and a non-numeric value throws
				// NumberFormatException out of getView.
				SyvoLin.smallPeriod = Integer.parseInt(sp.getString("yjDaysData", "7").replace("天", ""));
			}
			
			if(SyvoLin.bigPeriod==0){
				SyvoLin.bigPeriod = Integer.parseInt(sp.getString("periodDaysData", "30").replace("天", ""));
			}
			
			
			String Type = "";// 标记这个格子属于哪些时期
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			long timeStamp = date.getTimeInMillis();
			// Formatting and then parsing gives midnight of the cell's day, so the comparisons
			// below ignore the time of day.
			String Str_date = df.format(new Date(date.getTimeInMillis()));
			Date d = df.parse(Str_date);
			
			Log.i("0528","这个格子的日期:"+Str_date);
			Log.i("0528","lastMenstrualDate:"+SyvoLin.lastMenstrualDate);
			
			for (BodyLog_New body : SyvoLin.bodyList) {
				Log.i("05281","body===getDate:"+body.getDate());
				// Body logs use 0 to mean a mark is set, so each field that is 0 shows its icon.
				if (body.getDate().equals(Str_date)) {
					if(body.getSex()==0){
						ImageView imgLoveIcon = (ImageView)_view.findViewById(R.id.aiai_iv);
						imgLoveIcon.setVisibility(View.VISIBLE);
					}
					
					if(body.getSecretions()==0){
						ImageView imgFenmiwuIcon = (ImageView)_view.findViewById(R.id.fenmiwu_iv);
						imgFenmiwuIcon.setVisibility(View.VISIBLE);
					}
					
					if(body.getPain()==0){
						ImageView imgPainIcon = (ImageView)_view.findViewById(R.id.painuan_iv);
						imgPainIcon.setVisibility(View.VISIBLE);
					}
					
					if(body.getBlood()==0){
						ImageView imgBloodIcon = (ImageView)_view.findViewById(R.id.chuxue_iv);
						imgBloodIcon.setVisibility(View.VISIBLE);
					}
					
					if(body.getDrug()==0){
						ImageView imgDrugIcon = (ImageView)_view.findViewById(R.id.fuyao_iv);
						imgDrugIcon.setVisibility(View.VISIBLE);
					}
					
				}
			}

			for (Menstrual menstrual_new : SyvoLin.menstrualList) { // 如果这一天在月经期内
				Date startDate = df.parse(menstrual_new.getStartDate());
				Date endDate = df.parse(menstrual_new.getEndDate());
				// Widening the range by one day on each side makes the strict after/before checks
				// include the start and end days: a period from day 3 to day 7 matches days 3
				// through 7.
				startDate = addDate(startDate, -1);
				endDate = addDate(endDate, 1);
				if (d.after(startDate) && d.before(endDate)) {
					Type += "#Menstrual";
				}
			}

			int GapDay = 0;
			try {
				// Days since the last period start, modulo bigPeriod: 45 days with a 30-day cycle
				// gives 15. A cell before the start gives a negative remainder, for example −5,
				// and an unparsable start leaves GapDay at 0.
				GapDay = daysBetween(df.parse(SyvoLin.lastMenstrualDate), d)%SyvoLin.bigPeriod;
				
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// With a 30-day cycle this is day 16, and the window below covers gaps 11..20.
			int OvulatoryDay = SyvoLin.bigPeriod - 14;

			if (GapDay >= OvulatoryDay - 5 && GapDay <= OvulatoryDay + 4) {
				// With a 30-day cycle, only gap 16 is #ODay; the other nine days in the window are
				// tagged #Ovulation.
				if (GapDay == OvulatoryDay) {
					Type += "#ODay";
				} else {
					Type += "#Ovulation"; // 排卵间隔期
				}
			}
			
			// With 30 and 7 the test is GapDay > 23, so gaps 24 through 29 are tagged as the
			// predicted period.
			if(GapDay>(SyvoLin.bigPeriod - SyvoLin.smallPeriod)){ //进入预测例假期
				Type+="#PredictionPeriod";
			}

			if (Type == "") {// 如果为空，那就给它复值安全期
				Type += "#Safe";
			}

			View Line = _view.findViewById(R.id.painuanri_iv);
			// Only one line colour is used, in this order of priority: predicted period, ovulation
			// day, ovulation window, then period. A cell with several tags shows the first match,
			// and a safe cell hides the line.
			if (Type.indexOf("#Safe") == -1) {
				if (Type.indexOf("#PredictionPeriod") != -1) { //预测例假期
					Line.setBackgroundColor(_view.getResources().getColor(R.color.line_pink));
				} else if (Type.indexOf("#ODay") != -1) { // 排卵期
					Line.setBackgroundColor(_view.getResources().getColor(R.color.line_blue));
				} else if (Type.indexOf("#Ovulation") != -1) { // 易孕期
					Line.setBackgroundColor(_view.getResources().getColor(R.color.line_sky));
				} else if (Type.indexOf("#Menstrual") != -1) { // 例假期
					// For a 13-digit millisecond value the first 10 digits are whole seconds, so a
					// period day before now is drawn red and a later one gets no background.
					if(Long.parseLong((timeStamp+"").substring(0, 10))<System.currentTimeMillis()/1000){
						Line.setBackgroundColor(_view.getResources().getColor(R.color.line_red)); // 历史的例假期就是红色
					}else {
						Line.setBackground(null);
					}
				}
			} else {
				Line.setVisibility(View.INVISIBLE);
			}
			
		}

		// The view's tag holds the cell's LunarCalendar, so code holding the view can get its date
		// back.
		_view.setTag(date);// 在这个格子里面装载一个时间
		// Only today's cell inside the current month is published, not a leading or trailing copy
		// of it in another month's grid.
		if (date.isToday() && isCurrentMonth == true) {
			SyvoLin.todayView = _view;
		}
		return _view;
	}
	
	
	/**
	 * Adds calendar days, so a day across a summer time change keeps its time of day.
	 */
	public Date addDate(Date d, long day) throws ParseException {
		Calendar time = Calendar.getInstance();
		time.setTime(d);
		time.add(Calendar.DAY_OF_MONTH, (int) day);
		Date d1 = time.getTime();
		return d1;
	}

	/**
	 * Both dates are cut to midnight first. The result is whole days, negative when bdate is
	 * earlier, and parseInt throws if the value exceeds int range. The span is rounded: across a
	 * summer time change it is an hour more or less than whole days.
	 */
	public int daysBetween(Date smdate, Date bdate) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		smdate = sdf.parse(sdf.format(smdate));
		bdate = sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		long time2 = cal.getTimeInMillis();
		// The division is done in double before rounding, so a 23-hour day between two midnights
		// gives 23/24, which rounds to 1.
		long between_days = Math.round((time2 - time1) / (1000d * 3600 * 24));

		return Integer.parseInt(String.valueOf(between_days));
	}
	
}
