/*
 * Shows a modal, dimmed progress dialog whose bar counts toward a total built from sync and
 * temperature minutes. The static show method creates the single dialog and the static views that
 * setMessage, setStatusMessage and the progress methods use, so it must run first. Progress
 * reaches the views only through syncHandler. A what-7 message sets the bar and an "n/max" label.
 * A what-8 message, posted twenty seconds after show, closes the dialog with a toast if that label
 * still reads "0/max".
 */
package com.syvolin.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.activity.R;

public class SyncProgressbar extends Dialog {

	private static SyncProgressbar dialog;
	private static TextView txt;
	private static TextView process_message;
	private static ProgressBar pb_progress;
	private static IntentFilter mFilter;
	private static Context contexts;
	private static int SyncMinutes = 0;
	private static String templasttime;
	private static long MaxSync = 0;
	private static int loadMinutes;
	/**
	 * Created when the class initialises, so it handles messages on the looper of the thread that
	 * first uses the class, and that thread must have one.
	 */
	private static Handler syncHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
		Log.i("T0526", "msg:"+msg);
			// Every message must carry an Integer in obj, even what 8, which ignores the value;
			// otherwise this cast throws.
			int progress = (Integer) msg.obj;
			switch (msg.what) {
			case 7:
				Log.i("T0526", "i:" + progress);
				pb_progress.setProgress(progress);
				// With a maximum of 480 and progress 3, the label becomes "3/480".
				setMessage(progress + "/" + pb_progress.getMax());
				break;
			case 8:
				// Closes the dialog only while the label still holds the initial "0/max" text set
				// in show, that is, when no what-7 update has arrived.
				if (dialog != null
						&& txt.getText().equals(
								"0" + "/" + pb_progress.getMax())) {
					Log.i("T0526", "txt.getText():0" + txt.getText());
					Toast.makeText(contexts, "蓝牙未连接上,请打开手机蓝牙或轻按小怡",
							Toast.LENGTH_LONG).show();
					dialog.dialogDismiss();
				}
			}
		}
	};
	/**
	 * Incremented before each send, so the first setTempProgress call reports 2.
	 */
	int j = 1;
	public SyncProgressbar(Context context, int theme) {
		super(context, theme);
	}

	public SyncProgressbar(Context context) {
		super(context);
	}

	/**
	 * 当窗口获得或失去焦点
	 * 
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);

		AnimationDrawable spinner = (AnimationDrawable) imageView
				.getBackground();

		spinner.start();
	}

	public static void setMessage(CharSequence message) {
		if (message != null && message.length() > 0) {
			dialog.findViewById(R.id.sync_message).setVisibility(View.VISIBLE);
			// Stored statically so that the what-8 check compares against the text last written
			// here.
			txt = (TextView) dialog.findViewById(R.id.sync_message);
			txt.setText(message);
			txt.invalidate();
		}
	}

	public static void setStatusMessage(CharSequence message) {
		if (message != null && message.length() > 0) {
			
			dialog.findViewById(R.id.txt_message).setVisibility(View.VISIBLE);
			process_message = (TextView) dialog.findViewById(R.id.txt_message);
			process_message.setText(message);
			process_message.invalidate();
			// Only this exact status text reveals the count label and the progress bar that show
			// hid.
			if(message.equals("正在同步数据...")){
				dialog.findViewById(R.id.sync_message).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.pb_progress).setVisibility(View.VISIBLE);
			}
		}
	}

	public void dialogDismiss() {

		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// Also dismisses the receiver, which is a different object from the static dialog once
		// show has been called again.
		super.dismiss();
	}

	public void setTempProgress() {

		// Each call starts a new thread that posts one what-7 message; the view update itself runs
		// on syncHandler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = syncHandler.obtainMessage();
				message.what = 7;
					
					j++;
					message.obj = j;
					Log.i("T0526", "nowsleep"+j);
					syncHandler.sendMessage(message);
				
			}
		}).start();

	}
	 
	public int getTempProgress() {

		return pb_progress.getProgress();
	}

	public static SyncProgressbar show(Context context,
			CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, int SyncMinutes,
			int CountTemperatureMinutes) {
		SyncProgressbar.setContext(context);
		SyncProgressbar.setSyncMinutes(SyncMinutes);
		// Integer division: 50 temperature minutes give (100 + 100) / 20 = 10.
		loadMinutes =  (CountTemperatureMinutes * 2 + 100) / 20;
		Log.i("T0526", "SyncMinutes:" + SyncMinutes);
		dialog = new SyncProgressbar(context, R.style.Custom_Progress);
		dialog.setTitle("haha");
		dialog.setContentView(R.layout.sync_progress_custom);
		if (message == null || message.length() == 0) {

			dialog.findViewById(R.id.txt_message).setVisibility(View.GONE);
		} else {
			TextView txt_message = (TextView) dialog
					.findViewById(R.id.txt_message);
			txt_message.setText(message);
		}

		pb_progress = (ProgressBar) dialog.findViewById(R.id.pb_progress);
		pb_progress.setVisibility(View.GONE);
		// Uses the SyncMinutes parameter, which hides the static field. With 120 sync minutes and
		// 50 temperature minutes, the maximum is 120 + 300 + 10 + 50 = 480.
		pb_progress.setMax(SyncMinutes + 300 + loadMinutes
				+ CountTemperatureMinutes);
		// Called before the label is hidden, so txt already holds "0/max", the text the what-8
		// check looks for.
		setMessage("0" + "/" + pb_progress.getMax());
		dialog.findViewById(R.id.sync_message).setVisibility(View.GONE);
		
		Log.i("T0526", "loadMinutes:" + loadMinutes);
		Log.i("T0526", "CountTemperatureMinutes:" + CountTemperatureMinutes);
		
		Log.i("T0526", "SyncMinutes+300+loadMinutes+CountTemperatureMinutes:"
				+ (SyncMinutes + 300 + loadMinutes + CountTemperatureMinutes));
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.7f;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		
		new Handler().postDelayed(new Runnable() {

			public void run() {

				Message message = syncHandler.obtainMessage();
				message.what = 8;
				int i = 10000;
				// This value exists only to satisfy the Integer cast in handleMessage; case 8 does
				// not use it.
				message.obj = i;
				Log.i("T0526", "nowsleep" + i);
				syncHandler.sendMessage(message);
			}
		}, 20000);
		return dialog;
	}

	public static void setSyncMinutes(int syncMinutes) {
		SyncMinutes = syncMinutes;
	}
	public static void setContext(Context context) {
		contexts = context;
	}
}
