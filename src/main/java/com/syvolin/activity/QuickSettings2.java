/*
 * Lets the user pick age, height and weight from scrolling lists and saves each pick in the
 * private preferences file "syvolin". onCreate finds the views and fills three lists: 10–60 with
 * an age suffix, 100–220 cm and 20–100 kg. Tapping a row opens a shared bottom panel whose
 * ListView is switched to that row's adapter, and flag records which row owns the panel. Confirm
 * copies the entry at the current index into the row's text and into preferences, so ageIndex,
 * tallIndex and weightIndex must stay inside their lists. The finish button moves on only while
 * the panel is closed, choosing the next screen from the isFirst preference and the settag extra.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.adapter.DialogSelectAdapter;
import com.syvolin.bean.DialogSelectBean;

import java.util.ArrayList;
import java.util.List;

public class QuickSettings2 extends Activity implements View.OnClickListener{
	private Bitmap baseBitmap;
	private Button finishBtn;
	private ImageView backIcon;
	private LinearLayout numCotainLay,layout1,layout2,layout3;
	private TextView layout1_input,layout2_input,layout3_input;
	private boolean isFirst;
	SharedPreferences spf;
	TextView cancelBtn,confirmBtn;
	private ListView mListView;
	DialogSelectAdapter ageAdapter = null ;
	DialogSelectAdapter tallAdapter = null ;
	DialogSelectAdapter weightAdapter = null ;
	/**
	 * Positions into the lists, used both to scroll the list when the panel opens and to pick the
	 * entry on confirm; with the lists built below, 15 is 25 with the age suffix, 60 is 160cm and
	 * 20 is 40kg.
	 */
	public int ageIndex = 15 , tallIndex = 60 , weightIndex = 20;//设置显示初始值
	List<DialogSelectBean> ageData = new ArrayList<>();
	List<DialogSelectBean> tallData = new ArrayList<>();
	List<DialogSelectBean> weightData = new ArrayList<>();
	/**
	 * Which list the panel shows: 1 age, 2 height, 3 weight; set on each row tap and read by
	 * confirm.
	 */
	public int flag = 1;
	/**
	 * True while the bottom panel is visible; row taps toggle it, and cancel and confirm clear it.
	 */
	boolean isShowRepeatLay=false;
	private String settag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quick_setting2);
		spf=getSharedPreferences("syvolin",MODE_PRIVATE);
		// Read once here; on later visits the finish button compares it with "AppHelp" and
		// "FragmentPage4".
		settag=getIntent().getStringExtra("settag");
		
		/*布局文件*/
		initView();
		// Each list is built once per activity; the adapters created lazily in onClick hold these
		// same list objects.
		initAgeData();
		initTallData();
		initWeightData();
	}

	private void initWeightData() {
		// 81 entries; index i-20 holds i kg, so index 20 is 40kg.
		for (int i=20; i<= 100; i++) {
			DialogSelectBean bean= new DialogSelectBean();
			bean.setContent(String.valueOf(i) + "kg");
			weightData.add(bean);
		}
	}

	private void initTallData() {
		// 121 entries; index i-100 holds i cm, so index 60 is 160cm.
		for(int i = 100; i<=220;i++){
			DialogSelectBean bean = new DialogSelectBean();
			bean.setContent(String.valueOf(i)+"cm");
			tallData.add(bean);
		}
	}

	public void initAgeData() {
		// 51 entries; index i-10 holds age i, so index 15 is 25.
		for (int i = 10; i <= 60; i++) {
			DialogSelectBean bean = new DialogSelectBean();
			bean.setContent(String.valueOf(i)+"岁");
			ageData.add(bean);
		}
		
	}

	private void initView() {
		backIcon=(ImageView)findViewById(R.id.backIcon);
		finishBtn=(Button)findViewById(R.id.finishBtn);
		cancelBtn=(TextView)findViewById(R.id.repeat_cancel);
		confirmBtn=(TextView)findViewById(R.id.repeat_confirm);
		mListView=(ListView)findViewById(R.id.listview);
		numCotainLay=(LinearLayout)findViewById(R.id.bottom_lay);
		layout1 = (LinearLayout) findViewById(R.id.age_layout);
		layout2 = (LinearLayout) findViewById(R.id.tall_layout);
		layout3 = (LinearLayout) findViewById(R.id.weight_layout);
		layout1_input = (TextView) findViewById(R.id.layout1_input);
		// A stored value is shown only when the key exists; the default "0" means nothing was
		// saved, leaving the layout's own text in place.
		if(!spf.getString("age", "0").equals("0")){
			layout1_input.setText(spf.getString("age", "0"));
		}
		layout2_input = (TextView) findViewById(R.id.layout2_input);
		if(!spf.getString("tall", "0").equals("0")){
			layout2_input.setText(spf.getString("tall", "0"));
		}
		layout3_input = (TextView) findViewById(R.id.layout3_input);
		if(!spf.getString("weight", "0").equals("0")){
			layout3_input.setText(spf.getString("weight", "0"));
		}
		finishBtn.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.backIcon:
			finish();
			break;
		case R.id.age_layout:
			flag = 1;
			// The row tap toggles the panel: if it is already open, from this row or another, it
			// is hidden, yet the adapter below still switches to this row's list.
			if (!isShowRepeatLay) {
				numCotainLay.setVisibility(View.VISIBLE);
				numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,R.anim.pop_window_in));
				isShowRepeatLay=true;
			}else{
				numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,R.anim.pop_window_out));
				numCotainLay.setVisibility(View.GONE);
				isShowRepeatLay=false;
			}
			// Made on first use and reused afterwards; only the adapter set on the ListView
			// changes between rows.
			if(ageAdapter == null){
				ageAdapter  = new DialogSelectAdapter(this, ageData,2) ;
			}
			mListView.setAdapter(ageAdapter);
			ageAdapter.notifyDataSetChanged();
			// Scrolls the list so the entry at ageIndex, 25 with the initial value 15, is at the
			// top.
			mListView.setSelection(ageIndex);
			break;
		case R.id.tall_layout:
			flag =2;
			if (!isShowRepeatLay) {
				numCotainLay.setVisibility(View.VISIBLE);
				numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,R.anim.pop_window_in));
				isShowRepeatLay=true;
			}else{
				numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,R.anim.pop_window_out));
				numCotainLay.setVisibility(View.GONE);
				isShowRepeatLay=false;
			}
			if(tallAdapter == null){
				tallAdapter  = new DialogSelectAdapter(this, tallData,2) ;
			}
			mListView.setAdapter(tallAdapter);
			tallAdapter.notifyDataSetChanged();
			mListView.setSelection(tallIndex);
			break;
		case R.id.weight_layout:
			flag = 3;
			if (!isShowRepeatLay) {
				numCotainLay.setVisibility(View.VISIBLE);
				numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,R.anim.pop_window_in));
				isShowRepeatLay=true;
			}else{
				numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,R.anim.pop_window_out));
				numCotainLay.setVisibility(View.GONE);
				isShowRepeatLay=false;
			}
			if(weightAdapter == null){
				weightAdapter  = new DialogSelectAdapter(this, weightData,2) ;
			}
			mListView.setAdapter(weightAdapter);
			weightAdapter.notifyDataSetChanged();
			mListView.setSelection(weightIndex);
			break;
		case R.id.finishBtn:
			// While the panel is open the button does nothing.
			if (!isShowRepeatLay) {
				// Compares each field's text with the empty string; on a match a toast is shown
				// and the screen stays.
				if(layout1_input.getText().equals("") || layout2_input.getText().equals("")|| layout3_input.getText().equals("")){
					Toast.makeText(this, "请完整填写信息", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent intent=new Intent();
				// isFirst defaults to true when never written, so that case goes to
				// LoginRegisterActivity whatever settag holds.
				if(spf.getBoolean("isFirst", true)){
					intent.setClass(this, LoginRegisterActivity.class);
				}else{
					if(settag.equals("AppHelp")){
					intent.setClass(getApplicationContext(),VerticalScrollLayoutActivity.class);
					}else if(settag.equals("FragmentPage4")){
					intent.setClass(getApplicationContext(),FragmentPage4.class);
					}
				}
				startActivity(intent);
				finish();
			}
			break;
		case R.id.repeat_cancel:
			numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,R.anim.pop_window_out));
			numCotainLay.setVisibility(View.GONE);
			isShowRepeatLay=false;
			break;
		case R.id.repeat_confirm:
			// flag holds a single value, so at most one of these blocks runs; commit writes
			// synchronously before the panel closes.
			if(flag == 1){
				String str1 = ageData.get(ageIndex).getContent();
				layout1_input.setText(str1);
				SharedPreferences.Editor editor = spf.edit();
				// The stored string keeps its unit suffix, for example "160cm", and initView shows
				// it back unchanged.
				editor.putString("age", str1);
				editor.commit();
			}if(flag == 2){
				String str2 = tallData.get(tallIndex).getContent();
				layout2_input.setText(str2);
				SharedPreferences.Editor editor = spf.edit();
				editor.putString("tall", str2);
				editor.commit();
			}if(flag == 3){
				String str3 = weightData.get(weightIndex).getContent();
				layout3_input.setText(str3);
				SharedPreferences.Editor editor = spf.edit();
				editor.putString("weight", str3);
				editor.commit();
			}
			numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,R.anim.pop_window_out));
			numCotainLay.setVisibility(View.GONE);
			isShowRepeatLay=false;
			break;
		default:
			break;
		}
	}
	
	
	
}
