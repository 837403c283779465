/*
 * Builds and shows a centred, dimmed, modal progress dialog with an animated spinner and an
 * optional message. The static show method creates the dialog and keeps it in a static field, so
 * show must run before anything else. setMessage and dialogDismiss act on that field, not on the
 * instance they are called on. Twenty seconds after show, a delayed check reads the text last
 * given to setMessage and may close the dialog with a toast.
 */
package com.syvolin.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.activity.R;

public class CustomProgress extends Dialog {

	private static CustomProgress dialog;
	/**
	 * Assigned only in setMessage, so until setMessage runs the timeout check in show finds null
	 * and does nothing.
	 */
	private static TextView txt;
	private static IntentFilter mFilter;
	private static Context contexts;

	public CustomProgress(Context context, int theme) {
		super(context, theme);
	}

	public CustomProgress(Context context) {
		super(context);
	}

	/**
	 * 当窗口获得或失去焦点
	 * 
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, whether focus is gained or lost; the spinner's background
		// must be an AnimationDrawable or the cast throws.
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);

		AnimationDrawable spinner = (AnimationDrawable) imageView
				.getBackground();

		spinner.start();
	}

	public void setMessage(CharSequence message) {
		if (message != null && message.length() > 0) {
			dialog.findViewById(R.id.process_message).setVisibility(
					View.VISIBLE);
			// Kept in the static field so that the delayed check in show can compare it with the
			// connecting text.
			txt = (TextView) dialog.findViewById(R.id.process_message);
			txt.setText(message);
			txt.invalidate();
		}
	}

	public void dialogDismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Shows the progress dialog; after 20 seconds it is dismissed with a
	 * toast if the Bluetooth connection message is still shown.
	 */
	public static CustomProgress show(Context context, CharSequence message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		CustomProgress.setContext(context);
		dialog = new CustomProgress(context, R.style.Custom_Progress);
		dialog.setTitle("haha");
		dialog.setContentView(R.layout.progress_custom);
		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			TextView txt_message = (TextView) dialog.findViewById(R.id.message);
			txt_message.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.7f;
		dialog.getWindow().setAttributes(lp);

		// The Handler binds to the calling thread's looper, so show must be called on a looper
		// thread such as the main one. The runnable reads the static fields only when it fires, so
		// a later call to show changes what it checks.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				if (dialog != null && txt != null
						&& txt.getText().toString().equals("连接蓝牙中...")) {
					Log.i("T0526", "txt.getText():" + txt.getText());
					Toast.makeText(contexts,"蓝牙未连接上,请打开手机蓝牙或轻按小怡",Toast.LENGTH_LONG).show();
					dialog.dialogDismiss();
				}
			}
		}, 20000);
		dialog.show();
		return dialog;
	}
	
	public static void setContext(Context context) {
		contexts = context;
	}
}
