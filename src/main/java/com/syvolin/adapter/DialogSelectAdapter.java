/*
 * Adapter for a single-choice dialog list. Each row shows an item's content and shows a check mark
 * only on the item marked checked. Tapping a row clears every checked flag, checks that row and
 * redraws. It then writes the row position into a field of the hosting context, chosen by
 * activityNum (0 AddPlanActivity, 1 QuickSettings1, 2 QuickSettings2, 3 FragmentPage4) and, for 1
 * to 3, by that host's flag. The context must be the class that activityNum names, or the cast
 * throws ClassCastException.
 */
package com.syvolin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvolin.activity.AddPlanActivity;
import com.syvolin.activity.FragmentPage4;
import com.syvolin.activity.QuickSettings1;
import com.syvolin.activity.QuickSettings2;
import com.syvolin.activity.R;
import com.syvolin.bean.DialogSelectBean;
import com.syvolin.model.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DialogSelectAdapter extends BaseAdapter {
	public List<DialogSelectBean> mDatas = new ArrayList<DialogSelectBean>();
	public DialogSelectBean selectBean;
	/**
	 * Suffix appended to every row's text; it stays empty in this class.
	 */
	private String fuhao = "";
	/**
	 * Records the last checked position seen while rendering or the last tapped position.
	 */
	private int clickIndex = 0;
	Context context;
	private SharedPreferences spf;
	private int activityNum;
	private boolean isSheshi;

	public DialogSelectAdapter(Context context, List<DialogSelectBean> data,
			int num) {
		this.mDatas = data;
		this.activityNum = num;
		this.context = context;
		spf = context.getSharedPreferences("syvolin", Context.MODE_PRIVATE);
				
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		int tmp = R.layout.record_repeat_item;

		// The holder is stored with setTag(vh), not under this key, so getTag(tmp) stays null and
		// a fresh row is inflated on every call.
		if (convertView == null || convertView.getTag(tmp) == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.record_repeat_item, null);
			vh = new ViewHolder();
			vh.text1 = (TextView) convertView.findViewById(R.id.name_txt);
			vh.text2 = (TextView) convertView.findViewById(R.id.check_txt);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag(tmp);
		}

		vh.text1.setText(mDatas.get(position).getContent() + fuhao);
		if (mDatas.get(position).isIschecked()) {
			// Rendering a checked row also updates clickIndex.
			clickIndex = position;
			// Both branches use a white background; only the check mark's visibility differs.
			convertView.setBackgroundResource(R.color.white);
			vh.text2.setVisibility(View.VISIBLE);
		} else {
			convertView.setBackgroundResource(R.color.white);
			vh.text2.setVisibility(View.INVISIBLE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickIndex = position;
				// Clearing every flag before setting one keeps at most one item checked after a
				// tap.
				for (int i = 0; i < mDatas.size(); i++) {
					if (mDatas.get(i).isIschecked()) {
						mDatas.get(i).setIschecked(false);
					}
				}
				mDatas.get(position).setIschecked(true);
				DialogSelectAdapter.this.notifyDataSetChanged();

				// The host field receives the list position, not the item's content.
				if (activityNum == 0) { // AddPlanActivity
					((AddPlanActivity) context).temperatureSelectIndex = position;
				}
				if (activityNum == 1) { // QuickSettings1体温单位、经前天数、经期天数
					// Flag 2 sets the days-before-period index, 3 the period-length index, and 1
					// changes nothing.
					if (((QuickSettings1)context).flag == 2){
						((QuickSettings1)context).yjDaysIndex = position;
					} else if (((QuickSettings1)context).flag == 3) {
						((QuickSettings1)context).periodDaysIndex = position;
					} else if (((QuickSettings1)context).flag == 1) {
						
					}
				}
				if (activityNum == 2) { // QuickSettings2身高、体重、年龄
					if (((QuickSettings2)context).flag == 1) { // 年龄
						((QuickSettings2)context).ageIndex = position;
					} else if (((QuickSettings2)context).flag == 2) { // 身高
						((QuickSettings2)context).tallIndex = position;
					} else if (((QuickSettings2)context).flag == 3) { // 体重
						((QuickSettings2)context).weightIndex = position;
					}
				}
				if (activityNum == 3) { // FragmentPage4精度
					if (((FragmentPage4)context).flag == 1) { // 精度
						((FragmentPage4)context).jingDuIndex = position;
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return (mDatas == null) ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// A non-null list still throws for a position outside its range.
		return (mDatas == null) ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

}
