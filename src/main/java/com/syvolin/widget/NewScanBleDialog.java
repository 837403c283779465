/*
 * Lists the BLE devices held by BLEManager's shared instance in a dialog, starting a scan on show
 * and stopping it on dismiss. The adapter wraps the manager's own list, so rows redraw only when
 * notifyDataSetChanged is called. A row tap, or a timer that sees exactly one device for about
 * five seconds, passes a list position to onItemConnect. The timer starts in the constructor, so
 * it counts before the dialog is visible, and a dismissed dialog shown again has no auto-connect.
 */
package com.syvolin.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syvolin.activity.R;
import com.syvolin.adapter.DeviceListAdapter;
import com.syvolin.ble.BLEManager;
import com.syvolin.ble.BleDeviceInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 扫描蓝牙设备列表
 * 
 */
public class NewScanBleDialog extends Dialog {
	
	private Context mContext = null;
	private DeviceListAdapter mDeviceAdapter = null;
	private ListView mDeviceListView = null;
	private TextView mScanTimeOutTip = null;
	private Button mCancelButton = null;
	private List<BleDeviceInfo> mDeviceList;
	private Timer timer;
	
	/**
	 * Called only on a row tap, just before the connect; the auto-connect path does not call it.
	 */
	public interface ScanCallbak {
		public void startConnect();
	}
	
	private ScanCallbak mScanCallbak = null;
	
	public NewScanBleDialog(Context context, ScanCallbak scanCallbak) {
		super(context);
		mContext = context;
		mScanCallbak = scanCallbak;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bluetooth);
		mScanTimeOutTip = (TextView) findViewById(R.id.scan_timeout_tip);
		mCancelButton = (Button) findViewById(R.id.negBtn);
		mDeviceListView = (ListView) findViewById(R.id.list_device);
		if (mDeviceListView != null) {
			mDeviceListView.setCacheColorHint(0);
			mDeviceListView.setAlwaysDrawnWithCacheEnabled(true);
		}
		// The adapter shares this list with the manager, so its contents follow the manager's
		// changes.
		mDeviceList = BLEManager.sharedBleManage().getDeviceInfoList();
		mDeviceAdapter = new DeviceListAdapter(mContext, mDeviceList);
		mDeviceListView.setAdapter(mDeviceAdapter);
		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The caller is told before the connect for that list position starts; the
				// auto-connect stops, as the user picked the device.
				timer.cancel();
				mScanCallbak.startConnect();
				BLEManager.sharedBleManage().onItemConnect(position);
			}
		});
		setBtnListener();

		deviceCount = 0;
		autoConnect();
	}

	/**
	 * Each tick reads the adapter count: one device adds 1 to deviceCount, two or more reset it,
	 * none leaves it unchanged. The threshold check runs before the increment, so with one device
	 * from the start, ticks at 0 to 4 s reach 5 and the tick at 5 s connects position 0 and
	 * cancels this task.
	 */
	private void autoConnect() {
		// 只发现一台设备并持续约5秒时，自动连接该设备
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Log.i("0511", mDeviceAdapter.getCount() + "");

				if(deviceCount >= 5){
					BLEManager.sharedBleManage().onItemConnect(0);
					deviceCount = 0;
					cancel();
				}
				if(mDeviceAdapter.getCount() == 1){
					deviceCount ++;
				}
				if(mDeviceAdapter.getCount() >= 2){
					deviceCount = 0;
				}
			}
		};
		// Daemon timer, so it does not keep the process alive. Ticks run on the timer's own
		// thread, not the UI thread, every 1000 ms starting now, until a pick or a dismiss.
		timer = new Timer(true);
		timer.scheduleAtFixedRate(task, 0, 1000);
	}

	/**
	 * Written by the timer thread and reset by the constructor.
	 */
	int deviceCount = 0;
	@Override
	public void show() {
		super.show();
		// Redraws the current list and hides the timeout tip before the new scan starts.
		notifyDataSetChanged();
		BLEManager.sharedBleManage().startScan();
	}
	
	@Override
	public void dismiss() {
		// Any dismiss, including the cancel button, stops the scan and the auto-connect.
		super.dismiss();
		timer.cancel();
		BLEManager.sharedBleManage().stopScan();
	}
	
	private void setBtnListener() {
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * A refresh always hides the tip, so showTimeOutTip lasts only until the next refresh.
	 */
	public void notifyDataSetChanged() {
		mDeviceAdapter.notifyDataSetChanged();
		hideTimeOutTip();
	}
	
	public void showTimeOutTip() {
		if(mScanTimeOutTip != null && mScanTimeOutTip.getVisibility() != View.VISIBLE) {
			mScanTimeOutTip.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideTimeOutTip() {
		if(mScanTimeOutTip != null && mScanTimeOutTip.getVisibility() != View.GONE) {
			mScanTimeOutTip.setVisibility(View.GONE);
		}
	}
}
