/*
 * Runs the settings screen, using the "syvolin" SharedPreferences file. It covers a precision
 * choice between two fixed values, a Celsius/Fahrenheit toggle saved as an int, and an account row
 * whose text and click target depend on VerticalScrollLayoutActivity.isLogin. onCreate opens the
 * preferences and fills the precision list once. onResume looks up the views again and re-reads
 * the saved values, so changes made on the login screen show up on return. Clicking the precision
 * row slides a bottom panel in or out and binds the shared ListView to the precision adapter;
 * confirm saves the entry at jingDuIndex.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syvolin.adapter.DialogSelectAdapter;
import com.syvolin.bean.DialogSelectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页面
 */
public class FragmentPage4 extends Activity implements View.OnClickListener {

	TextView accountTV;// 账户名称文字
	// 用户是否已登录，true已登录，false未登录
	public static final boolean LOGIN_SUCCESS = true;
	public static final boolean LOGIN_FAILURE = false;
	/**
	 * Static, so one value is shared by every instance; only setLoginStatus writes it, while the
	 * login checks in this class read VerticalScrollLayoutActivity.isLogin instead.
	 */
	public static boolean LOGIN_STATUS = LOGIN_FAILURE;
	/**
	 * Set in onCreate and used for the precision value; sp and editor below are set in onResume
	 * and point at the same "syvolin" file.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences sp;
	/**
	 * Used by the temperature toggle listener, so onResume must run before any toggle change is
	 * saved.
	 */
	SharedPreferences.Editor editor;
	LinearLayout accuracyLL;// 精度调整
	LinearLayout loginLL;// 点击此处登录
	ToggleButton sheshiTB;// 摄氏/华氏
	RelativeLayout back;
	private ListView mListView;
	/**
	 * Decides whether the next precision-row click slides the panel in or out; cancel and confirm
	 * reset it to false after hiding the panel.
	 */
	private boolean isShowRepeatLay = false; // 精度布局是否显示

	private LinearLayout numCotainLay;
	TextView cancelBtn;
	TextView confirmBtn;

	// 精度数据展示
	private TextView jingdu_tv;
	private LinearLayout jingdu_layout;
	private LinearLayout period_setting_layout;

