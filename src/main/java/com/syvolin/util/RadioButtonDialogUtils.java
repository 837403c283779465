/*
 * An abstract builder for a single-choice list dialog. A subclass supplies the rows and the width,
 * onCreateDialog builds and shows the dialog, and the confirm button reports the choice through
 * the callback set beforehand.
 */
package com.syvolin.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syvolin.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 单选列表对话框。每行的文字取自getListDate()中每个map的"test"键，
 * 点确定时把选中行的文字交给SelectCallBack，未选时给null。
 */
public abstract class RadioButtonDialogUtils {

	private Context context;
	private String title;
	private SelectCallBack callBack;

	public interface SelectCallBack {
		public void isConfirm(String edString);
	}

	public RadioButtonDialogUtils(Context context, String title) {
		this.context = context;
		this.title = title;
	}

	protected abstract ArrayList<HashMap<String, String>> getListDate();

	protected abstract int getDialogWidth();

	public void setCallBack(SelectCallBack callBack) {
		this.callBack = callBack;
	}

	public Dialog onCreateDialog() {
		// getListDate is called once per dialog. The same list backs the adapter and the lookup on
		// confirm, so their positions match.
		final ArrayList<HashMap<String, String>> list = getListDate();
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_radioitem);
		((TextView) dialog.findViewById(R.id.tx_title)).setText(title);

		final ListView listView = (ListView) dialog.findViewById(R.id.lv_dialog);
		// Single choice mode makes the list track the checked row that getCheckedItemPosition
		// reads on confirm.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new SimpleAdapter(context, list,
				android.R.layout.simple_list_item_single_choice, new String[] { "test" },
				new int[] { android.R.id.text1 }));

		Button confirm = (Button) dialog.findViewById(R.id.confirmU);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				int position = listView.getCheckedItemPosition();
				if (position == ListView.INVALID_POSITION) {
					// callBack is used without a null check, so setCallBack must come before the
					// user can press confirm.
					callBack.isConfirm(null);
				} else {
					callBack.isConfirm(list.get(position).get("test"));
				}
			}
		});

		dialog.show();
		// The width is set on the window after show, with the height wrapping the content.
		dialog.getWindow().setLayout(getDialogWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
