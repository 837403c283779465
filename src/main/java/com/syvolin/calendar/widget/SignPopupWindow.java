/*
 * Shows a full-width popup with a text field for the note on one date. The field is prefilled from
 * the given label unless the label still holds the placeholder prompt. Confirming blank text
 * deletes that date's body log row and sends message 9 with the placeholder; otherwise it saves
 * the trimmed note and sends message 3 with the text. Pressing cancel, or touching the dimmed area
 * above the content, dismisses the popup without saving.
 */
package com.syvolin.calendar.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvolin.activity.R;
import com.syvolin.dao.iYyeeBodyLogHelper;
import com.syvolin.dao.iYyeeMenstrualHelper_New;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 备注弹框功能
 */
public class SignPopupWindow extends PopupWindow {

	iYyeeMenstrualHelper_New helper_new;
	private TextView add_cancel;
	private TextView add_sure;
	private EditText et_add;
	private View popupAddWindow;
	private LinearLayout pop_layout;
	Context mContext;
	Date focusDate;

	public SignPopupWindow(Activity context, TextView add_tv, final Handler myHandler, Date date) {
		super(context);
		mContext = context;
		focusDate = date;
		helper_new = new iYyeeMenstrualHelper_New(mContext);
		final iYyeeBodyLogHelper helper = new iYyeeBodyLogHelper(mContext);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		popupAddWindow = inflater.inflate(R.layout.activity_add, null);
		add_cancel = (TextView) popupAddWindow.findViewById(R.id.add_cancel);
		add_sure = (TextView) popupAddWindow.findViewById(R.id.add_sure);
		et_add = (EditText) popupAddWindow.findViewById(R.id.et_add);

		et_add.setFocusable(true);
		et_add.requestFocus();
		et_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_add.setCursorVisible(true);
			}
		});

		pop_layout = (LinearLayout) popupAddWindow.findViewById(R.id.pop_layout);


		// The label shows the placeholder when no note exists, so only a real note is copied into
		// the field.
		if (!"备注当日特殊情况".equals(add_tv.getText().toString())) {
			Log.i("l", "====popupwindow===:" +add_tv.getText().toString());
			et_add.setText(add_tv.getText().toString());
		}

		add_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SignPopupWindow.this.dismiss();
			}
		});

		add_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input also takes the delete branch, since trimming it leaves
				// nothing.
				if (et_add.getText().toString().length() == 0 || "".equals(et_add.getText().toString().trim())) {
					//如果备注时间是空的，即备注显示为当前默认显示的字符，该经期数据就没必要在表中保留了
					//对表中的该日期数据清零
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Rows are keyed by the day formatted as yyyy-MM-dd, so the time part of
					// focusDate plays no role.
					helper.DeleteBodyByLogDate(sdf.format(focusDate));
					Message message = myHandler.obtainMessage();
					message.what = 9;
					message.obj = "备注当日特殊情况";
					myHandler.sendMessage(message);
				}else{
					// The stored note is trimmed, while the message below carries the text exactly
					// as typed.
					helper_new.setBakByDate(focusDate, et_add.getText().toString().trim());
					Message message = myHandler.obtainMessage();
					message.what = 3;
					message.obj = et_add.getText().toString();
					myHandler.sendMessage(message);
				}
				SignPopupWindow.this.dismiss();
			}
		});
		this.setContentView(popupAddWindow);
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.setWidth(width);
		this.setHeight(height);
		// Focusable so the EditText inside the popup can take keyboard input.
		this.setFocusable(true);
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		// Half-transparent black (alpha 0x80) fills the popup area not covered by its content.
		ColorDrawable dw = new ColorDrawable(0x80000000);
		this.setBackgroundDrawable(dw);
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard, showing it if it is hidden, for the focused field.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		popupAddWindow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout is measured in the root view's coordinates, the same frame
				// as the touch y. A press with a smaller y therefore lies in the dimmed strip
				// above the content.
				int height = popupAddWindow.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (y < height) {
						SignPopupWindow.this.dismiss();
					}
				}
				// Returning true marks each touch that reaches the root as handled.
				return true;
			}
		});

	}

}
