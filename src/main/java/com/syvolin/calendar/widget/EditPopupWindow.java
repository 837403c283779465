/*
 * A bottom popup for editing last night's sleep span. The first constructor reads the shown span
 * "HH:mm-HH:mm", calls the subclass hook beforeInitView, and then inflates the layout. It shows
 * either a custom span from SharedPreferences or the passed one, and then calls initView. On OK it
 * measures the span on the days chosen by the "今天"/"昨天" labels and, if the span lasts at least
 * four hours, saves it through iYyeeSleepTempLogHelper.ChangeSleepTime. It then sends message 1 to
 * the caller's Handler and closes. The second constructor builds the same layout with only Cancel
 * and outside-touch dismissal wired.
 */
package com.syvolin.calendar.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.activity.R;
import com.syvolin.dao.iYyeeSleepTempLogHelper;
import com.syvolin.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class EditPopupWindow extends PopupWindow {
    protected Context context;
    protected TextView left_date_time;
    protected TextView right_date_time;
    private TextView sleep_time_tv;
    protected TimePicker timePicker_sleep;
    protected TimePicker timePicker_wake;
    protected TextView time_sleep;
    protected TextView time_wake;
    private TextView edit_cancel;
    private TextView edit_ok;
    protected View popView;
    protected iYyeeSleepTempLogHelper helper;
    /**
     * One day before the popup was built, from helper.addDate; it is the first argument of every
     * ChangeSleepTime call.
     */
    protected Date yestoday;
    protected String yestodayStr;
    private Handler myHandler;
    private String fall_time;
    private String wake_time;
    /**
     * The span passed in through sleep_time_tv, split into hour and minute parts.
     */
    private int fall_hour;
    private int fall_minute;
    private int wake_hour;
    private int wake_minute;
    /**
     * The custom span stored in SharedPreferences, defaulting to the passed span.
     */
    private int customer_sleep_temp_hour;
    private int customer_sleep_temp_minute;
    private int customer_wake_temp_hour;
    private int customer_wake_temp_minute;
    private String customer_date;
    /**
     * A "yyyy-MM-dd" formatter, shared by construction (yestodayStr) and the OK handler
     * (todayStr).
     */
    private SimpleDateFormat sdf;
    private String todayStr;
    SharedPreferences sp;
    private LinearLayout ll_time;

    /**
     * Called from the first constructor before any view is inflated, so popView and the view
     * fields are still null. Subclass fields with initializers are also not assigned yet, because
     * the superclass constructor runs first.
     */
    protected abstract void beforeInitView();

    public EditPopupWindow(Context context, TextView sleep_time_tv, Handler myHandler, SharedPreferences sp_temp) {
        this.context = context;
        this.sleep_time_tv = sleep_time_tv;
        this.myHandler = myHandler;
        this.sp = sp_temp;
        beforeInitView();
        initPop();
    }

    /**
     * The chain runs initPop, then init, then initPopWindow and initView. An override that does
     * not call super skips inflating and wiring the popup.
     */
    protected void initPop() {
        init();
    }

    protected void init() {
        initPopWindow();
        initView();
    }

    private void initPopWindow() {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = layoutInflater.inflate(
                R.layout.time_date_picker_dialog, null);
        timePicker_sleep = (TimePicker) popView.findViewById(R.id.timePicker_sleep);
        ll_time = (LinearLayout) popView.findViewById(R.id.ll_time);
        timePicker_wake = (TimePicker) popView.findViewById(R.id.timePicker_wake);
        time_sleep = (TextView) popView.findViewById(R.id.time_sleep);
        left_date_time = (TextView) popView.findViewById(R.id.left_date_time);
        right_date_time = (TextView) popView.findViewById(R.id.right_date_time);
        time_wake = (TextView) popView.findViewById(R.id.time_wake);
        // sleep_time_tv must read "H:m-H:m", for example "23:30-07:15", which gives fall 23:30 and
        // wake 7:15. Text without "-" or ":" throws ArrayIndexOutOfBoundsException, and
        // non-numbers throw NumberFormatException, out of the constructor.
        fall_time = sleep_time_tv.getText().toString().split("-")[0];
        wake_time = sleep_time_tv.getText().toString().split("-")[1];
        fall_hour = Integer.parseInt(fall_time.split(":")[0]);
        fall_minute = Integer.parseInt(fall_time.split(":")[1]);
        wake_hour = Integer.parseInt(wake_time.split(":")[0]);
        wake_minute = Integer.parseInt(wake_time.split(":")[1]);
        helper = new iYyeeSleepTempLogHelper(context);
        try {
            yestoday = helper.addDate(new Date(), -1L);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        yestodayStr = sdf.format(yestoday);
        Log.i("hhh", fall_time + "=" + wake_time);
        // Each key falls back to the passed value, so when none is stored the four customs equal
        // the passed span.
        customer_sleep_temp_hour = sp.getInt("customer_sleep_temp_hour", fall_hour);
        customer_sleep_temp_minute = sp.getInt("customer_sleep_temp_minute", fall_minute);
        customer_wake_temp_hour = sp.getInt("customer_wake_temp_hour", wake_hour);
        customer_wake_temp_minute = sp.getInt("customer_wake_temp_minute", wake_minute);
        // The default "0" never equals a yyyy-MM-dd string, so nothing stored means the passed
        // span is shown.
        customer_date = sp.getString("customer_date", "0");

        // The stored span is shown only when it was saved for yesterday's date and at least one of
        // its four parts differs from the passed span.
        if (customer_date.equals(yestodayStr)
                && (customer_sleep_temp_hour != fall_hour
                || customer_sleep_temp_minute != fall_minute
                || customer_wake_temp_hour != wake_hour || customer_wake_temp_minute != wake_minute)) {
            // Pads each part below 10 with a zero: hour 7 and minute 5 give "07:05", and hour 23
            // with minute 5 gives "23:05".
            if (customer_sleep_temp_hour <= 9 && customer_sleep_temp_minute <= 9) {
                time_sleep.setText("0" + customer_sleep_temp_hour + ":0" + customer_sleep_temp_minute);
            } else if (customer_sleep_temp_hour <= 9 && customer_sleep_temp_minute > 9) {
                time_sleep.setText("0" + customer_sleep_temp_hour + ":" + customer_sleep_temp_minute);
            } else if (customer_sleep_temp_hour > 9 && customer_sleep_temp_minute <= 9) {
                time_sleep.setText(customer_sleep_temp_hour + ":0" + customer_sleep_temp_minute);
            } else {
                time_sleep.setText(customer_sleep_temp_hour + ":" + customer_sleep_temp_minute);
            }
            if (customer_wake_temp_hour <= 9 && customer_wake_temp_minute <= 9) {
                time_wake.setText("0" + customer_wake_temp_hour + ":0" + customer_wake_temp_minute);
            } else if (customer_wake_temp_hour <= 9 && customer_wake_temp_minute > 9) {
                time_wake.setText("0" + customer_wake_temp_hour + ":" + customer_wake_temp_minute);
            } else if (customer_wake_temp_hour > 9 && customer_wake_temp_minute <= 9) {
                time_wake.setText(customer_wake_temp_hour + ":0" + customer_wake_temp_minute);
            } else {
                time_wake.setText(customer_wake_temp_hour + ":" + customer_wake_temp_minute);
            }
            Log.i("14", "14");
        } else {
            Log.i("14", "15");
            // The passed strings are shown exactly as they were written in sleep_time_tv.
            time_sleep.setText(fall_time);
            time_wake.setText(wake_time);
        }

        edit_cancel = (TextView) popView.findViewById(R.id.cancel);
        edit_ok = (TextView) popView.findViewById(R.id.ok);
        edit_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes without saving or messaging the Handler.
                dismiss();
            }
        });
        edit_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // This local formatter holds the full date-time pattern, while todayStr uses
                    // the outer date-only sdf. todayStr is recomputed on each click, so "today" is
                    // the click's date.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    todayStr = EditPopupWindow.this.sdf.format(new Date());
                    Log.i("yes", "Yestoday:" + yestodayStr);
                    Log.i("yes", yestodayStr + " " + time_sleep.getText().toString() + ":00");
                    Log.i("yes", todayStr + " " + time_wake.getText().toString() + ":00");
                    // Duration in hours, from the sleep time to the wake time on the days their
                    // labels say (今天 today, else yesterday). For example, 昨天 23:00 to 今天 07:00
                    // gives 8.0. The 60.0 forces floating-point division.
                    String sleepDay = left_date_time.getText().toString().equals("今天") ? todayStr : yestodayStr;
                    String wakeDay = right_date_time.getText().toString().equals("今天") ? todayStr : yestodayStr;
                    double duration = (sdf.parse(wakeDay + " " + time_wake.getText().toString() + ":00").getTime() - sdf
                            .parse(sleepDay + " " + time_sleep.getText().toString() + ":00").getTime())
                            / (1000 * 60 * 60.0);
                    Log.i("yes", "duration:" + duration);
                    // Four hours is the minimum. For example, 昨天 23:00 to 今天 02:30 is 3.5, which
                    // shows the toast asking for a span over 4 hours. A negative span shows the
                    // toast asking for a reasonable span, and either toast keeps the popup open.
                    if (duration >= 4) {
                        // The day labels pick the dates passed to ChangeSleepTime. The other pair,
                        // 今天 then 昨天, is a negative span and never gets here.
                        if (left_date_time.getText().toString().equals("今天")
                                && right_date_time.getText().toString()
                                .equals("今天")) {
                            // Only the two time strings change between branches: they are built on
                            // todayStr or yestodayStr as the labels say.
                            helper.ChangeSleepTime(yestoday, todayStr + " "
                                    + time_sleep.getText().toString() + ":00", todayStr
                                    + " " + time_wake.getText().toString()
                                    + ":00");
                            Log.i("yes", todayStr + " " + time_sleep.getText().toString()
                                    + ":00" + "," + todayStr + " "
                                    + time_wake.getText().toString() + ":00");
                        } else if (left_date_time.getText().toString().equals("昨天")
                                && right_date_time.getText().toString()
                                .equals("今天")) {
                            helper.ChangeSleepTime(yestoday, yestodayStr + " "
                                    + time_sleep.getText().toString() + ":00", todayStr
                                    + " " + time_wake.getText().toString()
                                    + ":00");
                            Log.i("yes", yestodayStr + " "
                                    + time_sleep.getText().toString() + ":00" + "," + todayStr
                                    + " " + time_wake.getText().toString() + ":00");
                        } else if (left_date_time.getText().toString().equals("昨天")
                                && right_date_time.getText().toString()
                                .equals("昨天")) {
                            helper.ChangeSleepTime(yestoday, yestodayStr + " "
                                    + time_sleep.getText().toString() + ":00", yestodayStr
                                    + " " + time_wake.getText().toString()
                                    + ":00");
                            Log.i("yes", yestodayStr + " "
                                    + time_sleep.getText().toString() + ":00" + "," + yestodayStr
                                    + " " + time_wake.getText().toString() + ":00");
                        }
                        // Message what = 1 goes out only after a save branch was tried, and then
                        // the popup closes.
                        Message msg = myHandler.obtainMessage();
                        msg.what = 1;
                        myHandler.sendMessage(msg);
                        dismiss();

                    } else if (duration >= 0 && duration < 4) {
                        Toast.makeText(context, "请输入超过4小时的时段", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(context, "请输入合理的时段", Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (ParseException e) {
                    // Time text that does not parse as HH:mm ends here: nothing is saved and the
                    // popup stays open.
                    e.printStackTrace();
                }
            }
        });
        this.setContentView(popView);
        // Full width and content height; focusable so that touches and the back key go to the
        // popup.
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        AnimationSet animationSet = new AnimationSet(true);
        // Slides ll_time up from one of its own heights below to its place over 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        ll_time.startAnimation(animationSet);
        // ARGB half-transparent black (alpha 0x80) behind the content.
        ColorDrawable dw = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(dw);
        // A press above the top edge reported by ll_time closes the popup. Returning true consumes
        // every touch on popView.
        popView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = popView.findViewById(R.id.ll_time)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    protected abstract void initView();

    public void setViewID(int viewID) {
        this.viewID = viewID;
    }

    private int viewID;

    /**
     * Unlike the first constructor, this one does not call beforeInitView or initView and does not
     * read any span. It leaves context, helper and the time views unset, and it uses the
     * anim_add_bottombar style instead of the manual slide.
     */
    public EditPopupWindow(Activity context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = layoutInflater.inflate(
                R.layout.time_date_picker_dialog, null);
        edit_cancel = (TextView) popView.findViewById(R.id.cancel);
        edit_ok = (TextView) popView.findViewById(R.id.ok);
        edit_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        edit_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        this.setContentView(popView);
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.anim_add_bottombar);
        ColorDrawable dw = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(dw);
        popView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = popView.findViewById(R.id.ll_time)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
}
