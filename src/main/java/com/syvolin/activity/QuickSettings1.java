/*
 * Collects three menstrual-cycle settings, saves each to the "syvolin" shared preferences, then
 * moves on to QuickSettings2. The first is a start date picked with DatePickerView; the other two
 * are day counts chosen from yjDaysData (2–14 days) and periodDaysData (15–100 days). Both counts
 * use one slide-up panel, numCotainLay. The panel's mListView gets whichever adapter was opened
 * last, and flag records which list that is so the confirm button writes the right field. Stored
 * values are reloaded into the fields in initView, and next checks that all three are filled
 * before passing "settag" on.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.adapter.DialogSelectAdapter;
import com.syvolin.bean.DialogSelectBean;
import com.syvolin.util.DatePickerView;
import com.syvolin.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 经期记录
 */
public class QuickSettings1 extends Activity implements View.OnClickListener {
    /**
     * Each adapter is built on first open and reused, so its data list stays the same object
     * across openings.
     */
    DialogSelectAdapter yjDaysAdapter = null;
    DialogSelectAdapter periodDaysAdapter = null;

    /**
     * Positions in the day lists: index i is i + 2 days in yjDaysData and i + 15 days in
     * periodDaysData. So 6 starts at "8天" and 13 starts at "28天".
     */
    public int yjDaysIndex = 6;
    public int periodDaysIndex = 13;
    /**
     * Filled in onCreate before any click can open the panel.
     */
    List<DialogSelectBean> yjDaysData = new ArrayList<>();
    List<DialogSelectBean> periodDaysData = new ArrayList<>();

    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private LinearLayout layout1;
    private TextView layout1_input;
    private LinearLayout layout2;
    private TextView layout2_input;
    private LinearLayout layout3;
    private TextView layout3_input;

    TextView cancelBtn;
    TextView confirmBtn;
    private Button nextBtn;
    private LinearLayout numCotainLay;
    private ListView mListView;

    private String settag;

    private Button cancelBtn_date;
    private Button confirmBtn_date;

	private BitmapDrawable drawable;
	 private Bitmap baseBitmap;

