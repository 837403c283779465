package com.syvolin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.syvolin.bean.ParsingXls;
import com.syvolin.bean.SleepLog;
import com.syvolin.bean.TemperatureBean;
import com.syvolin.ble.BLEManager;
import com.syvolin.ble.UUIDConfig;
import com.syvolin.dao.iYyeeGetEndDateHelper;
import com.syvolin.dao.iYyeeMenstrualHelper_New;
import com.syvolin.dao.iYyeeSleepTempLogHelper;
import com.syvolin.dao.iYyeeTemperatureHelper;
import com.syvolin.util.CustomProgress;
import com.syvolin.util.ScrollLayoutChangeListener;
import com.syvolin.util.SyncProgressbar;
import com.syvolin.util.VerticalScrollLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One onClick switch handles the page images, the menu rows and the sync button. doChange, the
 * scroll-change callback, is empty.
 */
public class VerticalScrollLayoutActivity extends Activity implements
		ScrollLayoutChangeListener, View.OnClickListener {

	/************************************************************************/
	/* File Name: VerticalScrollLayoutActivity.java
	/* Description:手机的主页面
	/************************************************************************/
	public static boolean isBleConnect = false;
	private long NowSync;
	/**
	 * Milliseconds between now and the stored DataStartTime, as an absolute value. It is computed
	 * in onClick just before a repeat sync.
	 */
	private long MaxSync;
	/**
	 * Whole minutes in MaxSync plus one, so the value is at least 1. It is passed to
	 * SyncProgressbar.show.
	 */
	private int SyncMinutes;
	private int NowSyncMinutes;
	/**
	 * Minutes from yesterday at 20:00:00 to now, plus one. It is the second count given to
	 * SyncProgressbar.show.
	 */
	private int CountTemperatureMinutes;
	private VerticalScrollLayout mScrollLayout;

	private LinearLayout drawer_layout;
	View view1;
	View view2;
	ImageView page1;
	ImageView page2;
	ImageView page3;
	ImageView page4;
	private TextView sleep_quality_show;
	private RelativeLayout fl_sync;
	ImageView downImg;
	ImageView upImg;
	ImageView settingImg;
	ImageView accountImg;
	private ImageView accountImg_2;
	TextView accountTV;
	RelativeLayout loginRL, settingsRl, onLineRL, aboutAppRl, aboutRl;
	RelativeLayout myDeviceRl;
	private Intent serviceIntent;
	String temperatureString,bleTemperature;
	private TextView historyTv;
	ImageView historyImg;
	/**
	 * Hex text of the whole temperature stream with the leading "null" removed. The end-detection
	 * tick writes it and bleHandler message 10 splits it.
	 */
	String temperatureData;

	public static final boolean LOGIN_SUCCESS = true;
	public static final boolean LOGIN_FAILURE = false;
	/**
	 * Static, and written from the autoLogin background thread. onClick reads it to choose between
	 * LoginActivity and AccountInfoActivity.
	 */
	public static boolean isLogin = false;
	/**
	 * Becomes true with the first notify packet whose text contains "BF". After that, every notify
	 * packet goes to handleTemperatureData until the next first write acknowledgement resets it.
	 * The 6-second fallbacks read it to decide whether to finish the sync without temperature.
	 */
	private boolean isTemprature = false;

	SharedPreferences sp;
	SharedPreferences.Editor editor;

	/**
	 * Time of the last back press that only showed the toast. A second press within 2000 ms of it
	 * exits.
	 */
	private long exitTime = 0;

	SlidingMenu menu;
	Handler handler;

	iYyeeGetEndDateHelper endDateHelper;
	/**
	 * Raw twenty-byte rows are ignored until an ACC packet has set this, so stray packets before
	 * the start marker store nothing.
	 */
	boolean isDataCorrect = false;
	String day1 = "1";
	/**
	 * Keeps onResume from registering mGattUpdateReceiver again on every resume.
	 */
	private boolean mIsReceiving = false;
	private CustomProgress dailog;
	private SyncProgressbar syncdailog;
	boolean needLogin = false;
	TextView todayTv, hiTV, hiAccountTV, line3_tv1, line3_tv2, line3_tv3,
			dayToYuejing, line3_tv5;
	TextView todayStatusTv, line4_tv1, pregnantTV,basic_temperature_show;
	/**
	 * Days since the last menstrual start date, counting that day as day 1. getDayStatus sets it,
	 * and initViews, the countdown text and the web page URL read it.
	 */
	int gapDay;
	/**
	 * Guards onScanReady so mReceiver is registered and message 3 is sent once per activity
	 * instance.
	 */
	private boolean mInitialised = false;
	private IntentFilter mFilter = null;
	WebView web;

	/**
	 * Daemon timer used by getAcc. It is cancelled and replaced on every completed row, so its
	 * 2-second task runs only after rows stop arriving.
	 */
	Timer timer = new Timer(true);

	/**
	 * Minute cursor used to timestamp stored samples. InitDateTime seeds it from a device time and
	 * GetDateTimeByAddMinutes moves it.
	 */
	Date RowDate = new Date();

	/**
	 * Tempx, Tempy and Tempz hold the previous accelerometer sample as text. Empty means there is
	 * no previous sample yet, so the first distance is "0".
	 */
	String Tempx = "";
	String Tempy = "";
	String Tempz = "";
	private ProgressDialog pd;
	/**
	 * Flipped on every write acknowledgement, so acknowledgements alternate between the
	 * config-time UUID check and the power-value UUID check.
	 */
	boolean isFirstPregnantNotify = true;
	iYyeeMenstrualHelper_New helper_new = new iYyeeMenstrualHelper_New(this);
	String dayStatus = "0";
	private String need_date;

	boolean syncTemperatureDataFlag = false;

	boolean isTemperatureData = false;

	/**
	 * Both are null while no end-of-temperature detection is running. showTemperature creates them
	 * on the first temperature packet and the settle tick sets them back to null.
	 */
	TimerTask getTemperatureTT = null;
	Timer getTemperatureTimer = null;

	/**
	 * Stream lengths seen on the previous and current detection ticks. Equal values mean no packet
	 * arrived between two ticks.
	 */
	int firstTemperatureLength = 0;
	int secondTemeratureLength = 0;

	/**
	 * Reading digits of each temperature block, in block order. Entry i belongs to split piece i +
	 * 1.
	 */
	ArrayList<String> temperatureList = new ArrayList<String>();

	/**
	 * Base temperature for the finished sync. 0 means none was found. successHandler rounds it to
	 * two decimals and shows it.
	 */
	Double todayBasicTemperature = 0.0;

	/**
	 * Beans from every block of one sync. They are inserted together when the last block is
	 * handled and cleared when a new sync starts.
	 */
	ArrayList<TemperatureBean> temperatureBeans = new ArrayList<TemperatureBean>();

	// 本地数据库操作类
	public iYyeeSleepTempLogHelper thelper;

	// 温度数据库
	iYyeeTemperatureHelper temperatureHelper;

	protected Animation operatingAnim;

	/**
	 * daySdf parses a full timestamp but keeps only its date, which gives midnight. secondSdf
	 * keeps the whole timestamp.
	 */
	SimpleDateFormat daySdf = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat secondSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vertical);

		sp = getSharedPreferences("syvolin", Context.MODE_PRIVATE);
		endDateHelper = new iYyeeGetEndDateHelper(this);
		temperatureHelper = new iYyeeTemperatureHelper(this);

		try {
			// Passes the moment exactly 48 hours before now to DeleteByDate. A ParseException is
			// only printed.
			temperatureHelper.DeleteByDate(addDate(new Date(), -2));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		thelper = new iYyeeSleepTempLogHelper(this.getBaseContext());
		editor = sp.edit();
		editor.putBoolean("isFirst", false);
		editor.commit();

		mScrollLayout = (VerticalScrollLayout) findViewById(R.id.ScrollLayoutView);
		mScrollLayout.addChangeListener(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		view1 = inflater.inflate(R.layout.activity_vertical_1, null);
		view2 = inflater.inflate(R.layout.activity_vertical_2, null);
		// pregnantTV has to be looked up before getDayStatus, which writes into it.
		pregnantTV = (TextView) view2.findViewById(R.id.line4_tv2);
		// This runs before initViews because initViews shows dayStatus and gapDay. If it throws,
		// gapDay stays 0 and dayStatus stays "0".
		try {
			getDayStatus();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		initViews();

		needLogin = false;
		handler = new Handler();
		menu = new SlidingMenu(this);
		menu.setMode(1);
		menu.setTouchModeAbove(0);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		// Example: a screen 1080 px wide with density 3 gives 810, then (int)(810 / 3.0 + 0.5) =
		// 270 as the behind offset.
		int width = wm.getDefaultDisplay().getWidth();
		width = width * 3 / 4;
		float scale = getResources().getDisplayMetrics().density;

		menu.setBehindOffset((int) ((width) / scale + 0.5f));
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, 1);
		menu.setMenu(R.layout.drawer_layout);
		// accountTV lives in the menu layout, so it can only be found after setMenu.
		accountTV = (TextView) menu.getMenu().findViewById(R.id.account_tv);
		initMenu();
		// autoLogin returns at once. The login itself runs on a background thread.
		autoLogin();
	}

	/**
	 * Runs on the Task background thread or through myHandler. If isBleConnect is false it sets
	 * the context, starts the service, installs mBleObserver, registers the adapter receiver and
	 * starts a scan. Any exception from these steps is caught and ignored.
	 */
	private void autoConnectBle() {
		if (isBleConnect) {
			Log.i("1", "3");
		} else {
			Log.i("1", "4");
			try {
				BLEManager.sharedBleManage().setContext(VerticalScrollLayoutActivity.this);
				BLEManager.sharedBleManage().startBleService();
				Log.i("0507","Vertical_mBleObserver:"+mBleObserver);
				BLEManager.sharedBleManage().setBLEManagerObserver(mBleObserver);
				onScanReady(VerticalScrollLayoutActivity.this);
				
				BLEManager.sharedBleManage().startScan();
			} catch (Exception e) {

			}

		}
	}

	private void onScanReady(VerticalScrollLayoutActivity verticalScrollLayoutActivity) {
		Log.i("1", "5");
		// Adapter state changes and GATT connect and disconnect actions go to mReceiver, which
		// forwards each one to bleHandler.
		mFilter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		mFilter.addAction("ti.android.ble.common.ACTION_GATT_CONNECTED");
		mFilter.addAction("ti.android.ble.common.ACTION_GATT_DISCONNECTED");

		// mReceiver is registered once. Message 3 makes bleHandler call startBleService, after
		// autoConnectBle has already called it directly.
		if (!mInitialised) {
			registerReceiver(mReceiver, mFilter);
			bleHandler.obtainMessage(3)
					.sendToTarget();
			mInitialised = true;
		}
	}

	/**
	 * Adds both pages with page 0 in view and wires the click targets. It shows the stored base
	 * temperature or "--", uses 15 sp text on screens 580 px wide or less, and sets the bind and
	 * sync label that the sync button later reads.
	 */
	private void initViews() {

		mScrollLayout.addView(view1);
		mScrollLayout.addView(view2);
		mScrollLayout.setToScreen(0);

		page1 = (ImageView) view1.findViewById(R.id.jiankang_img);
		page1.setClickable(true);
		page2 = (ImageView) view1.findViewById(R.id.shuimian_img);
		page2.setClickable(true);
		page3 = (ImageView) view1.findViewById(R.id.xianti_img);
		page3.setClickable(true);
		page4 = (ImageView) view1.findViewById(R.id.shebei_img);
		page4.setClickable(true);
		sleep_quality_show = (TextView) view1
				.findViewById(R.id.sleep_quality_show);
		page1.setOnClickListener(this);
		page2.setOnClickListener(this);
		page3.setOnClickListener(this);
		page4.setOnClickListener(this);

		historyTv = (TextView) view1.findViewById(R.id.see_history_tv);
		historyImg = (ImageView) view1.findViewById(R.id.see_history_iv);
		fl_sync = (RelativeLayout) view1.findViewById(R.id.fl_sync);
		fl_sync.setClickable(true);
		fl_sync.setOnClickListener(this);
		
		basic_temperature_show = (TextView) view1.findViewById(R.id.basic_temperature_show);
		
		// successHandler stores the value with its unit, for example "36.46℃". An empty value
		// shows "--".
		if(!sp.getString("temperature", "").equals("")){
			basic_temperature_show.setText(sp.getString("temperature", ""));
		}else{
			basic_temperature_show.setText("--");
		}
		

		downImg = (ImageView) view1.findViewById(R.id.down_arrow_img);
		downImg.setClickable(true);
		upImg = (ImageView) view2.findViewById(R.id.up_arrow);

		settingImg = (ImageView) view1.findViewById(R.id.setting_img);
		settingImg.setClickable(true);
		settingImg.setOnClickListener(this);
		accountImg = (ImageView) view1.findViewById(R.id.account_img);
		accountImg.setClickable(true);
		accountImg.setOnClickListener(this);

		downImg.setOnClickListener(this);
		upImg.setOnClickListener(this);

		WindowManager wm = (WindowManager) this.getBaseContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		Log.i("width", "width=" + width);

		todayTv = (TextView) view2.findViewById(R.id.line2_tv1);
		todayStatusTv = (TextView) view2.findViewById(R.id.line2_tv2);
		todayStatusTv.setText(dayStatus);

		hiTV = (TextView) view2.findViewById(R.id.line1_tv1);
		hiAccountTV = (TextView) view2.findViewById(R.id.line1_tv2);

		line3_tv1 = (TextView) view2.findViewById(R.id.line3_tv1);
		line3_tv2 = (TextView) view2.findViewById(R.id.line3_tv2);
		line3_tv3 = (TextView) view2.findViewById(R.id.line3_tv3);
		dayToYuejing = (TextView) view2.findViewById(R.id.line3_tv4);
		line4_tv1 = (TextView) view2.findViewById(R.id.line4_tv1);
		line3_tv5 = (TextView) view2.findViewById(R.id.line3_tv5);
		// Example: a 540 px wide display gets the 15 sp text, while a 720 px wide one keeps the
		// layout sizes.
		if (width <= 580) {
			hiTV.setTextSize(15);
			todayStatusTv.setTextSize(15);
			hiAccountTV.setTextSize(15);
			todayTv.setTextSize(15);
			line3_tv1.setTextSize(15);
			line3_tv2.setTextSize(15);
			line3_tv3.setTextSize(15);
			dayToYuejing.setTextSize(15);
			line4_tv1.setTextSize(15);
			pregnantTV.setTextSize(15);
			line3_tv5.setTextSize(15);
		}
		Log.i("0612", "bigPeriod:" + SyvoLin.bigPeriod + "===gapDay:" + gapDay);
		// Shows SyvoLin.bigPeriod minus gapDay; the value is negative once gapDay is larger.
		dayToYuejing.setText(SyvoLin.bigPeriod - gapDay + "");
		initWebView(view2);
		// An "address" of "0", the default when none is stored, means no device is bound. The
		// "未绑定" label set here is compared by text in onClick.
		if (sp.getString("address", "0").equals("0")) {
			Log.i("0", "1");
			historyTv.setText("未绑定");
			historyImg.setBackground(getResources().getDrawable(
					R.drawable.state_unbond));
			fl_sync.setClickable(true);
		} else {
			Log.i("0", "2");
			try {
				 // The last temperature-log day is reduced to yyyy-MM-dd. If parsing fails,
				 // getTempLastDateStr keeps its earlier value, which is null on first use.
				 getTempLastTime = new iYyeeSleepTempLogHelper(getApplicationContext()).GetTempLastTime();
				 SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				 Date getTempLastDate = sdf1.parse(getTempLastTime);
				 getTempLastDateStr = sdf1.format(getTempLastDate);
				 Log.i("T0526", "getTempLastDateStr" + getTempLastDateStr);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			templasttime = sp.getString("DataStartTime", "");
			try {
				// A sync counts as done only if both the stored DataStartTime and the last
				// temperature-log entry fall on today's date. Either one missing gives "未同步".
				if (templasttime.equals("") || getTempLastDateStr == null) {
					historyTv.setText("未同步");
					historyImg.setBackground(getResources().getDrawable(
							R.drawable.state_unsync));
					fl_sync.setClickable(true);
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date templastdate = sdf.parse(templasttime);
					today = new Date();
					dateStr = sdf.format(today);
					templastdateStr = sdf.format(templastdate);
	
					// Example: a DataStartTime from today with a last log day of yesterday still
					// gives "未同步".
					if (dateStr.equals(templastdateStr)
							&& dateStr.equals(getTempLastDateStr)) {
						historyTv.setText("已同步");
						historyImg.setBackground(getResources().getDrawable(
								R.drawable.state_sync));
						fl_sync.setClickable(true);
					} else {
						historyTv.setText("未同步");
						historyImg.setBackground(getResources().getDrawable(
								R.drawable.state_unsync));
						fl_sync.setClickable(true);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	private String getTempLastTime;
	private Date today;
	private String dateStr;
	private String templasttime;
	private String templastdateStr;
	/**
	 * Day string of the last temperature-log entry. initViews, onResume and successHandler share
	 * it, and it keeps its old value when a later parse fails.
	 */
	private Object getTempLastDateStr;

	/**
	 * JavaScript and DOM storage are on for the local page. The page gets gapDay as its day query
	 * value.
	 */
	private void initWebView(View view2) {
		web = (WebView) view2.findViewById(R.id.webview);

		web.setOverScrollMode(View.OVER_SCROLL_NEVER);
		WebSettings webSet = web.getSettings();
		webSet.setJavaScriptEnabled(true);
		webSet.setDomStorageEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(new WebChromeClient());
		web.requestFocus();

		Log.i("0615", "gapDay:" + gapDay);
		web.loadUrl("file:///android_asset/HomeList.html?day=" + gapDay
				+ "&tag=android");
		// Exposes adrdMethod to the page as AndroidPage. Page calls arrive off the main thread, so
		// the handler assigned in onCreate posts the activity start back to the main thread.
		web.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void adrdMethod(final String s) {
				Log.i("Test", "S:" + s);

				handler.post(new Runnable() {
					@Override
					public void run() {

						// Keeps the last string from the page so getData can return it.
						data = s;
						Intent intent = new Intent();
						intent.setClass(VerticalScrollLayoutActivity.this,
								ArticleActivity.class);
						intent.putExtra("s", s);
						startActivity(intent);
					}
				});
			}

		}, "AndroidPage");

	}

	public String data;

	public String getData() {
		return data;
	}

	/**
	 * Every callback here only logs. onBLEManagerDeviceListChanged also posts a runnable that
	 * logs. Connection state is tracked through the broadcast receivers instead.
	 */
	private BLEManager.BLEManagerObserver mBleObserver = new BLEManager.BLEManagerObserver() {

		@Override
		public void onConnectTimeOut() {
			Log.i("test", "onConnectTimeOut");
		}

		@Override
		public void onBLEManagerScanTimeOut() {
			Log.i("test", "onBLEManagerScanTimeOut");
		}

		@Override
		public void onBLEManagerDeviceListChanged() {
			Log.i("test", "onBLEManagerDeviceListChanged");
			handler.post(new Runnable() {

				@Override
				public void run() {
					Log.i("test", "aaaa");
				}

			});

		}

		@Override
		public void onRefreshDisState(int tick) {

		}

		@Override
		public void onRefreshDisStop() {

		}

		@Override
		public void onError(String err) {
			Log.i("test", "onError");
		}

		@Override
		public void onBluetoothStateON() {
			Log.i("test", "onBluetoothStateON");
		}

		@Override
		public void onBluetoothStateOFF() {
			Log.i("test", "onBluetoothStateOFF");
		}

		@Override
		public void onBluetoothLeServiceConnected() {
			Log.i("test", "onBluetoothLeServiceConnected");
		}

		@Override
		public void onBluetoothLeServiceDisconnected() {
			Log.i("test", "onBluetoothLeServiceDisconnected");
		}

		@Override
		public void onShow(String text) {
			Log.i("test", "onShow");
		}

		@Override
		public void onBleConnect() {
			Log.i("test", "onBleConnect");
		}

		@Override
		public void onBleDisConnect() {
			Log.i("test", "onBleDisConnect");
			Log.i("test", "updateQuanState====2");
		}

	};

	// broadcast
	private final BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions registered in onStart: "ban_menu" sets touch mode 2, "allow_menu" sets touch
			// mode 0, and "close_menu" calls showMenu.
			String action = intent.getAction();
			if (action.equals("ban_menu")) {
				menu.setTouchModeAbove(2);
			} else if (action.equals("allow_menu")) {
				menu.setTouchModeAbove(0);
			} else if (action.equals("close_menu")) {
				menu.showMenu(true);
			}
		}
	};

	/**
	 * These are the actions delivered to mGattUpdateReceiver. It is registered from onResume.
	 */
	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter fi = new IntentFilter();
		fi.addAction("ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED");
		fi.addAction("ti.android.ble.common.ACTION_DATA_NOTIFY");
		fi.addAction("ti.android.ble.common.ACTION_DATA_WRITE");
		fi.addAction("ti.android.ble.common.ACTION_DATA_READ");
		fi.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		fi.addAction("ble_error");
		fi.addAction("autoConnect");
		return fi;

	}

	protected boolean noSleepData = false;

	/**
	 * Refreshes sleep quality, base temperature, menu touch mode, the sync label, the GATT
	 * receiver and the account label each time the screen returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		List<SleepLog> List_Sleep = new ArrayList<SleepLog>();
		List<SleepLog> List_Sleep_Deep = new iYyeeGetEndDateHelper(getBaseContext())
				.getAllDeep();
		Log.i("T0604", List_Sleep_Deep.size() + "");
		try {
			sleep_quality_show.setText(new iYyeeGetEndDateHelper(
					getApplicationContext()).getSleepQuality());
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		
		if(!sp.getString("temperature", "").equals("")){
			basic_temperature_show.setText(sp.getString("temperature", ""));
		}else{
			basic_temperature_show.setText("--");
		}

		// Touch mode 2 is applied at once, and setStatic(false) follows 500 ms later on the main
		// thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				menu.setStatic(false);
			}
		}, 500);
		menu.setTouchModeAbove(2);
		if (sp.getString("address", "0").equals("0")) {
			Log.i("0", "1");
			historyTv.setText("未绑定");
			historyImg.setBackground(getResources().getDrawable(
					R.drawable.state_unbond));
			fl_sync.setClickable(true);
		} else {
			Log.i("0", "2");
			try {
				 getTempLastTime = new iYyeeSleepTempLogHelper(getApplicationContext()).GetTempLastTime();
				 SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				 Date getTempLastDate = sdf1.parse(getTempLastTime);
				 getTempLastDateStr = sdf1.format(getTempLastDate);
				 Log.i("T0526", "getTempLastDateStr" + getTempLastDateStr);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			templasttime = sp.getString("DataStartTime", "");
			try {
				if (templasttime.equals("") || getTempLastDateStr == null) {
					historyTv.setText("未同步");
					Log.i("hh", "未同步1");
					Log.i("hh", "templasttime:"+templasttime);
					Log.i("hh", "getTempLastDateStr:"+getTempLastDateStr);
					historyImg.setBackground(getResources().getDrawable(
							R.drawable.state_unsync));
					fl_sync.setClickable(true);
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date templastdate = sdf.parse(templasttime);
					today = new Date();
					dateStr = sdf.format(today);
					templastdateStr = sdf.format(templastdate);
					Log.i("hh", "dateStr:"+dateStr);
					Log.i("hh", "templastdateStr:"+templastdateStr);
					Log.i("hh", "getTempLastDateStr:"+getTempLastDateStr);
					if (dateStr.equals(templastdateStr)
							&& dateStr.equals(getTempLastDateStr)) {
						historyTv.setText("已同步");
						Log.i("hh", "已同步");
						historyImg.setBackground(getResources().getDrawable(
								R.drawable.state_sync));
						fl_sync.setClickable(true);
					} else {
						historyTv.setText("未同步");
						Log.i("hh", "未同步0");
						historyImg.setBackground(getResources().getDrawable(
								R.drawable.state_unsync));
						fl_sync.setClickable(true);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// One registration is kept across resumes, guarded by mIsReceiving.
		if (!mIsReceiving) {
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
			mIsReceiving = true;
		}

		// The extra comes from the intent that started this activity, so a launch with needLogin
		// true runs autoLogin again on each resume.
		needLogin = getIntent().getBooleanExtra("needLogin", false);
		if (needLogin) {
			autoLogin();
			needLogin = false;
		}

		// The click-to-login text is also the default, so an absent "uname" shows that text in the
		// menu and leaves the greeting name blank.
		String account = sp.getString("uname",
				getResources().getString(R.string.click_to_login));

		Log.i("0612", "account:" + account);
		accountTV.setText(account);
		if (!account
				.equals(getResources().getString(R.string.click_to_login))) {
			hiAccountTV.setText(account);
			Log.i("0612", "5678");
		} else {
			Log.i("0612", "1234");
			hiAccountTV.setText("");
		}

		Log.i("0514", "VerticalScrollLayoutActivity====onResume");

	}

	@Override
	public void onClick(View v) {

		final Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl1:
			if (!isLogin) {
				intent.setClass(this, LoginActivity.class);
			} else {
				intent.setClass(this, AccountInfoActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.rl2:
			Log.i("rl", "rl2");
			intent.setClass(this, FragmentPage4.class);
			startActivity(intent);
			break;
		case R.id.rl6:
			intent.setClass(this, MyDeviceActivity.class);
			startActivity(intent);
			break;
		case R.id.rl3:
			Log.i("rl", "rl3");
			intent.setClass(this, OnLineStoreActivity.class);
			startActivity(intent);
			break;
		case R.id.rl4:
			Log.i("rl", "rl4");
			intent.setClass(this, AppActivity.class);
			startActivity(intent);
			break;
		case R.id.rl5:
			Log.i("rl", "rl5");
			intent.setClass(this, AppBackActivity.class);
			startActivity(intent);
			break;
		case R.id.account_img:
			if (!isLogin) {
				intent.setClass(this, LoginActivity.class);
			} else {
				intent.setClass(this, AccountInfoActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.setting_img:
			menu.showMenu(true);
			break;
		case R.id.fl_sync:
			Log.i("1234",
					"historyTv.getText()" + historyTv.getText().toString());
			Log.i("1234",
					"sp.getBoolean" + sp.getBoolean("isSyncFirst", false));
			// Opens device binding only when no address is stored and the label still reads "未绑定".
			if ((sp.getString("address", "0").equals("0"))
					&& (historyTv.getText().toString().equals("未绑定"))) {
				Log.i("1", "1");
				intent.setClass(this, MyDeviceActivity.class);
				startActivity(intent);
				
				fl_sync.setClickable(true);

				break;
			} else if (!sp.getString("address", "0").equals("0")) {
				// First-sync path: the label says "未同步" and no sync has finished yet. isSyncFirst
				// is set only in successHandler. The connect starts 1 second later, after the
				// CustomProgress dialog is up.
				if (historyTv.getText().toString().equals("未同步")
						&& !sp.getBoolean("isSyncFirst", false)) {
					Log.i("1", "2");
					Log.i("1", "未同步");
	
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Task task = new Task(); 
							task.execute();
						}
					}, 1000);
	
					dailog = new CustomProgress(this);
					dailog.show(this, "首次同步可能需要几分钟，请耐心等待", false, null); // 首次同步，连接，显示
					dailog.setMessage("连接蓝牙中...");// 连接蓝牙中。。。
	
					fl_sync.setClickable(true);
	
					// 连接超时,取消进度条
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							
							if (dailog != null) {
								dailog.dialogDismiss();
							}
						}
					}, 420000);
	
					break;
				}
				else if (historyTv.getText().toString().equals("已同步")
						|| sp.getBoolean("isSyncFirst", false)) {
	
					Log.i("1", "已同步");
	
					templasttime = sp
							.getString("DataStartTime", "");
					Log.i("12345", "Time:" + templasttime);
					
					if(templasttime == null || templasttime.equals("")){
						
					}else{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();
					int day=-1;
					cal.add(Calendar.DATE, day);
					// need_date becomes yesterday's date followed by " 20:00:00".
					need_date = sdf2.format(cal.getTime());    //前一天的日期
					need_date = need_date+" 20:00:00";
					Date templastdate=null,need_to_date=null;
					try {
						templastdate = sdf.parse(templasttime);
						need_to_date = sdf.parse(need_date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					//最后同步时间与现在的时间差(最大，最少)，用来给进度条计时用
					MaxSync = Math.abs(System.currentTimeMillis() - templastdate.getTime());
					// Example: a DataStartTime 6 hours ago gives MaxSync = 21,600,000 ms and
					// SyncMinutes = 360 + 1 = 361.
					SyncMinutes = (int) (MaxSync / (1000*60))+1;
					
					// Example: at 08:00 the time since yesterday 20:00:00 is 720 minutes, so
					// CountTemperatureMinutes = 721.
					CountTemperatureMinutes = (int) (Math.abs(System.currentTimeMillis()-need_to_date.getTime())/(1000*60))+1;
					
					Log.i("0507","System.currentTimeMillis():"+System.currentTimeMillis());
					Log.i("0507","templastdate.getTime():"+templastdate.getTime());
					Log.i("0507","templastdate:"+templastdate);
					Log.i("0507",""+(System.currentTimeMillis() - templastdate.getTime()));
					
					// 4 * 60 * 60 * 1000 = 14,400,000 ms. A DataStartTime 3 hours old only shows
					// the toast. One 5 hours old starts a new sync.
					if ((Math.abs(System.currentTimeMillis()
							- templastdate.getTime()) <= 4 * 60 * 60 * 1000)) {
						Log.i("1", "5");
						Toast.makeText(
								getApplicationContext(),
								"您今天已同步过",
								Toast.LENGTH_SHORT).show();
						break;
						
						} 
					else {// 同步超过四小时
						Log.i("1", "6");
	
						fl_sync.setClickable(true);
	
						Log.i("0507","mBleObserver="+mBleObserver);
						// The observer's OFF callback only logs. Clearing isBleConnect is what
						// lets autoConnectBle connect again.
						mBleObserver.onBluetoothStateOFF();
						isBleConnect = false;
	
						// Task.execute has to be called on the main thread. This handler was
						// created on the click's main thread, so the runnable runs there after 2
						// seconds.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Task task = new Task(); 
								task.execute();
							}
						}, 2000);
						
						syncdailog = new SyncProgressbar(this);
						Log.i("T0526",SyncMinutes+"");
						syncdailog.show(this, "连接蓝牙中...", false, null,SyncMinutes,CountTemperatureMinutes); // 首次同步，连接，显示
						syncdailog.setStatusMessage("连接蓝牙中...");// 连接蓝牙中。。。
	
						Log.i("1", "7");
					}
					
			 }
			}
			}
			break;
		case R.id.jiankang_img:
			// The wait dialog opens before FragmentPage2 starts and is dismissed 1500 ms later,
			// whether or not that screen is ready.
			pd = new ProgressDialog(this);
			Log.i("T66", "pd begins");
			pd.setMessage(getResources().getString(R.string.draw_hold_on));
			pd.show();
			intent.setClass(this, FragmentPage2.class);
			startActivity(intent);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pd.dismiss();
					Log.i("T66", "pd dismiss");
				}
			}, 1500);

			break;
		case R.id.shuimian_img:
			intent.setClass(this, FragmentPage3.class);
			startActivity(intent);
			break;
		case R.id.xianti_img:
			intent.setClass(this, WeightActivity.class);
			startActivity(intent);
			break;
		case R.id.shebei_img:
			intent.setClass(this, TemperatureActivity.class);
			startActivity(intent);
			break;
		case R.id.down_arrow_img:
			Log.i("0512", "down");
			// The lower page gets menu touch mode 2 and the upper page gets touch mode 0.
			mScrollLayout.snapToScreen(1);
			menu.setTouchModeAbove(2);
			break;
		case R.id.up_arrow:
			Log.i("0512", "up");
			mScrollLayout.snapToScreen(0);
			menu.setTouchModeAbove(0);
			break;
		case R.id.account_img_2:
			if (!isLogin) {
				intent.setClass(this, LoginActivity.class);
			} else {
				intent.setClass(this, AccountInfoActivity.class);
			}
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化滑动菜单
	 */
	private void initMenu() {
		drawer_layout = (LinearLayout) menu.findViewById(R.id.drawer_layout);
		accountImg_2 = (ImageView) menu.findViewById(R.id.account_img_2);
		accountImg_2.setOnClickListener(this);

		// Each menu row sends its click to onClick, where its id picks the screen to open.
		loginRL = (RelativeLayout) menu.getMenu().findViewById(R.id.rl1);
		loginRL.setOnClickListener(this);
		settingsRl = (RelativeLayout) menu.getMenu().findViewById(R.id.rl2);
		settingsRl.setOnClickListener(this);
		myDeviceRl = (RelativeLayout) menu.getMenu().findViewById(R.id.rl6);
		myDeviceRl.setOnClickListener(this);
		onLineRL = (RelativeLayout) menu.getMenu().findViewById(R.id.rl3);
		onLineRL.setOnClickListener(this);
		aboutAppRl = (RelativeLayout) menu.getMenu().findViewById(R.id.rl4);
		aboutAppRl.setOnClickListener(this);
		aboutRl = (RelativeLayout) menu.getMenu().findViewById(R.id.rl5);
		aboutRl.setOnClickListener(this);
	}

	@Override
	public void doChange(int lastIndex, int currentIndex) {

	}

	public void setLoginStatus(boolean loginStatus) {
		// Writes the static flag that onClick reads.
		isLogin = loginStatus;
	}

	/**
	 * The argument is not read. The method only logs.
	 */
	public void setAccountTV(String account) {

		Log.i("0514", "===");

	}

	public void autoLogin() {
		// "123" is the default for both keys, so an account equal to "123" is treated as none
		// saved and no request is made.
		String account = sp.getString("uname", "123"); // 获取保存的账号
		String password = sp.getString("password", "123"); // 获取保存的密码
		if (!account.equals("123")) {// 已保存账号
			// Network I/O runs on this plain thread. Any exception, such as a network, JSON or
			// number-format error, is caught and dropped without changing the login state.
			new Thread() {

				@Override
				public void run() {
					try {

						String url = com.syvolin.http.Urls.LOGIN_URL;
						HttpPost ContentRequest = new HttpPost(url);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("username", account));
						params.add(new BasicNameValuePair("password", password));
						HttpEntity entity = new UrlEncodedFormEntity(params,
								"UTF-8");
						ContentRequest.setEntity(entity);
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient
								.execute(ContentRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {

							String result = EntityUtils.toString(httpResponse
									.getEntity());
							Log.i("autologin", "loginResult:" + result);
							// A response is parsed only if it came with status 200 and contains
							// "desc". Otherwise isLogin is left as it was.
							if (result != null) {
								if (result.contains("desc")) {
									JSONTokener jsonParser = new JSONTokener(
											result);
									JSONObject response = (JSONObject) jsonParser
											.nextValue();
									Log.i("autologin", "response:" + response);
									String status = response
											.getString("status");
									Log.i("autologin", "status:" + status);
									// Status 0 is success. Statuses 1, 5 and 9 set failure and put
									// back the click-to-login label. Any other status changes
									// nothing.
									switch (Integer.parseInt(status)) {
									// 登录成功
									case 0:
										setLoginStatus(LOGIN_SUCCESS);
										String info = response
												.getString("info");
										Log.i("autologin", "info:" + info);
										// The brackets are stripped so the first object can be
										// parsed. For example, [{"uid":"7"}] becomes {"uid":"7"}.
										info = info.replace("[", "");
										info = info.replace("]", "");
										JSONTokener jsonParser2 = new JSONTokener(
												info);
										JSONObject response2 = (JSONObject) jsonParser2
												.nextValue();
										String uid = response2
												.getString("uid");
										Log.i("autologin", "uid:" + uid);
										// The uid, account and password are saved again together
										// after each successful login.
										editor.putString("uid", uid);
										editor.putString("uname", account); // 保存用户名
										editor.putString("password",
												password); // 保存密码
										editor.commit();
										// 保存登录成功的结果
										setLoginStatus(LOGIN_SUCCESS);
										
										break;
									// 用户名不存在
									case 1:
										setLoginStatus(LOGIN_FAILURE);
										accountTV
												.setText(getResources()
														.getString(
																R.string.click_to_login));
										break;
									// 用户名或密码错误
									case 5:
										setLoginStatus(LOGIN_FAILURE);
										accountTV
												.setText(getResources()
														.getString(
																R.string.click_to_login));
										break;
									// 数据库操作失败
									case 9:
										setLoginStatus(LOGIN_FAILURE);
										accountTV
												.setText(getResources()
														.getString(
																R.string.click_to_login));
										break;

									default:
										break;
									}

								}
							}

						}
					} catch (Exception e) {
					}
					super.run();
				}
			}.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;

			// Example: presses 1.5 s apart exit. Presses 2.5 s apart only show the toast again and
			// restart the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.again_exit_application), Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				// After unregistering the menu receiver and finishing, the process is killed, so
				// nothing after that point is needed to end the app.
				unregisterReceiver(myBroadcastReceiver);
				finish(); // 退出Activity
				android.os.Process.killProcess(android.os.Process.myPid());
				overridePendingTransition(R.anim.push_right_in,
						R.anim.overview_close);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ban_menu");
		intentFilter.addAction("allow_menu");
		intentFilter.addAction("close_menu");
		// Registers the receiver for the three menu actions, which onReceive handles.
		registerReceiver(myBroadcastReceiver, intentFilter);

	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i("test", "mGattUpdateReceiver=====onReceive");
			final String action = intent.getAction();

			Log.i("test", "action:" + action);
			// A missing status extra counts as GATT_SUCCESS.
			int status = intent.getIntExtra("ti.android.ble.common.EXTRA_STATUS",
					BluetoothGatt.GATT_SUCCESS);

			Log.i("test", "status:" + status);
			serviceIntent = BLEManager.sharedBleManage().getServiceIntent();
			Log.i("test", "serviceIntent:" + serviceIntent);
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				Log.i("test", "fffffff");
				BluetoothDevice btDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.i("test", "gggggg");

			}

			if ("ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

                // Only a successful discovery asks BLEManager to display the services. A failure
                // just logs.
                if( status == BluetoothGatt.GATT_SUCCESS)  {
                	Log.i("bleManager", "GATT_SUCCESS");
                	
                	BLEManager.sharedBleManage().displayServices();
                } else {
                	 Log.i("test", "GATT_FAILURE");
                }
                
			} else if ("ti.android.ble.common.ACTION_DATA_NOTIFY".equals(action)) {
				
				Log.i("0507","ACTION_DATA_NOTIFY");
				
				byte[] value = intent
						.getByteArrayExtra("ti.android.ble.common.EXTRA_DATA");
				
				Log.i("123","value_2:"+value);
				Log.i("123","value_3:"+new String(value));
				
				BLEManager.sharedBleManage().StringToByte(new String(value), "UTF-8");
                
				/*解析各数据  begin*/
				if ((value.length == 2 && value[0] == 0x11 && value[1] == 0) ||
						(value.length == 2 && value[0] == 0x11 && value[1] == 1)) 
				{
					return;
				} else if (new String(value).contains("BF") || isTemprature) {
					isTemprature = true;
				
					Log.i("0630","contains BF");
					Log.i("T0526","contains BF");
					  SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			          
					  try{
			          String result = sdf.format(System.currentTimeMillis());
			          Log.i("T0526", (result + "________________________"));
				}catch(Exception e){
					
				}
					handleTemperatureData(value);
					
					if(syncdailog != null){
						
						
						syncdailog.setTempProgress();
						Log.i("T0526","syncdailog.getTempProgress()"+syncdailog.getTempProgress());
						
					}
					
					
					return;
				} else if (new String(value).contains("ACC")) {
					// ACC packets start the motion data, so later raw rows are accepted.
					isDataCorrect = true;
				
					// With no history, temperature is requested at once. The 6-second check
					// finishes the sync with a base temperature of 0 if no "BF" packet has arrived
					// by then.
					if (new String(value).contains("HISTORY")) {
						
						Log.i("0507", "没有历史数据");
						noSleepData = true;
						
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								
								Log.i("T0526", "isTemprature" + isTemprature);
								
								if(!isTemprature){								
									
										
										todayBasicTemperature = (double) 0;
										Message messages = successHandler
												.obtainMessage();
										messages.what = 3;
										successHandler.sendMessage(messages);
										
								}														
							}
						}, 6000);						
							try {	
								BLEManager.sharedBleManage().syncTemperatureData();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf2 = new SimpleDateFormat(
								"yyyyMMddHHmm");
						try {
							 String pTime = sp.getString("DataStartTime", "");
							 // Characters 4 to 15 of the packet text are read as yyyyMMddHHmm.
							 Date t = sdf2.parse(new String(value).substring(4,
									16));
							 // DataStartTime only moves forward. A stored time later than the
							 // packet's time is kept, and an empty value is replaced.
							 if (pTime != "") {
								 if (sdf.parse(pTime).getTime() < t.getTime()) {
									 editor.putString("DataStartTime",
											 sdf.format(t));
									 editor.commit();
									 Log.i("0630", "[1]DataStartTime]:" + sdf.format(t));
								 }
							 } else {
								 editor.putString("DataStartTime",
										 sdf.format(t));
								 editor.commit();
								 Log.i("0630", "[2]DataStartTime]:" + sdf.format(t));
							 }
							 Log.i("0630", "[3]DataStartTime]:" + sdf.format(t));

						} catch (ParseException e) {
							e.printStackTrace();
						}
						Log.i("T0526", "[StartTime]:"
								+ new String(value).substring(4, 16));
						Log.i("0507", "[StartTime]:"
								+ new String(value).substring(4, 16));
						
						try {
							// Row type "1" marks the start of a data run before the samples
							// arrive.
							thelper.InsertRow("1", "", "", "", "", "", "", "", "");
						} catch (ParseException e) {
							e.printStackTrace();							
						}
						try {
							// The minute cursor is seeded with the start time, so the first stored
							// sample gets that time plus one minute.
							InitDateTime(new String(value).substring(4, 16));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				} else if (new String(value).contains("END")) {
					Log.i("T0526", "[EndTime]::" + new String(value).substring(4, 16));
					Log.i("0507", "[EndTime]::" + new String(value).substring(4, 16));
					
					try {
						// Row type "2" marks the end of a data run. The cursor is not changed.
						thelper.InsertRow("2", "", "", "", "", "", "", "", "");
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					
					// Rows before any ACC packet store nothing.
					if(!isDataCorrect){
						
					}else{
					
						try {
							getAcc(value);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}	
				}
				/*解析各数据  end*/
				
			} else if ("ti.android.ble.common.ACTION_DATA_WRITE".equals(action)) {
				Log.i("0507","ACTION_DATA_WRITE");
				String uuidStr = intent
						.getStringExtra("ti.android.ble.common.EXTRA_UUID");
				
				byte[] value = intent
						.getByteArrayExtra("ti.android.ble.common.EXTRA_DATA");
				Log.i("0507","uuidStr:"+uuidStr);
				String s = new String(value);
				Log.i("0507","value:"+s);
				
				byte[] value2 = intent
						.getByteArrayExtra("ti.android.ble.common.EXTRA_DATA");
				String s2 = new String(value2);
				Log.i("0507","value2:"+s2);
				
				// Any write acknowledgement counts as a live connection, which stops
				// autoConnectBle from reconnecting.
				isBleConnect = true;
				
				Log.i("0507","isFirstConnectSuccess:"+SyvoLin.isFirstConnectSuccess);

				iYyeeMenstrualHelper_New helper_new = new iYyeeMenstrualHelper_New(
						getBaseContext());
				
				// The flag flips whether or not the UUID matches. With acknowledgements A, B and
				// C, A is checked against the config-time UUID, B against the power-value UUID,
				// and C against config time again.
				if (isFirstPregnantNotify) {
					isFirstPregnantNotify = !isFirstPregnantNotify;
					if (uuidStr.equals(UUIDConfig
							.getUUID(UUIDConfig.GET_IYYEE_CONFIG_TIME)
							.toString().trim())) {
						
						try {
							BLEManager.sharedBleManage().getPregnantData_1();							
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}
				} else {
					isFirstPregnantNotify = !isFirstPregnantNotify;
					if (uuidStr
							.equals(UUIDConfig
									.getUUID(
											UUIDConfig.CURRENT_POWER_VALUE_CONFIG_UDID)
									.toString().trim())) {
						
						try {
							BLEManager.sharedBleManage().getPregnantData_2();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}
				}
				
				// The sleep sync starts once per connection. The first write acknowledgement after
				// SyvoLin.isFirstConnectSuccess is set calls syncSleepData, and the flag is then
				// cleared.
				if (SyvoLin.isFirstConnectSuccess == true) {
					Log.i("06111","第一次连接成功");
					Log.i("0507","第一次连接成功");
					if (dailog != null) {
						dailog.setMessage("蓝牙连接成功,正在同步数据...");
					}
					if (syncdailog != null) {
						syncdailog.setStatusMessage("正在同步数据...");
					}
							Log.i("0507","SyncSleepData");
							// 新的一次同步: 上次同步的温度标记和温度数据都清掉
							isTemprature = false;
							finalTemperatureStr = null;
							// The length baseline is reset so the settle check starts from zero.
							// Clearing the beans keeps the previous sync's rows from being
							// inserted again.
							firstTemperatureLength = 0;
							temperatureList.clear();
							temperatureBeans.clear();
							try {
								BLEManager.sharedBleManage().syncSleepData();								
							} catch (ParseException e) {
								e.printStackTrace();
							}
					SyvoLin.isFirstConnectSuccess = false;
				}
				
			} else if ("ti.android.ble.common.ACTION_DATA_READ".equals(action)) {
				Log.i("0507","ACTION_DATA_READ");
				String uuidStr = intent
						.getStringExtra("ti.android.ble.common.EXTRA_UUID");
				byte[] value = intent
						.getByteArrayExtra("ti.android.ble.common.EXTRA_DATA");

			}
		}
	};

	/**
	 * Handles bleHandler message 1. It logs the time packet text or the battery byte value[1]
	 * based on the UUID string.
	 */
	private void handlerBleData(Object o) {

		Log.i("test", "=====handlerbleData=====");
		Intent intent = ((Intent) o);
		byte[] value = intent.getByteArrayExtra("ti.android.ble.common.EXTRA_DATA");
		String uuidStr = intent.getStringExtra("ti.android.ble.common.EXTRA_UUID");
		if (uuidStr.equals(UUIDConfig.GET_IYYEE_DATA_TIME)) {
			Log.i("test", "时间==" + value);
			System.out.println("时间" + new String(value) + "==" + uuidStr);
		}
		else if (!uuidStr.equals(UUIDConfig.GET_IYYEE_DATA_SLEEP_DATA)) {

			if (uuidStr
					.equals(UUIDConfig.CURRENT_POWER_VALUE_DATA_UDID)) {
				Log.i("test", "当前电量" + uuidStr);
				Log.i("test", "value[1]:" + value[1]);

			} else if (uuidStr.equals(UUIDConfig.SERIES_ID_DATA_UDID)) {

			}
		}
	}

	/**
	 * Lowercase hex with no padding. For example, 10 gives "a" and 255 gives "ff".
	 */
	public static String convertDecimalToHex(int decimal) {
		return Integer.toHexString(decimal);
	}

	
	private String finalTemperatureStr;
    /**
     * value must have at least 20 bytes. Each byte is made unsigned and written as two hex digits,
     * so -65 becomes 191 and then "bf". Bytes 0 to 18 are built here. Byte 19 goes to
     * showTemperature, which appends the full 40-digit packet to the stream.
     */
    protected void handleTemperatureData(byte[] value) {   
    	 
    	String temperatureStr = "";
    	for (int i = 0; i < 20; i++) {
			int intValue = value[i];

			if (intValue < 0) {
				// Java bytes are signed, and adding 256 to a negative one maps -128..-1 onto
				// 128..255.
				intValue = 256 + intValue;
			}
    		
    		if ( i == 19) {

				
				temperatureStr = showTemperature(temperatureStr, i, intValue);
				
				Log.i("T0526", "temperatureStr:" + temperatureStr);
				
				break;
				
			}
    		else{
    		String tempStr = Integer.toHexString(intValue);
			if (tempStr.length() == 1) {
				tempStr = "0" + tempStr;
			}    		
			temperatureStr += tempStr;
    		}

    	}

		return;	
    }
    
	/**
	 * Adds the packet's last byte, appends the 40 digits to finalTemperatureStr, and starts end
	 * detection if it is not already running.
	 */
	private String showTemperature(String tempStr_, int i, int intValue) {
		String tempStr = Integer.toHexString(intValue);
		Log.i("T0526", "tempStr:" + tempStr);
		if (tempStr.length() == 1) {
			tempStr = "0" + tempStr;
		}
		String s1 = tempStr_ + tempStr;
		// finalTemperatureStr starts each sync as null, so the first concatenation puts the text
		// "null" in front of the hex. The completion tick strips it out before the data is used.
		finalTemperatureStr = finalTemperatureStr + s1;
		if (getTemperatureTT == null) {
			// 数据长度不再增长时, 认为温度数据接收完毕
			getTemperatureTT = new TimerTask() {
				@Override
				public void run() {
					// This runs on the timer thread and compares the stream length with the
					// previous tick. Example: ticks reading 1600 and then 1600 mean no packet came
					// in the last second, so the stream is treated as complete.
					secondTemeratureLength = finalTemperatureStr.length();
					if (secondTemeratureLength > firstTemperatureLength) {
						firstTemperatureLength = secondTemeratureLength;
					} else if (secondTemeratureLength == firstTemperatureLength) {
						getTemperatureTT.cancel();
						getTemperatureTT = null;
						getTemperatureTimer.cancel();
						getTemperatureTimer = null;
						if (finalTemperatureStr.contains("null")) {
							temperatureData = finalTemperatureStr.replace("null", "");
							Log.i("0616", "temperatureData:" + temperatureData);
							Log.i("T0526", "temperatureData:" + temperatureData);
						}
						// bleHandler was created on the main thread, so the parsing in message 10
						// runs there and not on the timer thread.
						bleHandler.obtainMessage(10).sendToTarget();
					}
				}
			};
		}
		if (getTemperatureTimer == null) {
			getTemperatureTimer = new Timer(true);
			// The first tick comes after 200 ms, then one every 1000 ms. The stream is declared
			// done about one to two seconds after the last packet.
			getTemperatureTimer.schedule(getTemperatureTT, 200, 1000);
			Log.i("T0526", "getTemperatureTimer start!" + getTemperatureTimer);
		}
		return s1;
	}

	/**
	 * Builds a 40-digit hex row like handleTemperatureData. After the last byte it calls showAcc
	 * and then restarts a 2-second timer, so the timer task fires only when no further row arrives
	 * within 2 seconds.
	 */
	private void getAcc(byte[] value) throws ParseException {
		
		String accStr = "";
		for (int i = 0; i < 20; i++) {
			int intValue = value[i];

			if (intValue < 0) {
				intValue = 256 + intValue;
			}

			if (i == 19) {
				accStr = showAcc(accStr, i, intValue);
				Log.i("T0526", "accStr:" + accStr);
				timer.cancel();
				timer = new Timer(true);
				TimerTask task = new TimerTask() {
					public void run() {
						Log.i("T0526","Timer Started");
						Log.i("T0526","IsOpenComData"+IsOpenComData);
						try {
							 // CompleteData makes a Handler on Looper.myLooper(), so the timer
							 // thread needs its own Looper. loop() then keeps that thread serving
							 // the 6-second check, and the line after it runs only once the looper
							 // quits.
							 if(IsOpenComData){
							            Looper.prepare();
							            CompleteData();
							            Looper.loop();
							            IsOpenComData = false;
							 }
							      else{
							            IsOpenComData = true;
							      }
							  } catch (ParseException e) {
								  e.printStackTrace();
							  }
					}
				};
				timer.schedule(task, 2000);
				break;
			}
			String tempStr = Integer.toHexString(intValue);
			if (tempStr.length() == 1) {
				tempStr = "0" + tempStr;
			}
			accStr += tempStr;

		}
	}
	/**
	 * Completion gate. A true value lets one CompleteData run and sets false, and a false value
	 * only flips back to true. For example, an all-01 row completes the sync and sets false, and
	 * the 2-second timer after that row then just flips it back to true, so the same batch is not
	 * completed twice.
	 */
	boolean IsOpenComData = true;
	/**
	 * Sorts a complete row into one of three kinds: an end row of twenty "01" bytes, which
	 * triggers completion; a sample row, which has no run of sixteen zeros; or a timestamp row,
	 * which has that run.
	 */
	private String showAcc(String accStr, int i, int intValue) {
		String tempStr = Integer.toHexString(intValue);
		if (tempStr.length() == 1) {
			tempStr = "0" + tempStr;
		}
		accStr += tempStr;
		Log.i("T0526", "accStr:" + accStr);
		
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try{
      String result = sdf.format(System.currentTimeMillis());
      Log.i("T0526", (result + "________________________"));
	}catch(Exception e){
		
	}

		if (accStr.indexOf("0101010101010101010101010101010101010101") != -1) {
			try {

				if(IsOpenComData){
			            CompleteData();
			            IsOpenComData = false;
			 }
			      else{
			            IsOpenComData = true;
			      }
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (accStr.indexOf("0000000000000000") == -1) {
			// Nine 4-digit words hold x, y and z for three samples. A word above 32768 is replaced
			// by 65536 minus it, so "fff6" (65526) gives 10 and "0010" gives 16. The value 32768
			// itself is kept.
			String x1 = Integer.parseInt(accStr.substring(0, 4), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(0, 4), 16)) + "" : (Integer
					.parseInt(accStr.substring(0, 4), 16)) + "";
			String y1 = Integer.parseInt(accStr.substring(4, 8), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(4, 8), 16)) + "" : (Integer
					.parseInt(accStr.substring(4, 8), 16)) + "";
			String z1 = Integer.parseInt(accStr.substring(8, 12), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(8, 12), 16)) + ""
					: (Integer.parseInt(accStr.substring(8, 12), 16)) + "";
			String x2 = Integer.parseInt(accStr.substring(12, 16), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(12, 16), 16)) + ""
					: (Integer.parseInt(accStr.substring(12, 16), 16)) + "";
			String y2 = Integer.parseInt(accStr.substring(16, 20), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(16, 20), 16)) + ""
					: (Integer.parseInt(accStr.substring(16, 20), 16)) + "";
			String z2 = Integer.parseInt(accStr.substring(20, 24), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(20, 24), 16)) + ""
					: (Integer.parseInt(accStr.substring(20, 24), 16)) + "";
			String x3 = Integer.parseInt(accStr.substring(24, 28), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(24, 28), 16)) + ""
					: (Integer.parseInt(accStr.substring(24, 28), 16)) + "";
			String y3 = Integer.parseInt(accStr.substring(28, 32), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(28, 32), 16)) + ""
					: (Integer.parseInt(accStr.substring(28, 32), 16)) + "";
			String z3 = Integer.parseInt(accStr.substring(32, 36), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(32, 36), 16)) + ""
					: (Integer.parseInt(accStr.substring(32, 36), 16)) + "";
			// The tenth word, 0-based word 9, is the row's temperature raw value and goes through
			// ParsingXls.getTemper. All three samples share it.
			float t = Integer.parseInt(accStr.substring(36, 40), 16) > 32768 ? ParsingXls
					.getTemper(65536 - Integer.parseInt(
							accStr.substring(36, 40), 16))
					: ParsingXls.getTemper(Integer.parseInt(
							accStr.substring(36, 40), 16));
			
			
			Log.i("T0526", "x1:" + x1 + "===y1:" + y1 + "===z1:" + z1
					+ "===x2:" + x2 + "====y2:" + y2 + "===z2:" + z2 + "===x3:"
					+ x3 + "===y3:" + y3 + "===z3:" + z3 + "===t:" + t + "===");
			
			
			
			// The distance is computed before the range check, so the stored previous sample moves
			// on even when this sample is rejected.
			String m1 = GetDistanceFromLast(x1, y1, z1);
			// A sample is stored only if all three axes are below 6000. Each stored sample moves
			// the minute cursor by one, and a rejected one does not.
			if (Integer.parseInt(x1) < 6000 && Integer.parseInt(y1) < 6000&& Integer.parseInt(z1) < 6000) {
				try {
					thelper.InsertRow("3", x1, y1, z1, String.valueOf(t), "",m1, GetDateTimeByAddMinutes(1), "");
					if(syncdailog != null){
						
					
					
					syncdailog.setTempProgress();
					Log.i("T0526","syncdailog.getTempProgress()"+syncdailog.getTempProgress());
					
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			String m2 = GetDistanceFromLast(x2, y2, z2);
			if (Integer.parseInt(x2) < 6000 && Integer.parseInt(y2) < 6000
					&& Integer.parseInt(z2) < 6000) {
				try {
					thelper.InsertRow("3", x2, y2, z2, String.valueOf(t), "",
							m2, GetDateTimeByAddMinutes(1), "");
					
					if(syncdailog != null){
					
					syncdailog.setTempProgress();
					Log.i("T0526","syncdailog.getTempProgress()"+syncdailog.getTempProgress());
					
					}
					
			       	
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				
				
			}
			String m3 = GetDistanceFromLast(x3, y3, z3);
			if (Integer.parseInt(x3) < 6000 && Integer.parseInt(y3) < 6000
					&& Integer.parseInt(z3) < 6000) {
				try {
					thelper.InsertRow("3", x3, y3, z3, String.valueOf(t), "",
							m3, GetDateTimeByAddMinutes(1), "");
					
					
					if(syncdailog != null){
					syncdailog.setTempProgress();
					Log.i("T0526","!!!!!syncdailog.getTempProgress()"+syncdailog.getTempProgress());
					}
					
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
				

				
			}
			

			
			try{
				  Log.i("T0526",
			                (sdf.format(RowDate) + " | m1:" + m1
			                   + " | m2:" + m2 + " | m3:" + m3 ));
			          }catch(Exception e){
					
					}
	
		} else {
			// Twelve one-byte values. Bytes 1 to 11 are each taken as a character code and built
			// into "20yy-MM-dd HH:mm:00". Byte 0 is not used in the text.
			String y1 = Integer.parseInt(accStr.substring(0, 4), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(0, 4), 16)) + "" : (Integer
					.parseInt(accStr.substring(0, 4), 16)) + "";
			String m1 = Integer.parseInt(accStr.substring(4, 6), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(4, 6), 16)) + "" : (Integer
					.parseInt(accStr.substring(4, 6), 16)) + "";
			String d1 = Integer.parseInt(accStr.substring(6, 8), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(6, 8), 16)) + "" : (Integer
					.parseInt(accStr.substring(6, 8), 16)) + "";
			String h1 = Integer.parseInt(accStr.substring(8, 10), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(8, 10), 16)) + ""
					: (Integer.parseInt(accStr.substring(8, 10), 16)) + "";
			String s1 = Integer.parseInt(accStr.substring(10, 12), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(10, 12), 16)) + ""
					: (Integer.parseInt(accStr.substring(10, 12), 16)) + "";
			String y2 = Integer.parseInt(accStr.substring(12, 14), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(12, 14), 16)) + ""
					: (Integer.parseInt(accStr.substring(12, 14), 16)) + "";
			String m2 = Integer.parseInt(accStr.substring(14, 16), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(14, 16), 16)) + ""
					: (Integer.parseInt(accStr.substring(14, 16), 16)) + "";
			String d2 = Integer.parseInt(accStr.substring(16, 18), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(16, 18), 16)) + ""
					: (Integer.parseInt(accStr.substring(16, 18), 16)) + "";
			String h2 = Integer.parseInt(accStr.substring(18, 20), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(18, 20), 16)) + ""
					: (Integer.parseInt(accStr.substring(18, 20), 16)) + "";
			String s2 = Integer.parseInt(accStr.substring(20, 22), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(10, 22), 16)) + ""
					: (Integer.parseInt(accStr.substring(20, 22), 16)) + "";
			String n2 = Integer.parseInt(accStr.substring(22, 24), 16) > 32768 ? (65536 - Integer
					.parseInt(accStr.substring(22, 24), 16)) + ""
					: (Integer.parseInt(accStr.substring(22, 24), 16)) + "";
			String time = "20" + (char) Integer.parseInt(m1) + (char)Integer.parseInt(d1) 
					+ "-" 
					+ (char)Integer.parseInt(h1) + (char)Integer.parseInt(s1)
					+ "-" + (char)Integer.parseInt(y2)
					+ (char)Integer.parseInt(m2) + " " + (char)Integer.parseInt(d2)
					+ (char)Integer.parseInt(h2) + ":" + (char)Integer.parseInt(s2)
					+ (char)Integer.parseInt(n2) + ":" + "00";
			Log.i("T0526", "time:" + time);
			
			
			try {
				// Row type "4" carries the device timestamp in its time column.
				thelper.InsertRow("4", "", "", "", "", "", "", time, "");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				Log.i("T0526", "thelper.InsertRow(time)"
						+ thelper.InsertRow("4", "", "", "", "", "", "", time,
								""));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		
		}
		return "";
	}

	/**
	 * Returns the straight-line distance from the previous stored sample and keeps the current one
	 * for the next call. Example: (0,0,0) followed by (3,4,0) gives sqrt(9 + 16) = "5.0". The
	 * first call returns "0".
	 */
	private String GetDistanceFromLast(String x, String y, String z) {
		String data;
		if (Tempx != "" && Tempy != "" && Tempz != "") {
			Double dx = Double.parseDouble(Tempx) - Double.parseDouble(x);
			Double dy = Double.parseDouble(Tempy) - Double.parseDouble(y);
			Double dz = Double.parseDouble(Tempz) - Double.parseDouble(z);
			Tempx = x;
			Tempy = y;
			Tempz = z;
			dx = dx * dx;
			dy = dy * dy;
			dz = dz * dz;
			data = String.valueOf(Math.pow(dx + dy + dz, 0.5));
		} else {
			Tempx = x;
			Tempy = y;
			Tempz = z;
			data = "0";
		}
		return data;
	}

	 private void CompleteData() throws ParseException
     {
		 // Stops the pending 2-second row timer so it cannot start another completion of this
		 // batch.
		 timer.cancel();
         
         SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         
         try{
         String result = sdf.format(System.currentTimeMillis());
         Log.i("T0526", (result + "________________________"));
	}catch(Exception e){
		
	}
         Date date = new Date();
         // Calls the helper's delete with the current moment and then ProcessData, in that order.
         thelper.DeleteAllByDate(date);
         try{
             String result2 = sdf.format(System.currentTimeMillis());
             Log.i("T0526", (result2 + "________________________"));
        }catch(Exception e){
            
        }
         thelper.ProcessData();
         
         try{
             String result3 = sdf.format(System.currentTimeMillis());
             Log.i("T0526", (result3 + "________________________"));
        }catch(Exception e){
            
        }
        Log.i("0507","CompleteData!");        

		// Posted on the calling thread's looper: the main looper when reached from the receiver,
		// or the timer thread's own looper. If no "BF" packet has arrived after 6 seconds, the
		// sync finishes with a base temperature of 0.
		new Handler(Looper.myLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.i("T0526", "isTemprature" + isTemprature);
				if(!isTemprature){
                	
                	todayBasicTemperature = (double) 0;
                	
                	Message messages = successHandler
            				.obtainMessage();
                	messages.what = 3;
                	successHandler.sendMessage(messages);
                	return;
        		}
			}
		}, 6000);
		
		// Asks the device for temperature after the sleep rows are handled. Its packets then
		// follow the "BF" branch.
		BLEManager.sharedBleManage().syncTemperatureData();
		
		try{
            String result3 = sdf.format(System.currentTimeMillis());
            Log.i("T0526", (result3 + "________________________"));
       }catch(Exception e){
           
       }
        
        Log.i("0507","CompleteData!");   
        
		Log.i("T0526", "CompleteData!");

     }

	/**
	 * Created on the main thread during field setup. Message 1 logs data, 3 starts the service, 4
	 * reports an adapter state change, 5 and 6 pass GATT connect and disconnect intents, and 10
	 * parses temperature. Messages 2, 7, 8 and 9 do nothing.
	 */
	private Handler bleHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("bleManager", "接受蓝牙消息=======Msg：" + msg.what);
			if (msg.what == 1) {
				handlerBleData(msg.obj);
			} else if (msg.what == 2) {
			
			} else if (msg.what == 3) {
				BLEManager.sharedBleManage().startBleService();
			} else if (msg.what == 4) {
				BLEManager.sharedBleManage().receiverBleStateChange();
			} else if (msg.what == 5) {
				Log.i("0507","gattConnectSuc");
				BLEManager.sharedBleManage().gattConnectSuc((Intent) msg.obj);
			} else if (msg.what == 6) {
				BLEManager.sharedBleManage().gattDisConnect((Intent) msg.obj);
			}else if(msg.what == 7){
				Log.i("test","同步时间");
				
			}
			else if(msg.what == 8){
			}
			else if(msg.what == 9){
			}
			else if (msg.what == 10){
				Log.i("T0526", "msg == "+"10");
				Log.i("06191", "msg == "+"10");
				// temperatureData is split on the hex marker "425420". Piece 0 is whatever comes
				// before the first marker and is skipped. Every later piece starts with 38 hex
				// digits (19 bytes) of header, and getTime reads the first 24 of them as the block
				// time. The remaining digits are 2-byte readings. A piece of 38 digits or fewer
				// holds no readings: it stays in the list empty, so that entry i keeps the time of
				// piece i + 1; only a piece too short for a time (a cut-off end) is left out.
				String[] btArray = temperatureData.split("425420");
				
				Log.i("T0526", "btArray.length:"+btArray.length);
				
				for (int i = 0; i < btArray.length; i++) {
					
					// Both conditions are true only when i is 0, so only piece 0 is skipped.
					if(i == 0 || i<=0){
						continue;
					}
					// Example: a piece of 50 digits keeps 12 digits, which is three readings. A
					// piece of 30 digits adds an empty entry, and a piece of 20 digits adds
					// nothing.
					if(btArray[i].length() > 38){
					String tempTemperature = btArray[i].substring(0+38,btArray[i].length());
					
					Log.i("0619", "tempTemperature"+i+":"+tempTemperature);
					Log.i("T0526", "tempTemperature"+i+":"+tempTemperature);
					temperatureList.add(tempTemperature);
					} else if (btArray[i].length() >= 24) {
						temperatureList.add("");
					}
					
					
					
				}
				
				Log.i("06191", "温度表长度:"+temperatureList.size());
				Log.i("T0526", "温度表长度:"+temperatureList.size());
				
				Log.i("T0526", "温度表内容:"+temperatureList);
				
				// Even with no block at all, the sync still finishes, with a base temperature of
				// 0.
				if(temperatureList.size() == 0){
					
					todayBasicTemperature = (double) 0;
                	
                	Message messages = successHandler
            				.obtainMessage();
                	messages.what = 3;
                	successHandler.sendMessage(messages);
				}
				
				for (String bt : btArray) {
					Log.i("T0526", "btArray i" + bt);
				}
				Log.i("T0526", "String[] btArray" + btArray);
				try {
					// With an empty list this loop does no work, since the completion message was
					// already sent above.
					analysisTemperature(btArray);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			}
		}

		// For each block it takes the time from piece i + 1, seeds the cursor if a time was found,
		// turns each 4-digit reading into a bean, and on the last block stores all beans and reads
		// yesterday's base temperature.
		private void analysisTemperature(String[] btArray) throws ParseException {
			for (int i = 0; i < temperatureList.size(); i++) {
				
				Log.i("06191", "temperatureList"+i+":"+temperatureList.get(i));
				Log.i("T0526", "temperatureList"+i+":"+temperatureList.get(i));
				
				String daiTime = getTime(btArray, i + 1);
				Log.i("T0526", "daiTime:"+daiTime);
				Log.i("0625", "daiTime:"+daiTime);
				
				TemperatureBean temperatureBean = null;
				// "0" means the piece has no time, so the cursor carries on from the previous
				// block's last minute.
				if(!daiTime.equals("0")){
				InitDateTime(daiTime);
				Log.i("0625","after==init==daiTime:"+daiTime);
				}
				
				for (int j = 0; j < temperatureList.get(i).length(); j+=4) {
					// A trailing group shorter than 4 digits is skipped.
					if (j + 4 <= temperatureList.get(i).length()) {
						
						
							String tempTemp = temperatureList.get(i).substring(j, j + 4);
							
							// Big-endian 16-bit value. For example, "0a1b" gives 10 * 256 + 27 =
							// 2587.
							String tempTemp_ = (Integer.parseInt(tempTemp.substring(0, 2), 16) * 256
									+ Integer.parseInt(tempTemp.substring(2, 4), 16)+"");
							
							// Only raw values from 667 to 5302 are kept. Values outside that range
							// do not move the cursor.
							if(Integer.parseInt(tempTemp_) < 5303 && Integer.parseInt(tempTemp_) > 666 ){

								SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						          
								  try{
						          String result = sdf.format(System.currentTimeMillis());
						          Log.i("T0526", ("时钟:" +result + "________________________"+Integer.parseInt(GetDateTimeByAddMinutes(0).substring(11, 13))));
							}catch(Exception e){
								
							}
								
								
								if(syncdailog != null){
									
								
								syncdailog.setTempProgress();
								Log.i("T0526","!!!!!!syncdailog.getTempProgress()"+syncdailog.getTempProgress());
								
								}
								
								// The hour is read after the cursor has moved one minute. A reading
								// before noon is filed under the previous calendar day, a later one
								// under its own day, so the whole night has one date; both keep the
								// full timestamp.
								if(((Integer.parseInt(GetDateTimeByAddMinutes(1).substring(11, 13))<12))){
									Log.i("0625","日1=日期:"+daySdf.parse(GetDateTimeByAddMinutes(0)));
									Log.i("0625","秒1=日期:"+secondSdf.parse(GetDateTimeByAddMinutes(0)));
									
									// addDate shifts the midnight from daySdf back by 86,400,000
									// ms to reach the previous day.
									temperatureBean = new TemperatureBean(addDate(daySdf.parse(GetDateTimeByAddMinutes(0)), -1), 
											secondSdf.parse(GetDateTimeByAddMinutes(0)),
											Double.parseDouble(ParsingXls.getTemper(Integer.parseInt(tempTemp_)) + ""));
									temperatureBeans.add(temperatureBean);
									
								}else{
									Log.i("0625","日2=日期:"+daySdf.parse(GetDateTimeByAddMinutes(0)));
									Log.i("0625","秒2=日期:"+secondSdf.parse(GetDateTimeByAddMinutes(0)));
									
									temperatureBean = new TemperatureBean(daySdf.parse(GetDateTimeByAddMinutes(0)), 
											secondSdf.parse(GetDateTimeByAddMinutes(0)),
											Double.parseDouble(ParsingXls.getTemper(Integer.parseInt(tempTemp_)) + ""));
									
									temperatureBeans.add(temperatureBean);
									
									
									Log.i("T0526", "syncdailog.getTempProgress()==dialog:"+syncdailog);
								
									
									
								}

								Log.i("06192", "tempTemp_:"+ParsingXls.getTemper(Integer.parseInt(tempTemp_))+"===time is :"+GetDateTimeByAddMinutes(0));
								Log.i("T0526", "tempTemp_:"+ParsingXls.getTemper(Integer.parseInt(tempTemp_))+"===time is :"+GetDateTimeByAddMinutes(0));
								
							}
						
					}

				}

				// size - i <= 1 is true only on the last index. For example, with 3 blocks it is
				// true for i = 2 and false for i = 1.
				if (temperatureList.size() - i <= 1) {
					boolean isok = temperatureHelper.InsertRow(temperatureBeans);
					Log.i("T0526", "temperatureHelper.InsertRow==" + i + "==" + isok);
				}

				if (temperatureList.size() - i <= 1) {
					// The base temperature is read for the moment 24 hours before now, and message
					// 3 then finishes the sync.
					todayBasicTemperature = temperatureHelper.GetBaseTemperatureByDate(
							addDate(new Date(), -1), VerticalScrollLayoutActivity.this);
					Log.i("0623", "基础体温:"+todayBasicTemperature);
					Log.i("T0526", "基础体温:"+todayBasicTemperature);
					Message messages = successHandler
							.obtainMessage();
					messages.what = 3;
					successHandler.sendMessage(messages);
				}

			}
		}

		// 把 24 位十六进制串按字节转成字符, 得到 yyyyMMddHHmm 格式的时间
		private String getTime(String[] btArray, int i) {
			String time_ = "";
			// An index past the last piece gives "0". The caller checks for that and keeps the
			// running cursor.
			if (i >= btArray.length) {
				time_ = "0";
			} else {
				String tempTime = btArray[i].substring(
						0, 24);
				for (int j = 0; j < tempTime.length(); j += 2) {
					time_ += (char) Integer.parseInt(tempTime.substring(j, j + 2), 16);
				
					if (tempTime.length() - j <= 2) {
					
						Log.i("0619", "time_"+i+":"+time_);

					}
				}
			}
			return time_;
		}
	};

	/**
	 * Moves the shared RowDate cursor by the given minutes and returns it formatted; the cursor
	 * stays where it was moved. A call with 0 reads the current minute without moving it, so the
	 * order of calls decides which minute each reading gets.
	 */
	private String GetDateTimeByAddMinutes(int minutes) {
		GregorianCalendar gc = new GregorianCalendar();

		gc.setTime(RowDate);

		// GregorianCalendar carries into the date. For example, 23:59:00 plus one minute gives
		// 00:00:00 on the next day.
		gc.add(Calendar.MINUTE, minutes);

		RowDate = gc.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return sdf.format(gc.getTime());

	}

	/**
	 * Twelve digits with no seconds, so the cursor starts on a whole minute.
	 */
	private void InitDateTime(String DateTime) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");

		RowDate = sdf.parse(DateTime);

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Adapter state changes go to message 4, GATT connect to 5 and disconnect to 6. The
			// intent is passed as the message object for 5 and 6.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				Log.d("bleManager", "ACTION_STATE_CHANGED");
				bleHandler.obtainMessage(4)
						.sendToTarget();
			} else if ("ti.android.ble.common.ACTION_GATT_CONNECTED".equals(action)) {
				Log.d("bleManager", "ACTION_GATT_CONNECTED");
				bleHandler.obtainMessage(5, intent)
						.sendToTarget();
			} else if ("ti.android.ble.common.ACTION_GATT_DISCONNECTED".equals(action)) {
				Log.d("bleManager", "ACTION_GATT_DISCONNECTED");
				bleHandler.obtainMessage(6,
						intent).sendToTarget();
			} else {
				Log.w("BLEManager", "Unknown action: " + action);
			}
		}
	};

	/**
	 * gapDay is the day count plus one, so the start day is day 1. Days 1 to 7 get status 1, 8 to
	 * 14 status 2, 15 to 21 status 3, and 22 onward status 4 with pregnant text 1. Example: a
	 * start 9 days ago gives gapDay 10 and status 2. A future start date gives gapDay of 0 or
	 * less, which falls into the first branch.
	 */
	private String getDayStatus() throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String lastDateStr = helper_new.GetLastMenstrualStartDate();
		Date lastDate = sdf.parse(lastDateStr);

		Date todayDate = new Date();
		gapDay = daysBetween(lastDate, todayDate);
		gapDay = gapDay + 1;

		if (gapDay <= 7) {
			dayStatus = getResources().getString(R.string.day_status_1);
			pregnantTV.setText(getResources().getString(
					R.string.pregnant_status_1));
		} else if (gapDay >= 8 && gapDay <= 14) {
			dayStatus = getResources().getString(R.string.day_status_2);
			pregnantTV.setText(getResources().getString(
					R.string.pregnant_status_2));
		} else if (gapDay >= 15 && gapDay <= 21) {
			dayStatus = getResources().getString(R.string.day_status_3);
			pregnantTV.setText(getResources().getString(
					R.string.pregnant_status_3));
		} else if (gapDay >= 22) {
			dayStatus = getResources().getString(R.string.day_status_4);
			pregnantTV.setText(getResources().getString(
					R.string.pregnant_status_1));
		}
		Log.i("0612", "dayStatus:" + dayStatus);
		return dayStatus;

	}

	public Date addDate(Date d, long day) throws ParseException {
		long time = d.getTime(); // 这里需要将date数据转成long型
		// day is a long, so the product is computed in long arithmetic. For example, -2 subtracts
		// 172,800,000 ms.
		time += day * 24 * 60 * 60 * 1000;
		Date newD = new Date(time);
		return newD;
	}

	public int daysBetween(Date smdate, Date bdate) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting and reparsing drops the time of day, so both dates are midnights. Example:
		// 23:00 on one day and 01:00 the next day give 1.
		smdate = sdf.parse(sdf.format(smdate));
		bdate = sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		long time2 = cal.getTimeInMillis();
		// Integer division truncates toward zero, so a partial day is dropped.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		return Integer.parseInt(String.valueOf(between_days));
	}

	class SynTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			if(syncdailog != null){
				
				
				syncdailog.setTempProgress();
				Log.i("T0526","syncdailog.getTempProgress()"+syncdailog.getTempProgress());
				
				}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	
	class Task extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			 autoConnectBle();
			 return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}

	final TimerTask tt_sync = new TimerTask() {

		@Override
		public void run() {
			// Message 2 makes myHandler call autoConnectBle on the handler's thread.
			Message message = myHandler.obtainMessage();
			message.what = 2;
			myHandler.sendMessage(message);
		}
	};

	public Handler myHandler = new Handler() {
		// Message 2 connects. Message 7 cancels the first-sync dialog, which must exist at that
		// point.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2:
				autoConnectBle();
				break;
			case 7:
				dailog.cancel();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	final TimerTask task_anim = new TimerTask() {

		@Override
		public void run() {
			// Message 5 makes animHandler start the tip animation on the status icon.
			// successHandler clears that animation.
			Message message = animHandler.obtainMessage();
			message.what = 5;
			animHandler.sendMessage(message);
		}

	};

	public Handler successHandler = new Handler() {

		// Message 3 ends every sync path, including the 6-second fallbacks, an empty temperature
		// list and the last parsed block.
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 3:
				// Stays null if the last log time cannot be parsed, and the base temperature then
				// goes under yesterday's date.
				Date getTempLastDate = null;
				Log.i("0", "2");
				try {
					getTempLastTime = new iYyeeSleepTempLogHelper(getApplicationContext()).GetTempLastTime();
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					getTempLastDate = sdf1.parse(getTempLastTime);
					getTempLastDateStr = sdf1.format(getTempLastDate);
					Log.i("T0526", "getTempLastDateStr" + getTempLastDateStr);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				
				templasttime = sp.getString("DataStartTime", "");
				try {
					if (templasttime.equals("") || getTempLastDateStr == null) {
						historyTv.setText("未同步");
						historyImg.setBackground(getResources().getDrawable(
								R.drawable.state_unsync));
						fl_sync.setClickable(true);
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date templastdate = sdf.parse(templasttime);
						today = new Date();
						dateStr = sdf.format(today);
						templastdateStr = sdf.format(templastdate);

						if (dateStr.equals(templastdateStr)
								&& dateStr.equals(getTempLastDateStr)) {
							historyTv.setText("已同步");
							historyImg.setBackground(getResources().getDrawable(
									R.drawable.state_sync));
							fl_sync.setClickable(true);
						} else {
							historyTv.setText("未同步");
							historyImg.setBackground(getResources().getDrawable(
									R.drawable.state_unsync));
							fl_sync.setClickable(true);
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				historyImg.clearAnimation();
														
				try {
					sleep_quality_show.setText(new iYyeeGetEndDateHelper(
							getApplicationContext()).getSleepQuality());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// US symbols give a '.' decimal point in any locale, so parseDouble can read the
				// text back. Example: 36.4567 gives "36.46". The value 0 formats as ".00", which
				// parses to 0.0.
				DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
				todayBasicTemperature = Double.parseDouble(df
						.format(todayBasicTemperature));
				
				/*存储到 XML 中*/
				editor.putString("temperature", todayBasicTemperature+"℃");
				// isSyncFirst true sends later sync clicks down the repeat path with the 4-hour
				// check.
				editor.putBoolean("isSyncFirst", true);
				editor.commit();
				
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, -1);
				SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");

				Date FocusDate = null;
				try {
					FocusDate = sdformat.parse(sdformat.format(cal.getTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (getTempLastDate != null) {
					helper_new.setTemperatureByDate(getTempLastDate, todayBasicTemperature+"");
				} else {
					helper_new.setTemperatureByDate(FocusDate, todayBasicTemperature+"");
				}
				
				Log.i("T0526", todayBasicTemperature + "℃");
				
				basic_temperature_show.setText(todayBasicTemperature.toString() + "℃");
				
				// "--" for sleep quality together with a base temperature of 0 shows the combined
				// message. Otherwise only the missing part is reported.
				if(sleep_quality_show.getText().toString().equals("--") && 
						(todayBasicTemperature == 0)){
					Toast.makeText(VerticalScrollLayoutActivity.this.getBaseContext(), "昨晚没有睡眠和体温数据", Toast.LENGTH_LONG).show();
				}else if(sleep_quality_show.getText().toString().equals("--") && 
						(todayBasicTemperature != 0)){					
					Toast.makeText(VerticalScrollLayoutActivity.this.getBaseContext(), "昨晚没有睡眠数据", Toast.LENGTH_LONG).show();					
				}else if(todayBasicTemperature == 0){
					Toast.makeText(VerticalScrollLayoutActivity.this.getBaseContext(), "昨晚没有体温数据", Toast.LENGTH_LONG).show();
				}

				// Both dialogs are dismissed and set to null so later progress ticks skip them.
				if (dailog != null) {
					dailog.setMessage("数据同步成功");
					dailog.dialogDismiss();
					dailog = null;
				}
				
				if (syncdailog != null) {
					syncdailog.setStatusMessage("数据同步成功");
					syncdailog.dialogDismiss();
					syncdailog = null;
				}
				fl_sync.setClickable(true);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	public Handler animHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				// The tip animation runs with a linear interpolator, so it moves at a constant
				// speed.
				operatingAnim = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.tip);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				historyImg.startAnimation(operatingAnim);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
}