	/**
	 * 这里listview的复用, flag = 1,用于展示精度数据
	 */
	public int jingDuIndex = 0;
	private DialogSelectAdapter jingDuAdapter;
	List<DialogSelectBean> jingDuData = new ArrayList<DialogSelectBean>();
	/**
	 * Confirm saves the precision only while this is 1; the precision row sets it back to 1 before
	 * showing the list.
	 */
	public int flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_page4);

		sharedPreferences = getSharedPreferences("syvolin",
				Activity.MODE_PRIVATE);
		// Filled here and not in onResume, so the list keeps exactly two entries however often the
		// screen resumes.
		initJingDuData();
	}

	/**
	 * 精度调整
	 */
	private void initJingDuData() {
		// Insertion order fixes the indexes: 0 is "0.01" and 1 is "0.1".
		DialogSelectBean dialogSelectBean = new DialogSelectBean();
		dialogSelectBean.setContent("0.01");
		jingDuData.add(dialogSelectBean);
		DialogSelectBean dialogSelectBean2 = new DialogSelectBean();
		dialogSelectBean2.setContent("0.1");
		jingDuData.add(dialogSelectBean2);

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("0418", "Fragment4===onResume");
		sp = getSharedPreferences("syvolin", Activity.MODE_PRIVATE);
		editor = sp.edit();
		initView();// 将用户信息显示在设置界面上
	}

	private void initView() {

		mListView = (ListView) findViewById(R.id.listview);
		numCotainLay = (LinearLayout) findViewById(R.id.bottom_lay);
		cancelBtn = (TextView) findViewById(R.id.repeat_cancel);
		confirmBtn = (TextView) findViewById(R.id.repeat_confirm);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		back = (RelativeLayout) findViewById(R.id.back);// 返回按钮
		back.setOnClickListener(this);

		// 设置精度调整
		jingdu_tv = (TextView) findViewById(R.id.jingdu_tv);
		// A missing key reads as "0", which means nothing has been saved, and the layout's own
		// text stays. A saved value such as "0.1" replaces it.
		if (!sharedPreferences.getString("jingDuData", "0").equals("0")) {
			jingdu_tv.setText(sharedPreferences.getString("jingDuData", "1"));
		}

		jingdu_layout = (LinearLayout) findViewById(R.id.jingdu_layout);
		jingdu_layout.setOnClickListener(this);

		period_setting_layout = (LinearLayout) findViewById(R.id.period_setting_layout);
		period_setting_layout.setOnClickListener(this);

		accountTV = (TextView) findViewById(R.id.account_tv);

		loginLL = (LinearLayout) findViewById(R.id.login_layout);
		loginLL.setOnClickListener(this);

		sheshiTB = (ToggleButton) findViewById(R.id.temperature_toggle);

		// 0 means Celsius (checked, drawable c) and 1 means Fahrenheit (drawable f); a missing key
		// falls back to Celsius.
		int temperatureUnit = sp.getInt("temperatureUnit", 0);// 读取温度单位

		// On the first pass the state is restored before the listener is attached, so restoring it
		// does not write back to preferences.
		sheshiTB.setChecked(temperatureUnit == 0);
		if (temperatureUnit == 0) {
			sheshiTB.setBackgroundResource(R.drawable.c);
		} else {
			sheshiTB.setBackgroundResource(R.drawable.f);
		}

		sheshiTB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							sheshiTB.setBackgroundResource(R.drawable.c);

							editor.putInt("temperatureUnit", 0);
						} else {
							sheshiTB.setBackgroundResource(R.drawable.f);

							editor.putInt("temperatureUnit", 1);
						}
						// commit writes synchronously, so the unit is stored before the handler
						// returns.
						editor.commit();
					}
				});
		// The name comes from the "uname" key that LoginActivity saves after a successful login;
		// if it is missing, the prompt text is used.
		if (VerticalScrollLayoutActivity.isLogin) {
			Log.i("0418", "用户已登录");
			String account = this.getSharedPreferences("syvolin",
					MODE_PRIVATE).getString("uname", "点击登录");
			accountTV.setText(account);
		} else {
			Log.i("0418", "用户未登录");
			accountTV.setText("点击登录");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			this.finish();// 关闭activity
			break;
		case R.id.login_layout:
			intent = new Intent();
			if (VerticalScrollLayoutActivity.isLogin == LOGIN_FAILURE) {// 未登录点击跳转到登录界面
				intent.setClass(this, LoginActivity.class);
			} else {// 已登录点击跳转到用户信息界面
				intent.setClass(this, AccountInfoActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.period_setting_layout:
			Intent intent_period = new Intent(this, QuickSettings1.class);
			// Passes this screen's name under "settag" so QuickSettings1 receives which screen
			// opened it.
			intent_period.putExtra("settag", "FragmentPage4");
			startActivity(intent_period);
			break;
		case R.id.jingdu_layout:// 调节精度
			flag = 1;
			// Each click on the row flips the panel: the first click slides it in, the next slides
			// it out and hides it.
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
			// The adapter is created once and reused, but it is set on the ListView on every click
			// because that ListView is shared.
			if (jingDuAdapter == null) {
				jingDuAdapter = new DialogSelectAdapter(this, jingDuData, 3);
			}
			mListView.setAdapter(jingDuAdapter);
			jingDuAdapter.notifyDataSetChanged();
			mListView.setSelection(jingDuIndex);
			break;
		case R.id.repeat_cancel:
			numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.pop_window_out));
			numCotainLay.setVisibility(View.GONE);
			isShowRepeatLay = false;
			break;
		case R.id.repeat_confirm:
			// Any other flag value just closes the panel without saving.
			if (flag == 1) {
				String jingDuStr = jingDuData.get(jingDuIndex).getContent();
				jingdu_tv.setText(jingDuStr);
				// This local editor hides the field of the same name and commits through
				// sharedPreferences to the same "syvolin" file.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("jingDuData", jingDuStr);
				editor.commit();
			}

			numCotainLay.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.pop_window_out));
			numCotainLay.setVisibility(View.GONE);
			isShowRepeatLay = false;
			break;
		}
	}

	/**
	 * Writes the static field, so every instance sees the new value.
	 */
	public void setLoginStatus(boolean loginStatus) {
		LOGIN_STATUS = loginStatus;
	}

}
