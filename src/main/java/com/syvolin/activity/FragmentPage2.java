/*
 * Runs the daily record screen: a calendar paged by month above a panel of toggle icons plus
 * temperature, weight and note entries for one focused day. Every page index is (year minus
 * LunarCalendar.getMinYear()) times 12 plus the zero-based month; onCreate, onDateSet, the menu
 * and the go-today button all use it. Focusing a calendar cell sets FocusDate and focusedCellView,
 * and ReloadView then paints the panel from that day's BodyLog row. Icon taps write through
 * helper_new keyed by FocusDate and show the same change on the focused cell, and the period icons
 * also rebuild the pager through refreshView. The temperature and weight popups turn ruler scroll
 * offsets into values and keep those offsets in SharedPreferences.
 */
package com.syvolin.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.purelunarcalendar.module.DateFormatter;
import com.torberio.purelunarcalendar.module.LunarCalendar;
import com.torberio.purelunarcalendar.ui.others.CalendarPagerAdapter;
import com.syvolin.bean.BodyLog;
import com.syvolin.calendar.widget.ScrollListenerHorizontalScrollView;
import com.syvolin.calendar.widget.ScrollListenerHorizontalScrollView.ScrollViewListener;
import com.syvolin.calendar.widget.SignPopupWindow;
import com.syvolin.dao.iYyeeBodyLogHelper;
import com.syvolin.dao.iYyeeMenstrualHelper_New;
import com.syvolin.util.BitmapUtil;
import com.syvolin.util.DrawCalendarHelper;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * 这是记录界面，七个图标
 * 
 */
