/*
 * Form for one day's body record. The day comes in as the "date" intent extra, a pop-up list
 * offers temperatures, and six switches set flags. onCreate binds the views and listeners first,
 * then reads the extra and builds the temperature list. On confirm it fills a Women object from
 * the switches, 1 for on and 0 for off. It then writes the temperature and each switched-on mark
 * through iYyeeMenstrualHelper_New, where 0 means marked; switches left off do not clear marks
 * already stored. Any parse or write error is printed, and the screen closes either way.
 */
package com.syvolin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvolin.adapter.DialogSelectAdapter;
import com.syvolin.bean.DialogSelectBean;
import com.syvolin.calendar.widget.SwitchButton;
import com.syvolin.dao.SQLHandle;
import com.syvolin.dao.iYyeeMenstrualHelper_New;
import com.syvolin.model.Women;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//记录身体日历界面的
@SuppressLint("WrongViewCast")
public class AddPlanActivity extends Activity implements OnClickListener {


	/**
	 * Index into temperatureData; 5 stands for 36.0 + 5 × 0.1 = 36.5 degrees. This class reads it
	 * when building the list and on repeat_confirm, and never changes it.
	 */
	public  int temperatureSelectIndex = 5; // 体温列表中选中项的位置
	private DialogSelectAdapter temperatureAdapter = null;

	private RelativeLayout  temperatureRL;
	private TextView		temperatureTV;

	
	private TextView mCancelTv;  //记录身体日历界面的关闭按钮
	private TextView mConfirmTv;  //记录身体日历界面的提交按钮
	private SwitchButton SB1; //生理期开关
	private SwitchButton SB2; //分泌物开关
	private SwitchButton SB3; //排卵期开关
	private SwitchButton SB4; //异常开关
	private SwitchButton SB5; //同房开关
	private SwitchButton SB6; //服药开关

	private ListView mListView;
	private LinearLayout numCotainLay;
	private Button numCancelBtn;
	private Button numConfirmBtn;
	/**
	 * Records whether the temperature pop-up is showing, so a click on rl1 toggles it open or
	 * shut.
	 */
	private boolean isShowRepeatLay = false;

	private List<DialogSelectBean> temperatureData = new ArrayList<DialogSelectBean>();
	public static SQLHandle sqlHandle;
	private static String DBNAME = "test.db";
	private static int VERSION = 1;
	private String date;

