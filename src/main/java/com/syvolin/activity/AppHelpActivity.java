/*
 * Help pager with three pages and a row of dots, one ImageView per page. onCreate inflates the
 * pages, wires the start button on the last page, then adds the dots and hands the pages to
 * GuidePagerAdapter. The start button checks the "isFirst" flag in the "syvolin" preferences. When
 * it is false or absent, the button opens QuickSettings1 with settag "AppHelp"; otherwise it
 * writes false to the flag and opens VerticalScrollLayoutActivity. Both paths finish this screen.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AppHelpActivity extends Activity{
	private ImageView[] pointImages;		 //定义一个ImageView数组，存放定义的ImageView
	private ImageView pointView;
	ViewPager mViewpager;
	LinearLayout viewPointLay;
	GuidePagerAdapter pageAdapter;
	SharedPreferences sdf;
	AppHelpActivity mActivity;

	/**
	 * Pager adapter over a list of views inflated in advance. Pages are added to and removed from
	 * the container rather than rebuilt, and each page view is its own key object.
	 */
	public  class GuidePagerAdapter extends PagerAdapter {
		public List<View> mListViews = new ArrayList<View>();

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			// The returned view is the object that isViewFromObject later compares against the
			// page view.
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	ArrayList<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		mActivity = this;
		// initUI has to run before the dot loop below, which adds views to viewPointLay.
		initUI();
		LayoutInflater inflater = getLayoutInflater();
		View view1 = inflater.inflate(R.layout.help_img1, null);
		View view2 = inflater.inflate(R.layout.help_img2, null);
		View view4 = inflater.inflate(R.layout.help_img4, null);
		final TextView startBtn = (TextView) view4.findViewById(R.id.start_btn);
		startBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text colour follows the button's pressed state at the moment the click is
				// handled.
				if(v.isPressed()){
					startBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
				}else {
					startBtn.setTextColor(mActivity.getResources().getColor(R.color.corner_line));
				}
				sdf = getSharedPreferences("syvolin",
						Context.MODE_PRIVATE);
				Intent intent = new Intent();
				// A missing key reads as false, so a fresh install goes to QuickSettings1.
				if(!sdf.getBoolean("isFirst", false)){
					intent.setClass(AppHelpActivity.this, QuickSettings1.class);
					intent.putExtra("settag", "AppHelp");
					AppHelpActivity.this.startActivity(intent);
					AppHelpActivity.this.finish();
				}else {
					SharedPreferences.Editor editor = sdf.edit();
					// After this write the flag is false, so the next tap from this screen takes
					// the QuickSettings1 path.
					editor.putBoolean("isFirst", false); // 设置开始状态
					editor.commit();
					intent.setClass(AppHelpActivity.this, VerticalScrollLayoutActivity.class);
					AppHelpActivity.this.startActivity(intent);
					AppHelpActivity.this.finish();
				}
				
			}
		});
		
				
		views.add(view1);
		views.add(view2);
		views.add(view4);

		// One dot per page, three here, each padded 5 px on the left and right.
		pointImages = new ImageView[views.size()];
		//将点点加入到ViewGroup中
		for(int i=0;i<views.size();i++){
			pointView=new ImageView(mActivity);
			pointView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			pointView.setPadding(5, 0, 5, 0);
			pointImages[i] = pointView;
			viewPointLay.addView(pointImages[i]);
		}
		if (pageAdapter == null) {
			pageAdapter = new GuidePagerAdapter();
		}

		// The pages are copied into the adapter before setAdapter, so getCount already returns 3.
		pageAdapter.mListViews.addAll(views);
		mViewpager.setAdapter(pageAdapter);
		mViewpager.setCurrentItem(0);
		pageAdapter.notifyDataSetChanged();
	}

	public void initUI() {
		mViewpager = (ViewPager) findViewById(R.id.queue_viewpager);
		viewPointLay = (LinearLayout) findViewById(R.id.viewpoint_lay);
	}

	
}