public class FragmentPage2 extends FragmentActivity implements
		DatePickerDialog.OnDateSetListener, OnMenuItemClickListener,
		OnFocusChangeListener, OnClickListener {
	
	/**
	 * Month title built by onPageSelected: the year, 年, a two-digit month and 月. The two ruler
	 * popups reuse it as their heading.
	 */
	public StringBuilder Stringdate;
	public StringBuilder title;
	private String date;
	private EditText et_add;
	private TextView centigrade_tv,weight_tv;
	/* 声明气泡弹窗 */
	private PopupWindow mPopupWindow, mWeightPopupWindow, mAddPopupWindow;
	private int mPopupWindowWidth, mPopupWindowHeight, mWeightPopupWindowWidth,
			mWeightPopupWindowHeight,mAddPopupWindowWidth,mAddPopupWindowHeight;
	private View popupWindow,popupWeightWindow,popupAddWindow;
	private Bitmap baseBitmap;
	private DateFormatter formatter;
	private ImageView yimalaile_iv, yimazoule_iv, aiai_iv, fenmiwu_iv,
			painuan_iv, chuxue_iv, fuyao_iv, add_iv,more_iv;
	private TextView add_tv,today_add_tv;
	private LinearLayout ll_yimalaile, ll_yimazoule, ll_aiai, ll_fenmiwu,
			ll_painuan, ll_chuxue, ll_fuyao, ll_centigrade,ll_weight,ll_add_iv;
	private RelativeLayout rili_imgPreviousMonth;
	/* 当前屏幕宽和高 */
	private int mScreenWidth, mScreenHeight;
	private ImageView weight_1, weight_2, weight_3, weight_4;
	private ScrollListenerHorizontalScrollView hsv_scaleplate, hsv_weightscaleplate;
	private TextView tvScale, tvWeightScale;
	private float nDensity;
	/**
	 * Saved temperature ruler position, in the units scaleRuler turns back into pixels. init reads
	 * it from preferences, and every temperature scroll message rewrites it.
	 */
	private float initScrollX;
	/**
	 * Saved weight ruler position, in the units scaleWeightRuler turns back into pixels.
	 */
	protected float initWeightScrollX;
	/**
	 * Scroll-message handler shared by both rulers. Each popup build replaces it with its own,
	 * using code 10 for temperature and 11 for weight.
	 */
	private Handler mHandler;
	private TextView txtTitle, txtTitleGregorian, txtWeightTitle;
	private SharedPreferences sp;
	private Editor editor;

	/**
	 * Day key format. Dates pass through it for BodyLog lookups and for matching calendar cells,
	 * so two moments on the same day give the same key.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Go-to-today button. afterToday creates it the first time a future day is focused; after that
	 * it is only shown or hidden.
	 */
	Button goTodayBtn = null;

	View todayView;
	private View goTodayView;
	/**
	 * Stays true until the first focus change that finds SyvoLin.todayView set. That change
	 * focuses today, whichever view fired it.
	 */
	Boolean isFirstEnter = true;

	private int count_yimalaile, count_yimazoule, count_aiai, count_fenmiwu,
			count_painuan, count_chuxue, count_fuyao;

	/************************************ 加载pd ****************************************/
	private ProgressDialog pd;
	/**
	 * The day that every record write in onClick and in the popups targets. onFocusChange and the
	 * go-today button set it.
	 */
	private Date FocusDate;
	/************************************ 当日记录,备注 ****************************************/

	LinearLayout ll_add;
	LinearLayout statusLL;
	/**
	 * Built with this activity as context when the activity object is constructed. Every record
	 * write and the menstrual sync calls share it.
	 */
	iYyeeMenstrualHelper_New helper_new = new iYyeeMenstrualHelper_New(this);
	private TextView tv;

	private ViewPager mPager; // 页面容器
	private PagerAdapter mPagerAdapter;
	/**
	 * Number of Sex, Secretions, Pain, Blood and Drug marks set for FocusDate. onFocusChange
	 * resets it, ReloadView recomputes it, and each toggle in onClick steps it by one; above 4,
	 * the focused cell shows the more icon.
	 */
	int iconPressedCount = 0;
	private TextView centi_sure, centi_cancel, add_cancel,  add_sure;
	/**
	 * Message codes myHandler handles. msg.obj carries the note text.
	 */
	private final static int NOTE_SAVED = 3;
	private final static int NOTE_CLEARED = 9;

	/**
	 * Page index for the current month: whole years past LunarCalendar.getMinYear() times 12, plus
	 * the zero-based month. A year 115 past the minimum with month index 2 gives 115*12+2 = 1382.
	 */
	private int getTodayMonthIndex() {
		Calendar today = Calendar.getInstance();
		int todayRow = (today.get(Calendar.YEAR) - LunarCalendar.getMinYear())
				* 12 + today.get(Calendar.MONTH);
		return todayRow;
	}

	// 备注
	public Handler myHandler = new Handler() {

		// 重写消息处理函数
		public void handleMessage(Message msg) {
			// 判断发送的消息
			switch (msg.what) {
			// A note was saved: the add icon hides, add_tv shows the note text and today's label
			// appears.
			case NOTE_SAVED:
				String add_content=(String) msg.obj;
				add_iv.setVisibility(View.GONE);
				add_tv.setText(add_content);
				today_add_tv.setVisibility(View.VISIBLE);
				break;
			// The note was cleared: the add icon returns, add_tv takes the text sent and the label
			// hides.
			case NOTE_CLEARED:
				String today_add_content=(String) msg.obj;
				add_iv.setVisibility(View.VISIBLE);
				add_tv.setText(today_add_content);
				today_add_tv.setVisibility(View.GONE);
				break;

				
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before the adapter is attached, because it assigns mPager and the title
		// view that the page listener writes to.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_page2);

		formatter = new DateFormatter(getResources());
		// The same preferences file holds both ruler positions; init reads them and the ruler
		// handlers write them.
		sp = getSharedPreferences("syvolin", Context.MODE_PRIVATE);
		editor = sp.edit();
		init();
		mPagerAdapter = new CalendarPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new simplePageChangeListener());
		mPager.setCurrentItem(getTodayMonthIndex());
	}

	View line_2, line_3, line_4;

	/**
	 * Looks up the panel views and makes this activity the click listener for the seven icon rows,
	 * the temperature and weight rows and the note row. It then loads the saved ruler positions.
	 */
	private void init() {
		ymzlImg = (ImageView) findViewById(R.id.yimazoule_iv);
		ymzlTv = (TextView) findViewById(R.id.yimazoule_tv);
		count_yimalaile = 0;
		count_yimazoule = 0;
		count_aiai = 0;
		count_fenmiwu = 0;
		count_painuan = 0;
		count_chuxue = 0;
		count_fuyao = 0;

		line_2 = findViewById(R.id.devide_two);
		line_3 = findViewById(R.id.devide_three);
		line_4 = findViewById(R.id.devide_four);
		statusLL = (LinearLayout) findViewById(R.id.ll_six_states);
		rl = (RelativeLayout) findViewById(R.id.rl);
		rl_second = (RelativeLayout) findViewById(R.id.rl_second);
		rl_third = (RelativeLayout) findViewById(R.id.rl_third);
		
		ll_add = (LinearLayout) findViewById(R.id.ll_add_iv);

		txtTitleGregorian = (TextView) findViewById(R.id.txtTitleGregorian);

		tv = (TextView) findViewById(R.id.textView1);

		mPager = (ViewPager) findViewById(R.id.pager); 

		rili_imgPreviousMonth = (RelativeLayout) findViewById(R.id.rili_imgPreviousMonth);
		// The back area opens VerticalScrollLayoutActivity and finishes this activity.
		// onPageSelected re-enables it if it was disabled.
		rili_imgPreviousMonth.setEnabled(true);
		rili_imgPreviousMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FragmentPage2.this,
						VerticalScrollLayoutActivity.class);
				startActivity(intent);
				FragmentPage2.this.finish();
			}
		});

		ll_add_iv = (LinearLayout) findViewById(R.id.ll_add_iv);
		ll_add_iv.setOnClickListener(this);
		ll_yimalaile = (LinearLayout) findViewById(R.id.ll_yimalaile);
		ll_yimalaile.setOnClickListener(this);
		ll_yimazoule = (LinearLayout) findViewById(R.id.ll_yimazoule);
		ll_yimazoule.setOnClickListener(this);
		ll_aiai = (LinearLayout) findViewById(R.id.ll_aiai);
		ll_aiai.setOnClickListener(this);
		ll_fenmiwu = (LinearLayout) findViewById(R.id.ll_fenmiwu);
		ll_fenmiwu.setOnClickListener(this);
		ll_painuan = (LinearLayout) findViewById(R.id.ll_painuan);
		ll_painuan.setOnClickListener(this);
		ll_chuxue = (LinearLayout) findViewById(R.id.ll_chuxue);
		ll_chuxue.setOnClickListener(this);
		ll_fuyao = (LinearLayout) findViewById(R.id.ll_fuyao);
		ll_fuyao.setOnClickListener(this);

		ll_centigrade = (LinearLayout) findViewById(R.id.ll_centigrade);
		ll_weight = (LinearLayout) findViewById(R.id.ll_weight);
		ll_centigrade.setOnClickListener(this);
		ll_weight.setOnClickListener(this);
		

		yimalaile_iv = (ImageView) findViewById(R.id.yimalaile_iv);
		yimazoule_iv = (ImageView) findViewById(R.id.yimazoule_iv);
		aiai_iv = (ImageView) findViewById(R.id.aiai_iv);
		fenmiwu_iv = (ImageView) findViewById(R.id.fenmiwu_iv);
		painuan_iv = (ImageView) findViewById(R.id.painuan_iv);
		// Each decode here overwrites baseBitmap, so bitmapScale below gets only the last one,
		// rl_add_normal.
		baseBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.rl_painuan_normal);
		chuxue_iv = (ImageView) findViewById(R.id.chuxue_iv);
		baseBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.rl_chuxue_normal);
		fuyao_iv = (ImageView) findViewById(R.id.fuyao_iv);
		centigrade_tv = (TextView) findViewById(R.id.centigrade_tv);
		weight_tv=(TextView) findViewById(R.id.weight_tv);
		baseBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.rl_add_normal);
		add_iv = (ImageView) findViewById(R.id.add_iv);
		add_tv = (TextView) findViewById(R.id.add_tv);
		today_add_tv = (TextView) findViewById(R.id.today_add_tv);
		et_add = (EditText) findViewById(R.id.et_add);
		// Shows rl_add_normal in add_iv at half width and half height.
		BitmapUtil.bitmapScale(baseBitmap, (float) 0.5, (float) 0.5, add_iv);

		// Defaults used when nothing is saved. 4.11 makes scaleRuler land near 37.0℃ and 31 makes
		// scaleWeightRuler land on 50.0kg, at any density, because each round trip cancels the
		// density factor.
		initScrollX = sp.getFloat("initScrollX", 4.11f);
		initWeightScrollX=sp.getFloat("initWeightScrollX", 31);

	}

	RelativeLayout rl, rl_second, rl_third;
	private ImageView ymzlImg;

	private TextView ymzlTv;

	public void onCellClick(View v) {
	}

	@Override
	public void onDateSet(DatePicker view, int year, final int monthOfYear,
			int dayOfMonth) {

		// Inverse of the title math: the picked year and zero-based month become a page index. A
		// year 115 past the minimum with month index 2 is page 1382.
		int month = (year - LunarCalendar.getMinYear()) * 12 + monthOfYear;
		mPager.setCurrentItem(month);
	}

	/**
	 * for the OnPageChangeListener
	 */
	private class simplePageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {

		/**
		 * Builds the title from the page index: year = minimum + position / 12 and month = 1 +
		 * position % 12. Page 1382 gives minimum + 115 and month 3.
		 */
		public void onPageSelected(int position) {
			StringBuilder title = new StringBuilder();
			title.append(Integer
					.toString(LunarCalendar.getMinYear() + position / 12));
			title.append("年");

			int month = 1 + position % 12;

			// Pads single-digit months, so the title always has two month digits.
			if (month < 10) {
				title.append('0');
			}
			title.append(Integer.toString(month)).append("月");
		
			Stringdate = title;
			txtTitleGregorian.setText(title);
			
			Log.i("0602", "position:"+position);
			// Re-enables the back area when it is disabled and the page is past the first.
			if(position>0 && !rili_imgPreviousMonth.isEnabled()){
				Log.i("0602", "rili_imgPreviousMonth.isEnabled()"+rili_imgPreviousMonth.isEnabled());
				rili_imgPreviousMonth.setEnabled(true);
			}
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// On the first focus event after SyvoLin.todayView exists, focuses today's cell and loads
		// today's record, whatever view fired. While todayView is still null, the else branch
		// handles the event, even on first entry.
		if (isFirstEnter && SyvoLin.todayView != null) {
			todayView = SyvoLin.todayView;
			focusedCellView = todayView;
			FocusDate = new Date();
		    todayView.requestFocus();
			ReloadView(new Date());
			isFirstEnter = false;
		} else {
			/***************************** 七个图标回显 ****************************/
			iconPressedCount = 0;
			// The count above is cleared even when focus is lost; only a view gaining focus
			// reloads it through ReloadView.
			if (hasFocus) {
				// Each calendar cell carries its LunarCalendar as the view tag, and the chosen day
				// is read from it.
				LunarCalendar lc = (LunarCalendar) v.getTag();
				formatter.getFullDateInfo(lc);

				// The icon clicks in onClick toggle the small icons inside the focused cell.
				focusedCellView = v;
				Log.i("0602", "view2:" + focusedCellView);
				Log.i("clicktime", Long.parseLong(String.valueOf(lc.getTimeInMillis()).substring(0, 10))+"");
				Log.i("todaytime", System.currentTimeMillis()/1000+"");
				// Hides the record panel for days after now and shows it otherwise.
				afterToday(lc);
				int year = lc.getGregorianDate(Calendar.YEAR);
				int month = lc.getGregorianDate(Calendar.MONTH) + 1;
				int date = lc.getGregorianDate(Calendar.DAY_OF_MONTH);

				tv.setText("选择日期：" + year + "年" + month + "月" + date + "日");
				// Pads one-digit months before parsing, so month 3, day 7 becomes -03-7. The
				// parsed Date is local midnight of that day, which sdf formats back into the same
				// day key.
				int monthLength = String.valueOf(month).length();
				try {
					if (monthLength == 1) {
						FocusDate = sdf.parse(year + "-0" + month + "-" + date);
					} else {
						FocusDate = sdf.parse(year + "-" + month + "-" + date);
					}
				} catch (ParseException e1) {
					// When parsing fails, FocusDate keeps its previous value and that day is still
					// reloaded below.
					e1.printStackTrace();

				}
				Log.i("TEST", "Set Date" + FocusDate + "||||" + year + "/"
						+ month + "/" + (date));
				// Repaints the panel for the focused day.
				ReloadView(FocusDate);
			}

		}
	}

	/**
	 * 所选日期在今天之后时隐藏记录项并显示回到今天按钮
	 * 
	 * @param lc
	 */
	private void afterToday(LunarCalendar lc) {
		   // Cuts the millisecond value to its first 10 digits and compares them with whole
		   // seconds now. For 13-digit millisecond values those digits are the whole seconds, so
		   // the test means strictly later than now, to the second.
		   if(Long.parseLong(String.valueOf(lc.getTimeInMillis()).substring(0, 10))>System.currentTimeMillis()/1000){
			   // Future day: the record rows, the note row and the dividers are hidden, and the
			   // go-today button appears.
			   rl.setVisibility(View.GONE);
			   rl_second.setVisibility(View.GONE);
			   rl_third.setVisibility(View.GONE);
			   ll_add.setVisibility(View.GONE);
			   line_2.setVisibility(View.GONE);
			   line_3.setVisibility(View.GONE);
			   line_4.setVisibility(View.GONE);
			   
			   // The button is created once and added to statusLL; later calls only show it again.
			   if(goTodayBtn==null){
				   goTodayBtn = new Button(this);
				   goTodayBtn.setBackground(getResources().getDrawable(R.drawable.back_today_btn_6));
					goTodayBtn.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Jumps to today's month without animation, then focuses the cell
							// SyvoLin.todayView and reloads today's record.
							mPager.setCurrentItem(getTodayMonthIndex(), false);
							todayView =SyvoLin.todayView;
							todayView.requestFocus();
							focusedCellView = todayView;
							FocusDate = new Date();
							tv.setText(getResources().getString(R.string.choose_date)
									+ SyvoLin.todayStr);
							// Undoes the hiding done for a future day, then hides the button
							// again.
							line_2.setVisibility(View.VISIBLE);
							line_3.setVisibility(View.VISIBLE);
							line_4.setVisibility(View.VISIBLE);
							rl.setVisibility(View.VISIBLE);
							rl_second.setVisibility(View.VISIBLE);
							rl_third.setVisibility(View.VISIBLE);
							ll_add.setVisibility(View.VISIBLE);
							if(goTodayBtn!=null){
							   goTodayBtn.setVisibility(View.GONE);
							}
							ReloadView(new Date());
						}
					});
					
					// Wrap-content params; statusLL is centered, so the button sits in the middle
					// of that row.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		                    LinearLayout.LayoutParams.WRAP_CONTENT,
		                    LinearLayout.LayoutParams.WRAP_CONTENT);  
					statusLL.setGravity(Gravity.CENTER);
					statusLL.addView(goTodayBtn,lp);
					goTodayBtn.setLayoutParams(lp);
			   }else{
				   goTodayBtn.setVisibility(View.VISIBLE);
			   }
			 

		}else{
			// Today or earlier: restores the panel and hides the button if it was ever created.
			line_2.setVisibility(View.VISIBLE);
			   line_3.setVisibility(View.VISIBLE);
			   line_4.setVisibility(View.VISIBLE);
			   rl.setVisibility(View.VISIBLE);
			   rl_second.setVisibility(View.VISIBLE);
			   rl_third.setVisibility(View.VISIBLE);
			   ll_add.setVisibility(View.VISIBLE);
			   if(goTodayBtn!=null){
				   goTodayBtn.setVisibility(View.GONE);
				}
		}
	}

	/**
	 * Paints the panel from the BodyLog row for the given day. In that row, a 0 in Period,
	 * PeriodGone, Sex, Secretions, Pain, Blood or Drug means marked, and any other value means
	 * unmarked. Ends by setting iconPressedCount from the five small marks.
	 */
	public void ReloadView(Date date) {
		int pressedIconCount = 0;
		iYyeeBodyLogHelper bodyLogHelper = new iYyeeBodyLogHelper(
				this.getBaseContext());
		// A new helper is built on each call, and the row is looked up by the day key sdf makes
		// from the date.
		BodyLog tmpBody = bodyLogHelper.SelectBodyByLogDate(sdf.format(date));

		if (tmpBody != null) {
			Log.i("l", "备注:" + tmpBody.Bak);
			// A null Bak (the row an icon tap made) counts as "NONE": no note was written.
			if (tmpBody.Bak == null) tmpBody.Bak = "NONE";
			if (tmpBody.Bak != null) {
				// NONE means no note, so the prompt text and the add icon show; any other value is
				// shown as the note itself.
				if (tmpBody.Bak.equals("NONE")) {
					today_add_tv.setVisibility(View.GONE);
					add_iv.setVisibility(View.VISIBLE);
					add_tv.setText("备注当日特殊情况");
					Log.i("l", "默认1");
					Log.i("l", add_tv.getText().toString());
				} else {
					Log.i("l", "1");
					today_add_tv.setVisibility(View.VISIBLE);
					Log.i("l", "2");
					add_iv.setVisibility(View.GONE);
					Log.i("l", "3");
					add_tv.setText(tmpBody.Bak);
					Log.i("l", "4");
					Log.i("l", "=====:" + add_tv.getText().toString());
				}
			}

			// 体重为0时显示上次体重，没有上次体重则显示占位
			if ((tmpBody.Weight + "").equals("0.0")) {
				// A zero weight falls back to SyvoLin.lastWeight, and to the __._kg placeholder
				// when that is also zero.
				if (SyvoLin.lastWeight == 0.0f) {
					weight_tv.setText("__._kg");

				} else {
					weight_tv.setText(SyvoLin.lastWeight + "kg");

				}
			} else {
				weight_tv.setText(tmpBody.Weight + "kg");
			}
			// Temperature has no fallback; a zero value shows the placeholder.
			if ((tmpBody.Temperature + "").equals("0.0")) {
				centigrade_tv.setText("__._℃");
			} else {
				centigrade_tv.setText(tmpBody.Temperature + "℃");
			}

			// The two period marks are painted but, unlike the five below, do not count toward
			// pressedIconCount.
			if (tmpBody.Period == 0) {
				yimalaile_iv.setImageResource(R.drawable.rl_yimalaile_press);
			} else {
				yimalaile_iv.setImageResource(R.drawable.rl_yimalaile_normal);
			}
			Log.i("0602", "PeriodGone:"+tmpBody.PeriodGone);
			if (tmpBody.PeriodGone == 0) {
				yimazoule_iv.setImageResource(R.drawable.rl_yimazoule_press);
			} else {
				yimazoule_iv.setImageResource(R.drawable.rl_yimazoule_normal);
			}
			// Each of these five marks adds one to the count that decides when the cell shows the
			// more icon.
			if (tmpBody.Sex == 0) {
				pressedIconCount++;
				aiai_iv.setImageResource(R.drawable.rl_aiai_press);
			} else {
				aiai_iv.setImageResource(R.drawable.rl_aiai_normal);
			}
			if (tmpBody.Secretions == 0) {
				pressedIconCount++;
				fenmiwu_iv.setImageResource(R.drawable.rl_fenmiwu_press);
			} else {
				fenmiwu_iv.setImageResource(R.drawable.rl_fenmiwu_normal);
			}
			if (tmpBody.Pain == 0) {
				pressedIconCount++;
				painuan_iv.setImageResource(R.drawable.rl_painuan_press);
			} else {
				painuan_iv.setImageResource(R.drawable.rl_painuan_normal);
			}
			if (tmpBody.Blood == 0) {
				pressedIconCount++;
				chuxue_iv.setImageResource(R.drawable.rl_chuxue_press);
			} else {
				chuxue_iv.setImageResource(R.drawable.rl_chuxue_normal);
			}
			if (tmpBody.Drug == 0) {
				pressedIconCount++;
				fuyao_iv.setImageResource(R.drawable.rl_fuyao_press);
			} else {
				fuyao_iv.setImageResource(R.drawable.rl_fuyao_normal);
			}
			
		} else {
			// No row for the day: note prompt, temperature placeholder, last weight or its
			// placeholder, and all seven icons normal. The count stays 0.
			today_add_tv.setVisibility(View.GONE);
			add_iv.setVisibility(View.VISIBLE);
			add_tv.setText("备注当日特殊情况");
			Log.i("l", "默认2");
			centigrade_tv.setText("__._℃");
			if (SyvoLin.lastWeight == 0.0f) {
				weight_tv.setText("__._kg");

			} else {
				weight_tv.setText(SyvoLin.lastWeight + "kg");

			}
			yimalaile_iv.setImageResource(R.drawable.rl_yimalaile_normal);
			yimazoule_iv.setImageResource(R.drawable.rl_yimazoule_normal);
			aiai_iv.setImageResource(R.drawable.rl_aiai_normal);
			fenmiwu_iv.setImageResource(R.drawable.rl_fenmiwu_normal);
			painuan_iv.setImageResource(R.drawable.rl_painuan_normal);
			chuxue_iv.setImageResource(R.drawable.rl_chuxue_normal);
			fuyao_iv.setImageResource(R.drawable.rl_fuyao_normal);
		}
		// The count is published only after painting, so the toggles in onClick start from the
		// state now on screen.
		iconPressedCount = pressedIconCount;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuGoto:
			// Recovers the year and zero-based month from the page index. The picker opens on day
			// 1 of that month, and its result comes back through onDateSet.
			int year = mPager.getCurrentItem() / 12 + LunarCalendar.getMinYear();
			int month = mPager.getCurrentItem() % 12;
			DatePickerDialog dpd = new DatePickerDialog(this,
					android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar,
					FragmentPage2.this, year, month, 1);
			dpd.getDatePicker().setCalendarViewShown(false); // 隐藏日历页
			dpd.show();
			return true;
		case R.id.menuAbout:
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		DrawCalendarHelper helper = new DrawCalendarHelper();
		switch (v.getId()) {
		
		case R.id.ll_yimalaile:
			// A progress dialog covers the period update; the delayed runnable below dismisses it.
			pd = new ProgressDialog(this);
			Log.i("T66", "pd begins");
			pd.setMessage(this.getResources().getString(R.string.draw_hold_on));
			pd.show();
			Log.i("T66", "pd is showing");
			// An icon counts as on when its current drawable shares the constant state of the
			// press resource, so the image on screen decides whether this tap turns it on or off.
			// Every icon toggle below uses this test.
			if (yimalaile_iv
					.getDrawable()
					.getCurrent()
					.getConstantState() == getResources()
							.getDrawable(R.drawable.rl_yimalaile_press)
							.getConstantState()) {
				Log.i("0528", "姨妈来了熄灭");
				yimalaile_iv.setImageResource(R.drawable.rl_yimalaile_normal);
				try {
					// "1" turns an icon off and "0" turns it on, matching the 0-means-marked rule
					// in ReloadView. A failed update keeps the period and shows the icon on again.
					if (!helper_new.ChangeIconOffByDate(FocusDate, "YMLL", "1", this)) throw new SQLException("BODYLOG not updated");
					helper_new.DeleteMenstrualByDate(FocusDate);
				} catch (Exception e) {
					yimalaile_iv.setImageResource(R.drawable.rl_yimalaile_press);
				}
				
			} else {
				Log.i("0528", "姨妈来了点亮");
				yimalaile_iv.setImageResource(R.drawable.rl_yimalaile_press);
				
				try {
					// Marks the period start for FocusDate. A ParseException from this step or the
					// insert is only logged, and the icon stays pressed.
					helper_new
							.ChangeIconOnByDate(FocusDate, "YMLL", "0",this);

					// 设置预计日期
					helper_new.InsertMenstrual(FocusDate,
							helper_new.addDate(FocusDate, 10));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Log.i("date", FocusDate + "");

			}

			// After either branch, the history is resynced, syncDateIcon runs for FocusDate with
			// 90, and the last start date is fetched. All of this happens before refreshView, so
			// the rebuilt pages are created after these writes.
			helper_new.syncMenstrualHistoryData();

			try {
				helper_new.syncDateIcon(FocusDate, 90);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			helper_new.GetLastMenstrualStartDate();

			refreshView();

			
			Handler handler1 = new Handler();
			// Dismisses whatever dialog pd holds 1500 ms later, on the main thread. The rebuild
			// that refreshView posted runs before this.
			handler1.postDelayed(new Runnable() {

				@Override
				public void run() {
					pd.dismiss();
					Log.i("T66", "pd dismiss");
				}
			}, 1500);
			break;
		case R.id.ll_yimazoule:
			pd = new ProgressDialog(this);
			pd.setMessage(this.getResources().getString(R.string.draw_hold_on));
			pd.show();
			
			// Works like the period start. Turning it off writes 1 under YMZL and then deletes the
			// end date, restoring the pressed image if either step throws or the update reports
			// false. Turning it on writes 0 and adds the end date, ignoring any exception.
			if (yimazoule_iv
					.getDrawable()
					.getCurrent()
					.getConstantState() == getResources()
							.getDrawable(R.drawable.rl_yimazoule_press)
							.getConstantState()) {
				Log.i("0528", "姨妈走了熄灭");
				yimazoule_iv.setImageResource(R.drawable.rl_yimazoule_normal);
				try {
					if (!helper_new.ChangeIconOffByDate(FocusDate, "YMZL", "1", this)) throw new SQLException("BODYLOG not updated");
					helper_new.DeleteMenstrualEndDateByDate(FocusDate);
				} catch (Exception e) {
					yimazoule_iv.setImageResource(R.drawable.rl_yimazoule_press);
				}
			} else {
				Log.i("0528", "姨妈走了点亮");
				yimazoule_iv.setImageResource(R.drawable.rl_yimazoule_press);
				try {
					helper_new.ChangeIconOnByDate(FocusDate,
							"YMZL", "0",this);
					helper_new.InsertMenstrualEndDate(FocusDate);
				} catch (Exception e) {
				}
			}
			helper_new.syncMenstrualHistoryData();
		

			try {
				helper_new.syncDateIcon(FocusDate, 90);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			helper_new.GetLastMenstrualStartDate();
			refreshView();
			
			Handler handler2 = new Handler();
			handler2.postDelayed(new Runnable() {

				@Override
				public void run() {
					pd.dismiss();
					Log.i("T66", "pd dismiss");
				}
			}, 1500);

			
			break;
			
			
		case R.id.ll_aiai:
			// Sex mark, key AA: the panel icon and the icon with the same id inside the focused
			// cell flip together, then the record is written. Any exception from the write is
			// ignored, so the display stays flipped.
			if (aiai_iv
					.getDrawable()
					.getCurrent()
					.getConstantState() == getResources()
							.getDrawable(R.drawable.rl_aiai_press)
							.getConstantState()) {
				aiai_iv.setImageResource(R.drawable.rl_aiai_normal);
				((ImageView) focusedCellView.findViewById(R.id.aiai_iv)).setVisibility(View.GONE);
				try {
					helper_new
							.ChangeIconOffByDate(FocusDate, "AA", "1",this);
				} catch (Exception e) {
				}
				
				// Dropping back to exactly 4 marks puts the cell's own icon back on chuxue_iv and
				// shows fuyao_iv again, undoing the more-icon layout.
				iconPressedCount=iconPressedCount-1;
				if(iconPressedCount==4){
				ImageView img_more = (ImageView) focusedCellView.findViewById(R.id.chuxue_iv);
				img_more.setBackground(getResources().getDrawable(R.drawable.rl_chuxue_icon));
				((ImageView) focusedCellView.findViewById(R.id.fuyao_iv)).setVisibility(View.VISIBLE);
				}

			} else {
				aiai_iv.setImageResource(R.drawable.rl_aiai_press);
				((ImageView) focusedCellView.findViewById(R.id.aiai_iv)).setVisibility(View.VISIBLE);
				try {
					helper_new
							.ChangeIconOnByDate(FocusDate, "AA", "0",this);
				} catch (Exception e) {
				}
				iconPressedCount=iconPressedCount+1;
				// A fifth mark turns the background of the cell's chuxue_iv into the more icon and
				// hides fuyao_iv.
				if(iconPressedCount>4){
					ImageView img_more = (ImageView) focusedCellView.findViewById(R.id.chuxue_iv);
					img_more.setBackground(getResources().getDrawable(R.drawable.rl_more_icon));
					((ImageView) focusedCellView.findViewById(R.id.fuyao_iv)).setVisibility(View.GONE);
					}

			}
			break;
		// 体温
		case R.id.ll_centigrade:
			Log.i("test", "6");
			// Builds the temperature popup the first time. If one already exists it is dismissed
			// first; either way it is then shown at the bottom, 50 px up.
			getCentigradePopupWindowInstance();
			mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 50);

			break;
			// weight
			case R.id.ll_weight:
				Log.i("test", "6");
				getWeightPopupWindowInstance();
				// Weight popup, under the same reuse rule, shown at the bottom with no offset.
				mWeightPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

				break;
		case R.id.ll_fenmiwu:
			Log.i("test", "2");
			// Secretions mark, key FMW, with the same toggle and count rules as the sex mark.
			if (fenmiwu_iv
					.getDrawable()
					.getCurrent()
					.getConstantState() == getResources()
							.getDrawable(R.drawable.rl_fenmiwu_press)
							.getConstantState()) {
				Log.i("05282", "分泌物熄灭");
				fenmiwu_iv.setImageResource(R.drawable.rl_fenmiwu_normal);
				((ImageView) focusedCellView.findViewById(R.id.fenmiwu_iv)).setVisibility(View.GONE);
				try {
					helper_new.ChangeIconOffByDate(FocusDate,
							"FMW", "1",this);

				} catch (Exception e) {
				}
				iconPressedCount=iconPressedCount-1;
				if(iconPressedCount==4){
					ImageView img_more = (ImageView) focusedCellView.findViewById(R.id.chuxue_iv);
					img_more.setBackground(getResources().getDrawable(R.drawable.rl_chuxue_icon));
					((ImageView) focusedCellView.findViewById(R.id.fuyao_iv)).setVisibility(View.VISIBLE);
					}

			} else {
				Log.i("05282", "分泌物点亮");
				fenmiwu_iv.setImageResource(R.drawable.rl_fenmiwu_press);
				((ImageView) focusedCellView.findViewById(R.id.fenmiwu_iv)).setVisibility(View.VISIBLE);
				try {
					helper_new.ChangeIconOnByDate(FocusDate,
							"FMW", "0",this);
				} catch (Exception e) {
				}
				iconPressedCount=iconPressedCount+1;
				if(iconPressedCount>4){
					ImageView img_more = (ImageView) focusedCellView.findViewById(R.id.chuxue_iv);
					img_more.setBackground(getResources().getDrawable(R.drawable.rl_more_icon));
					((ImageView) focusedCellView.findViewById(R.id.fuyao_iv)).setVisibility(View.GONE);
					}
			}
			break;
		case R.id.ll_painuan:
			Log.i("test", "3");
			// Pain mark, key TT, with the same toggle and count rules.
			if (painuan_iv
					.getDrawable()
					.getCurrent()
					.getConstantState() == getResources()
							.getDrawable(R.drawable.rl_painuan_press)
							.getConstantState()) {
				Log.i("05282", "排卵熄灭");
				painuan_iv.setImageResource(R.drawable.rl_painuan_normal);
				((ImageView) focusedCellView.findViewById(R.id.painuan_iv)).setVisibility(View.GONE);
				try {
					helper_new.ChangeIconOffByDate(FocusDate, "TT",
							"1", this);
				} catch (Exception e) {
				}
				iconPressedCount=iconPressedCount-1;
				if(iconPressedCount==4){
					ImageView img_more = (ImageView) focusedCellView.findViewById(R.id.chuxue_iv);
					img_more.setBackground(getResources().getDrawable(R.drawable.rl_chuxue_icon));
					((ImageView) focusedCellView.findViewById(R.id.fuyao_iv)).setVisibility(View.VISIBLE);
					}

			} else {
				painuan_iv.setImageResource(R.drawable.rl_painuan_press);
				((ImageView) focusedCellView.findViewById(R.id.painuan_iv)).setVisibility(View.VISIBLE);
				Log.i("05282", "排卵点亮");
				try {
					helper_new.ChangeIconOnByDate(FocusDate, "TT",
							"0", this);
				} catch (Exception e) {
				}
				iconPressedCount=iconPressedCount+1;
				
				if(iconPressedCount>4){
					ImageView img_more = (ImageView) focusedCellView.findViewById(R.id.chuxue_iv);
					img_more.setBackground(getResources().getDrawable(R.drawable.rl_more_icon));
					((ImageView) focusedCellView.findViewById(R.id.fuyao_iv)).setVisibility(View.GONE);
					}
			}

			break;
		case R.id.ll_chuxue:
			Log.i("test", "4");
			if (chuxue_iv
					.getDrawable()
					.getCurrent()
					.getConstantState() == getResources()
							.getDrawable(R.drawable.rl_chuxue_press)
							.getConstantState()) {
				chuxue_iv.setImageResource(R.drawable.rl_chuxue_normal);
				// The cell's chuxue_iv also holds the more icon, so hiding the blood mark hides
				// that slot. The restore at 4 keeps it hidden because blood itself is now off.
				ImageView img = (ImageView) focusedCellView
						.findViewById(R.id.chuxue_iv);
				img.setVisibility(View.GONE);
				try {
					helper_new.ChangeIconOffByDate(FocusDate, "CX",
							"1", this);
				} catch (Exception e) {
				}
				iconPressedCount=iconPressedCount-1;
				
				if(iconPressedCount==4){
					img.setBackground(getResources().getDrawable(R.drawable.rl_chuxue_icon));
					img.setVisibility(View.GONE);
					((ImageView) focusedCellView.findViewById(R.id.fuyao_iv)).setVisibility(View.VISIBLE);
					}

			} else {
				chuxue_iv.setImageResource(R.drawable.rl_chuxue_press);
				// Turning blood on shows the slot; above 4 it carries the more icon and fuyao_iv
				// hides.
				ImageView img = (ImageView) focusedCellView
						.findViewById(R.id.chuxue_iv);
				img.setVisibility(View.VISIBLE);
				try {
					helper_new.ChangeIconOnByDate(FocusDate, "CX",
							"0", this);
				} catch (Exception e) {
				}
				iconPressedCount=iconPressedCount+1;
				if(iconPressedCount>4){
					img.setBackground(getResources().getDrawable(R.drawable.rl_more_icon));
					img.setVisibility(View.VISIBLE);
					((ImageView) focusedCellView.findViewById(R.id.fuyao_iv)).setVisibility(View.GONE);
					}
			}

			break;
		case R.id.ll_fuyao:
			if (fuyao_iv
					.getDrawable()
					.getCurrent()
					.getConstantState() == getResources()
							.getDrawable(R.drawable.rl_fuyao_press)
							.getConstantState()) {
				fuyao_iv.setImageResource(R.drawable.rl_fuyao_normal);
				// The drug mark, key FY, is the cell's fuyao_iv, which the more-icon layout hides.
				// So above 4 it stays hidden even when on, and at 4 it stays hidden because it was
				// just turned off.
				ImageView img = (ImageView) focusedCellView.findViewById(R.id.fuyao_iv);
				img.setVisibility(View.GONE);
				try {
					helper_new.ChangeIconOffByDate(FocusDate, "FY",
							"1", this);
				} catch (Exception e) {
				}
				iconPressedCount=iconPressedCount-1;
				if(iconPressedCount==4){
					ImageView img_more = (ImageView) focusedCellView.findViewById(R.id.chuxue_iv);
					img_more.setBackground(getResources().getDrawable(R.drawable.rl_chuxue_icon));
					img.setVisibility(View.GONE);
					}

			} else {
				fuyao_iv.setImageResource(R.drawable.rl_fuyao_press);
				ImageView img = (ImageView) focusedCellView.findViewById(R.id.fuyao_iv);
				img.setVisibility(View.VISIBLE);
				try {
					helper_new.ChangeIconOnByDate(FocusDate, "FY",
							"0", this);
				} catch (Exception e) {
				}
				
				iconPressedCount=iconPressedCount+1;
				if(iconPressedCount>4){
					ImageView img_more = (ImageView) focusedCellView.findViewById(R.id.chuxue_iv);
					img_more.setBackground(getResources().getDrawable(R.drawable.rl_more_icon));
					img.setVisibility(View.GONE);
					}
			}

			break;
		case R.id.ll_add_iv:
			// SignPopupWindow gets myHandler and reports the note back through NOTE_SAVED or
			// NOTE_CLEARED.
			SignPopupWindow popupWindow = new SignPopupWindow(this,add_tv,myHandler,FocusDate);
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

			break;
		default:
			break;
		}

	}
	private void getAddPopupWindowInstance() {
		if (mAddPopupWindow != null) {
			mAddPopupWindow.dismiss();
		} else {
			initAddPopuptWindow();
		}
	}
	@SuppressLint({ "ClickableViewAccessibility", "ClickableViewAccessibility" })
	private void initAddPopuptWindow() {
		et_add = (EditText) popupAddWindow.findViewById(R.id.et_add);
		
		add_cancel = (TextView) popupAddWindow.findViewById(R.id.add_cancel);
		Log.i("esa", "bitmap");

		add_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAddPopupWindow != null && mAddPopupWindow.isShowing()) {
					mAddPopupWindow.dismiss();
					mAddPopupWindow = null;
					LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
				}
			}
		});

		add_sure = (TextView) popupAddWindow.findViewById(R.id.add_sure);
		
		mAddPopupWindowWidth = mAddPopupWindow.getWidth();
		mAddPopupWindowHeight = mAddPopupWindow.getHeight();

		/* 为弹窗的View添加触屏事件 */
		popupAddWindow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePopupWindow();
				return false;
			}

			/* 关闭弹出层 */
			private void closePopupWindow() {
				if (mAddPopupWindow != null && mAddPopupWindow.isShowing()) {
					mAddPopupWindow.dismiss();
					mAddPopupWindow = null;
					WindowManager.LayoutParams params = getWindow()
							.getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
				}
			}

		});

	}

	/**
	 * Calendar cell whose small icons onClick toggles. It is set on focus and by the go-today
	 * button, and refreshView replaces it with the matching cell of the rebuilt page.
	 */
	View focusedCellView;
	private TextView weight_cancel;
	private TextView weight_sure;
	View redView;
	
	// 重建日历页面，留在正在看的月份，并把焦点交给新页面里所选日期的格子
	private void refreshView() {

		// The rebuild is posted to the main thread, so it runs after the current click handling
		// returns.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {

				int month = mPager.getCurrentItem(); // setAdapter会把当前页归零
				mPagerAdapter = new CalendarPagerAdapter(
						getSupportFragmentManager());
				// A new adapter replaces every page, so the fragments are created again from
				// current data; the saved index is restored without animation.
				mPager.setAdapter(mPagerAdapter);
				mPager.setCurrentItem(month, false);
				mPagerAdapter.notifyDataSetChanged();

					Log.i("Test", "Count" + mPager.getChildCount());
					// 旧的格子随旧适配器丢弃了，按日期找新页面里的格子
					ViewGroup table = (ViewGroup) ((Fragment) mPagerAdapter.instantiateItem(mPager, month)).getView().findViewById(R.id.tableViewCalendar);
					// Walks the grid as rows of 7: i / 7 is the row and i % 7 the column, so i = 9
					// is row 1, column 2. Each cell's day is read through its LunarCalendar tag.
					for (int i = 0; i < table.getChildCount() * 7; i++) {
						View cell = ((ViewGroup) table.getChildAt(i / 7)).getChildAt(i % 7);
						// The cell whose day key matches FocusDate's becomes focusedCellView; if
						// no cell matches, the previous view is kept.
						if (sdf.format(new Date(((LunarCalendar) cell.getTag()).getTimeInMillis())).equals(sdf.format(FocusDate))) focusedCellView = cell;
					}
					focusedCellView.requestFocus();
					Log.i("0602", "view1:" + focusedCellView);

		}
		});

	}
	/**
	 * Dismisses an existing weight popup or builds a new one; the caller shows it in both cases.
	 */
	private void getWeightPopupWindowInstance() {
		if (mWeightPopupWindow != null) {
			mWeightPopupWindow.dismiss();
		} else {
			initWeightPopuptWindow();
		}
	}
	/**
	 * 修改体重-初始化
	 */
	@SuppressLint({ "ClickableViewAccessibility", "ClickableViewAccessibility" })
	private void initWeightPopuptWindow() {
		// Builds the weight popup: a translucent black background, three ruler images at half
		// size, cancel and confirm actions, and a ruler whose scroll offset drives the weight
		// shown.
		popupWeightWindow = LayoutInflater.from(this).inflate(
				R.layout.activity_ruller_weight, null);
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();// 获取分辨率宽度
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();// 获取分辨率高度
		// Full width and the full screen height.
		mWeightPopupWindow = new PopupWindow(popupWeightWindow,
				LayoutParams.FILL_PARENT, mScreenHeight);
		// 半透明黑色背景，高8位是透明度
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		mWeightPopupWindow.setBackgroundDrawable(dw);
		/* 设置点击外部使得弹出层消失 */
		mWeightPopupWindow.setFocusable(false);
		// The last setting wins, so the popup is focusable while shown.
		mWeightPopupWindow.setFocusable(true);

		tvWeightScale = (TextView) popupWeightWindow
				.findViewById(R.id.bg_weightremal1);
		txtWeightTitle = (TextView) popupWeightWindow
				.findViewById(R.id.txtWeightTitle);

		// Loads three ruler strip images at half size, reusing baseBitmap for each decode.
		weight_1 = (ImageView) popupWeightWindow.findViewById(R.id.weight_1);
		baseBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.rl_height_20_60);
		BitmapUtil.bitmapScale(baseBitmap, (float) 0.5, (float) 0.5, weight_1);

		weight_3 = (ImageView) popupWeightWindow.findViewById(R.id.weight_3);
		baseBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.rl_height_60_100);
		BitmapUtil.bitmapScale(baseBitmap, (float) 0.5, (float) 0.5, weight_3);

		weight_4 = (ImageView) popupWeightWindow.findViewById(R.id.weight_4);
		baseBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.rl_height_100_140);
		BitmapUtil.bitmapScale(baseBitmap, (float) 0.5, (float) 0.5, weight_4);

		weight_cancel = (TextView) popupWeightWindow
				.findViewById(R.id.weight_cancel);
		RelativeLayout weight_imgPreviousMonth = (RelativeLayout) popupWeightWindow
				.findViewById(R.id.weight_imgPreviousMonth);
		// The popup's back area opens VerticalScrollLayoutActivity and finishes this activity.
		weight_imgPreviousMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FragmentPage2.this,
						VerticalScrollLayoutActivity.class);
				startActivity(intent);
				FragmentPage2.this.finish();
			}
		});
		Log.i("esa", "bitmap");

		// Cancel closes without saving, nulls the field so the next open builds a fresh popup, and
		// sets the window alpha back to 1.
		weight_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWeightPopupWindow != null
						&& mWeightPopupWindow.isShowing()) {
					mWeightPopupWindow.dismiss();
					mWeightPopupWindow = null;
					LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
				}
			}
		});
		weight_sure = (TextView) popupWeightWindow
				.findViewById(R.id.weight_sure);
		weight_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWeightPopupWindow != null
						&& mWeightPopupWindow.isShowing()) {
					// Confirm stores the shown value without kg for FocusDate; if the scale still
					// shows the placeholder, it stores 50.0.
					if(!tvWeightScale.getText().toString().equals("__._kg")){
						weight_tv.setText(tvWeightScale.getText());
						helper_new.setWeightByDate(FocusDate,tvWeightScale.getText().toString().replace("kg", ""));
					}else{
						weight_tv.setText("50.0kg");
						helper_new.setWeightByDate(FocusDate,"50.0");
						}
					 mWeightPopupWindow.dismiss();
					 // Nulling the field makes the next open build a fresh popup, seeded from the
					 // updated panel text.
					 mWeightPopupWindow = null;
					 WindowManager.LayoutParams params = getWindow()
					 .getAttributes();
					 params.alpha = 1f;
					 getWindow().setAttributes(params);
					
				}
			}
		});
		// The scale text starts from the panel's weight, unless the panel text is exactly kg, in
		// which case it shows 50.0kg.
		if(!weight_tv.getText().toString().equals("kg")){
			tvWeightScale.setText(weight_tv.getText().toString());
		}else{
			tvWeightScale.setText("50.0kg");
		}
		// The popup heading is the month title onPageSelected wrote last.
		txtWeightTitle.setText(Stringdate);

		hsv_weightscaleplate = (ScrollListenerHorizontalScrollView) popupWeightWindow
				.findViewById(R.id.hsv_weightscaleplate);

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// nDensity converts pixels to dp: 1 divided by the display density, so 0.5 at density 2.
		nDensity =  1f / mDisplayMetrics.density;

		// Replaces the shared mHandler; the weight ruler below sends it messages with code 11.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 11:
					//检查每次获取getScrollX（）值的大小
					DecimalFormat fnum = new DecimalFormat("##0.0");
					Log.i("esan",hsv_weightscaleplate.getScrollX()+"");
					tvWeightScale.setVisibility(View.VISIBLE);
					//每次移动getScrollX()的值就会重新计算当前点的体重值
					float weight=2 * 10 * hsv_weightscaleplate.getScrollX() * nDensity / 160 + 20.000002f;
					tvWeightScale.setText(fnum.format(weight) + "kg");
					//保存滚动位置，下次打开时恢复
					initWeightScrollX = 2 * 10 * hsv_weightscaleplate.getScrollX() * nDensity / 160 +1;
					editor.putFloat("initWeightScrollX", initWeightScrollX);
					editor.commit();
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Gives the ruler mHandler together with code 11, the code that the handler above matches.
		hsv_weightscaleplate.setHandler(getBaseContext(), mHandler, 11);
		hsv_weightscaleplate
				.setOnScrollStateChangedListener(new ScrollViewListener() {
					@Override
					public void onScrollChanged(int StateChanged) {
					}
				});

		// Scrolls the ruler to the saved weight position.
		scaleWeightRuler(initWeightScrollX, tvWeightScale, hsv_weightscaleplate);

		mWeightPopupWindowWidth = mWeightPopupWindow.getWidth();
		mWeightPopupWindowHeight = mWeightPopupWindow.getHeight();

		/* 为弹窗的View添加触屏事件 */
		popupWeightWindow.setOnTouchListener(new View.OnTouchListener() {
			// Any touch on the popup's root view closes it; returning false leaves the touch
			// unconsumed.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePopupWindow();
				return false;
			}

			/* 关闭弹出层 */
			private void closePopupWindow() {
				if (mWeightPopupWindow != null
						&& mWeightPopupWindow.isShowing()) {
					mWeightPopupWindow.dismiss();
					mWeightPopupWindow = null;
					WindowManager.LayoutParams params = getWindow()
							.getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
				}
			}

		});

	}

	/****************************************
	 * 移动直尺到初始数值
	 ******************************************/
	private void scaleWeightRuler(float bgvalue, TextView nTvScale,
			HorizontalScrollView nHsv_scaleplate) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		final float nDensity =  1f / mDisplayMetrics.density;
		Log.i("esan", nDensity+"");
		Log.i("esan", bgvalue+"");
		// Inverse of the weight formula: a saved position p becomes (p - 1) * 160 / (20 *
		// nDensity) pixels. For 31 at density 2 that is 30*160/10 = 480 px, which the handler
		// reads as 50.0kg; the int cast drops any fraction of a pixel.
		final int iScale = (int) ((bgvalue- 1.0f) * 160 / (2 * 10 * nDensity));// 设置初始左边距 
		Handler hd = new Handler();
		final HorizontalScrollView hsv_scaleplate=nHsv_scaleplate;
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				 Log.i("esan", iScale+"");
				hsv_scaleplate.smoothScrollTo(iScale, 0);
			}
		}, 5); // 延迟5毫秒滚动，解决不能直接进来就滚动特定位置的问题
	}

	/**
	 * 修改体温-初始化
	 */
	@SuppressLint({ "ClickableViewAccessibility", "ClickableViewAccessibility" })
	private void initPopuptWindow() {
		// Builds the temperature popup the same way as the weight popup, with message code 10 and
		// the temperature formula.
		popupWindow = LayoutInflater.from(this).inflate(
				R.layout.activity_ruller_centi, null);
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();// 获取分辨率宽度
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();// 获取分辨率高度
		mPopupWindow = new PopupWindow(popupWindow, LayoutParams.FILL_PARENT,
				mScreenHeight);
		// 半透明黑色背景，高8位是透明度
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		mPopupWindow.setBackgroundDrawable(dw);
		/* 设置点击外部使得弹出层消失 */
		mPopupWindow.setFocusable(false);
		mPopupWindow.setFocusable(true);

		tvScale = (TextView) popupWindow.findViewById(R.id.bg_remal1);
		txtTitle = (TextView) popupWindow.findViewById(R.id.txtTitle);

		centi_cancel = (TextView) popupWindow
				.findViewById(R.id.centi_cancel);
		
		RelativeLayout centi_imgPreviousMonth = (RelativeLayout) popupWindow
				.findViewById(R.id.centi_imgPreviousMonth);
		centi_imgPreviousMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FragmentPage2.this,
						VerticalScrollLayoutActivity.class);
				startActivity(intent);
				FragmentPage2.this.finish();
			}
		});
		Log.i("esa", "bitmap");

		centi_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
					LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
				}
			}
		});

		centi_sure = (TextView) popupWindow.findViewById(R.id.centi_sure);
		centi_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					// Confirm stores the shown value without ℃ for FocusDate, or 37.0 if the
					// placeholder still shows.
					if(!tvScale.getText().toString().equals("__._℃")){
						centigrade_tv.setText(tvScale.getText());
						helper_new.setTemperatureByDate(FocusDate,tvScale.getText().toString().replace("℃", ""));
					}else{
						centigrade_tv.setText("37.0℃");
						helper_new.setTemperatureByDate(FocusDate,"37.0");					}
					 mPopupWindow.dismiss();
					 mPopupWindow = null;
					 WindowManager.LayoutParams params = getWindow()
					 		.getAttributes();
					 params.alpha = 1f;
					 getWindow().setAttributes(params);
					
				}
			}
		});

		// The scale text starts from the panel's temperature text, unless that text is exactly ℃,
		// in which case it shows 37.0℃.
		if(!centigrade_tv.getText().toString().equals("℃")){
			tvScale.setText(centigrade_tv.getText().toString());
		}else{
			tvScale.setText("37.0℃");
		}
		// The heading is the month title onPageSelected wrote last.
		txtTitle.setText(Stringdate);

		hsv_scaleplate = (ScrollListenerHorizontalScrollView) popupWindow
				.findViewById(R.id.hsv_scaleplate);

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		nDensity = 1f / mDisplayMetrics.density;

		// Replaces the shared mHandler; the temperature ruler sends it messages with code 10.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10:
					//检查每次获取getScrollX（）值的大小
					DecimalFormat fnum = new DecimalFormat("##0.0");
					Log.i("esan",hsv_scaleplate.getScrollX()+"");
					tvScale.setVisibility(View.VISIBLE);
					//每次移动getScrollX()的值就会重新计算当前点的体温值
					float temperature=33.9f + hsv_scaleplate.getScrollX()* nDensity/ 160;
					tvScale.setText(fnum.format(temperature) + "℃");
					//保存滚动位置，下次打开时恢复
					initScrollX = hsv_scaleplate.getScrollX() * nDensity / 160 + 1;
					editor.putFloat("initScrollX", initScrollX);
					editor.commit();
					break;
				}
				super.handleMessage(msg);
			}
		};

		hsv_scaleplate.setHandler(getBaseContext(), mHandler, 10);
		hsv_scaleplate
				.setOnScrollStateChangedListener(new ScrollViewListener() {
					@Override
					public void onScrollChanged(int StateChanged) {
					}
				});

		// Scrolls the ruler to the saved temperature position.
		scaleRuler(initScrollX, tvScale, hsv_scaleplate);

		mPopupWindowWidth = mPopupWindow.getWidth();
		mPopupWindowHeight = mPopupWindow.getHeight();

		/* 为弹窗的View添加触屏事件 */
		popupWindow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePopupWindow();
				return false;
			}

			/* 关闭弹出层 */
			private void closePopupWindow() {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
					WindowManager.LayoutParams params = getWindow()
							.getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
				}
			}

		});

	}

	/**
	 * Dismisses an existing temperature popup or builds a new one; onClick shows it in both cases.
	 */
	private void getCentigradePopupWindowInstance() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	/****************************************
	 * 移动直尺到初始数值
	 ******************************************/
	private void scaleRuler(float bgvalue, TextView nTvScale,
			HorizontalScrollView nHsv_scaleplate) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// Also rewrites the shared nDensity field that the temperature handler reads.
		nDensity = 1f / mDisplayMetrics.density;
		Log.i("esan", nDensity+"");
		Log.i("esan", bgvalue+"");
		// Inverse of the temperature formula: a saved position p becomes (p - 1) * 160 / nDensity
		// pixels. For 4.125 at density 2 that is 3.125*160/0.5 = 1000 px, which reads back as
		// 37.0℃; the int cast drops any fraction of a pixel.
		final int iScale = (int) ((bgvalue - 1.0f) * 160 / nDensity);// 设置初始左边距
		Handler hd = new Handler();
		final HorizontalScrollView hsv_scaleplate=nHsv_scaleplate;
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("esan", iScale+"");
				hsv_scaleplate.smoothScrollTo(iScale, 0);
			}
		}, 5); // 延迟5毫秒滚动，解决不能直接进来就滚动特定位置的问题
	}

}