     WheelMain wheelMain;
    SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quick_setting);

        // Not used here beyond being passed unchanged to QuickSettings2.
        settag = getIntent().getStringExtra("settag");
        sharedPreferences = getSharedPreferences("syvolin", MODE_PRIVATE);
        initView();
        initYjDaysData();
        initPeriodDaysData();
        initCalendar();
        
	}

    private void initCalendar() {
        Calendar.getInstance();
    }

    private void initPeriodDaysData() {
        // 86 entries, from "15天" to "100天"; the confirm handler strips "天" to turn the chosen
        // entry back into a number.
        for (int i = 15; i <= 100; i++) {
            DialogSelectBean bean = new DialogSelectBean();
            bean.setContent(String.valueOf(i) + "天");
            periodDaysData.add(bean);
        }
    }

    public void initYjDaysData() {
        // 13 entries, from "2天" to "14天".
        for (int i = 2; i <=14; i++) {
            DialogSelectBean bean = new DialogSelectBean();
            bean.setContent(String.valueOf(i) + "天");
            yjDaysData.add(bean);
        }

    }


    private void initView() {
        cancelBtn = (TextView) findViewById(R.id.repeat_cancel);
        confirmBtn = (TextView) findViewById(R.id.repeat_confirm);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        mListView = (ListView) findViewById(R.id.listview);
        numCotainLay = (LinearLayout) findViewById(R.id.bottom_lay);


        layout1 = (LinearLayout) findViewById(R.id.last_yj_layout);
        layout2 = (LinearLayout) findViewById(R.id.days_yj_layout);
        layout3 = (LinearLayout) findViewById(R.id.period_day_layout);
        layout1_input = (TextView) findViewById(R.id.layout1_input);
       // "0" marks an unset value. Any other stored string is restored into the field, and the
       // same holds for the two day counts below.
       if (!sharedPreferences.getString("wheelMainTime", "0").equals("0")){
            layout1_input.setText(sharedPreferences.getString("wheelMainTime","0"));
        }
        layout2_input = (TextView) findViewById(R.id.layout2_input);
if (!sharedPreferences.getString("yjDaysData", "0").equals("0")){
                layout2_input.setText(sharedPreferences.getString("yjDaysData","6"));
            }
        layout3_input = (TextView) findViewById(R.id.layout3_input);
if (!sharedPreferences.getString("periodDaysData", "0").equals("0")){
                layout3_input.setText(sharedPreferences.getString("periodDaysData","28"));
            }

        nextBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
    }

    /**
     * Tracks whether numCotainLay is open. Both list rows toggle it, so tapping the other row
     * while the panel is open closes it but still swaps the adapter.
     */
    private boolean isShowRepeatLay = false;

    /**
     * 1 for the date row, 2 for the yjDays list, 3 for the periodDays list; confirm writes only
     * for 2 or 3.
     */
    public int flag = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextBtn:
                // While the panel is open next does nothing; it must be closed with cancel or
                // confirm first.
                if (isShowRepeatLay) {

                } else {
                    // All three fields must show text; otherwise a toast asks for complete input
                    // and the screen stays.
                    if (!layout1_input.getText().equals("") && !layout2_input.getText().equals("")
                            && !layout3_input.getText().equals("")) {

                        Intent intent = new Intent();
             intent.putExtra("settag",settag);
                        intent.setClass(this, QuickSettings2.class);
                        startActivity(intent);
                        finish();

                    }
                    else{
                      Toast.makeText(this,"请完整填写信息",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.last_yj_layout:
                flag = 1;
                // Today's date is the picker's starting value.
                final Calendar c = Calendar.getInstance();

                final int year = c.get(Calendar.YEAR);
                final int month = c.get(Calendar.MONTH);
                final int day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerView datePickerView = new DatePickerView(this, new DatePickerView.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added for display: a callback with
                        // month 2 and day 5 shows "-3-5". The "month" int is saved still
                        // zero-based, while "wheelMainTime" holds the displayed form.
                        layout1_input.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("year",year);
                        editor.putInt("month",monthOfYear);
                        editor.putInt("day",dayOfMonth);
                        editor.putString("wheelMainTime",year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        editor.commit();
                    }
                }, year, month, day);
                datePickerView.myShow();

                break;
            case R.id.days_yj_layout:
                flag = 2;

                // Same open or close toggle as the period row; opening plays pop_window_in,
                // closing plays pop_window_out and hides the panel.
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

                if (yjDaysAdapter == null) {
                    yjDaysAdapter = new DialogSelectAdapter(this, yjDaysData, 1);
                }

                mListView.setAdapter(yjDaysAdapter);
                yjDaysAdapter.notifyDataSetChanged();
                // Scrolls the list to the current index so the preset entry is in view.
                mListView.setSelection(yjDaysIndex);

                break;
            case R.id.period_day_layout:
                flag = 3;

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

                if (periodDaysAdapter == null) {
                    periodDaysAdapter = new DialogSelectAdapter(this, periodDaysData, 1);
                }

                mListView.setAdapter(periodDaysAdapter);
                periodDaysAdapter.notifyDataSetChanged();
                mListView.setSelection(periodDaysIndex);


                break;

            case R.id.repeat_cancel:
                numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.pop_window_out));
                numCotainLay.setVisibility(View.GONE);
                isShowRepeatLay = false;
                break;
            case R.id.repeat_confirm:
                if (flag == 2) {
                    // Reads by index, not by the text shown; with the preset 6 this stores "8天".
                    String yjDaysStr = yjDaysData.get(yjDaysIndex).getContent();
                    layout2_input.setText(yjDaysStr);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("yjDaysData",yjDaysStr);
                        editor.commit();
                }

                if (flag == 3) {
                    String periodDaysStr = periodDaysData.get(periodDaysIndex).getContent();
                    layout3_input.setText(periodDaysStr);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("periodDaysData",periodDaysStr);
                    editor.commit();
                    // With the preset 13, "28天" becomes 28 in SyvoLin.bigPeriod; only this branch
                    // updates that value.
                    SyvoLin.bigPeriod = Integer.parseInt(periodDaysStr.replace("天", ""));
                }

                // The panel closes after any confirm, whichever list was open.
                numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.pop_window_out));
                numCotainLay.setVisibility(View.GONE);
                isShowRepeatLay = false;
                break;
        }
    }

}