	private static final String TABLE_NAME = "t_women";
	private static final String TABLE_BODY = "create table "
			+ TABLE_NAME
			+ " ( date varchar(40) primary key, temperature vachar(20),shengliqi integer,fenmiwu integer,pailuan integer,yichang integer,tongfang integer,fuyao integer)";

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_plan);
		findById();
		getMyIntent();
		

	}
	
	/**
	 * The "date" extra is kept as given and later becomes the record's date ("yyyy-MM-dd", as the
	 * calendar writes its days). It is null if the caller did not pass it, and then nothing is written.
	 */
	private void getMyIntent(){
		date=getIntent().getStringExtra("date");
		Log.i("0317", "date:"+date);
		initTemperatureData();
	}

	private void initTemperatureData() {
		float startTemperature = 36.0f;
		temperatureData.clear();
		// i runs from 0 to 40, giving 41 entries from 36.0 up to 40.0 in 0.1 steps, each with 度
		// appended.
		for (int i = 0; i < 41; i++) {
			float perCent = 0.1f;
			float content = startTemperature + i * perCent;
			DialogSelectBean bean = new DialogSelectBean();
			bean.setContent(String.valueOf(content) + "度");
			// Only the entry at temperatureSelectIndex starts out checked.
			if (i == this.temperatureSelectIndex) {
				bean.setIschecked(true);
			} else {
				bean.setIschecked(false);
			}
			temperatureData.add(bean);
		}

	}

	private void findById() { // 记录身体日历界面的
		SB1=(SwitchButton)findViewById(R.id.SB1);
		SB2=(SwitchButton)findViewById(R.id.SB2);
		SB3=(SwitchButton)findViewById(R.id.SB3);
		SB4=(SwitchButton)findViewById(R.id.SB4);
		SB5=(SwitchButton)findViewById(R.id.SB5);
		SB6=(SwitchButton)findViewById(R.id.SB6);
		numCancelBtn = (Button) findViewById(R.id.repeat_cancel);
		numConfirmBtn = (Button) findViewById(R.id.repeat_confirm);
		temperatureTV=(TextView)findViewById(R.id.temperature_tv2);
		mListView = (ListView) findViewById(R.id.listview);
		numCotainLay = (LinearLayout) findViewById(R.id.bottom_lay);
		temperatureRL = (RelativeLayout) findViewById(R.id.rl1);
		mCancelTv = (TextView) findViewById(R.id.cancel_tv);
		mConfirmTv = (TextView) findViewById(R.id.confirm_tv);
		// The six switches get no listener; their state is read only when the form is confirmed.
		setOnClickListener();
	}
	

	private void setOnClickListener() {
		numCancelBtn.setOnClickListener(this);
		numConfirmBtn.setOnClickListener(this);
		temperatureRL.setOnClickListener(this);
		mCancelTv.setOnClickListener(this);
		mConfirmTv.setOnClickListener(this);
	}


	@Override
	public void finish() {
		super.finish();
		// Because finish is overridden, both cancel and confirm close the screen with this slide
		// animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) { //记录身体日历界面的
		switch (v.getId()) {
		case R.id.cancel_tv:
			finish();
			break;
		case R.id.confirm_tv:
			Log.i("0318", "\u7ead\ufffd\u7039\ufffd");
			Women women=new Women();
			women.setDate(this.date);
			// Stores the label text as shown, 度 suffix included.
			women.setTemperature(temperatureTV.getText()+"");
			// Women uses 1 for a switched-on flag and 0 for off, the opposite of the BODYLOG marks
			// written below.
			if(SB1.isChecked()){
				women.setShengliqi(1);
			}else {
				women.setShengliqi(0);
			}
			if(SB2.isChecked()){
				women.setFenmiwu(1);
			}else {
				women.setFenmiwu(0);
			}
			if(SB3.isChecked()){
				women.setPailuan(1);
			}else {
				women.setPailuan(0);
			}
			if(SB4.isChecked()){
				women.setYichang(1);
			}else {
				women.setYichang(0);
			}
			if(SB5.isChecked()){
				women.setTongfang(1);
			}else {
				women.setTongfang(0);
			}
			if(SB6.isChecked()){
				women.setFuyao(1);
			}else {
				women.setFuyao(0);
			}
			// 像日历页一样写入当天的BODYLOG记录：体温，和打开的各项（0为已标记）；没打开的项不清除当天已有的标记
			try {
				// A null or badly formed date throws here, so nothing is written and control goes
				// through the catch to finish.
				Date day = new SimpleDateFormat("yyyy-MM-dd").parse(this.date);
				iYyeeMenstrualHelper_New helper = new iYyeeMenstrualHelper_New(this);
				// The 度 suffix is removed so that only the number is stored.
				helper.setTemperatureByDate(day, temperatureTV.getText().toString().replace("度", ""));
				// keys and marks are parallel arrays: marks[i] being on writes keys[i], so SB5 on
				// writes "AA".
				String[] keys = {"YMLL", "FMW", "TT", "CX", "AA", "FY"};
				SwitchButton[] marks = {SB1, SB2, SB3, SB4, SB5, SB6};
				for (int i = 0; i < keys.length; i++)
					if (marks[i].isChecked()) helper.ChangeIconOnByDate(day, keys[i], "0", this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;
		
		case R.id.rl1: // 体温
			// Each click on the temperature row toggles the pop-up and plays the matching in or
			// out animation.
			if (!isShowRepeatLay) {
				numCotainLay.setVisibility(View.VISIBLE);
				numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.pop_window_in));
				isShowRepeatLay = true;
			} else {
				numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.pop_window_out));
				numCotainLay.setVisibility(View.GONE);
				isShowRepeatLay = false;
			}
			// The adapter is built on the first click and reused on later ones.
			if (temperatureAdapter == null) {
				
				temperatureAdapter = new DialogSelectAdapter(this,
						temperatureData, 0);
			}
			mListView.setAdapter(temperatureAdapter);

			temperatureAdapter.notifyDataSetChanged();

			// Scrolls the list so the selected entry is in view.
			mListView.setSelection(this.temperatureSelectIndex);

			break;

		case R.id.repeat_cancel:  //取消
			// Hides the pop-up and leaves the label unchanged.
			numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.pop_window_out));
			numCotainLay.setVisibility(View.GONE);
			isShowRepeatLay = false;

			break;

		case R.id.repeat_confirm:

			// Takes the entry at temperatureSelectIndex, so index 5 shows "36.5度" in the label.
			String changedTemperature = temperatureData.get(
					this.temperatureSelectIndex).getContent();

			temperatureTV.setText(changedTemperature);
			numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.pop_window_out));
			numCotainLay.setVisibility(View.GONE);
			isShowRepeatLay = false;
			break;

		}
	}

	

}
