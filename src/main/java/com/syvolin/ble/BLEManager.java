/*
 * Runs one shared Bluetooth Low Energy session for the app. It checks adapter support, binds
 * BluetoothLeService, scans for devices whose names start with a device_filter prefix, connects to
 * a picked or remembered device, then sends commands through GATT characteristics. startBleService
 * or receiverBleStateChange leads to startBluetoothLeService, which tears down the old binding and
 * rebinds; onServiceConnected then tells the observer, and scan results flow through
 * mLeScanCallback into addDevice and then either a 5-second selection timer or a direct connect.
 * Connection results come back through gattConnectSuc and gattDisConnect, and discovery finishes
 * in displayServices, which caches the service and pushes the current time. setContext must run
 * first, and most observer callbacks dereference bleObserver without a null check.
 */
package com.syvolin.ble;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.syvolin.activity.R;
import com.syvolin.activity.SyvoLin;
import com.syvolin.dao.iYyeeGetEndDateHelper;
import com.syvolin.dao.iYyeeMenstrualHelper_New;
import com.syvolin.dao.iYyeeSleepTempLogHelper;
import com.syvolin.finals.Constants;
import com.syvolin.service.BluetoothLeService;
import com.syvolin.widget.NewScanBleDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton whose one instance holds all scan, connection and service state, so every caller
 * shares the same device list, selected device and cached GATT service.
 */
public class BLEManager {
	private static final String TAG = "bleManager";

	public static final int REQ_ENABLE_BT = 0x63;
	public static final String ERR_START_ERR = "";
	public static final String ERR_NOT_SUPPORT_BLE = "";
	public static final String ERR_CONNECT_FAIL = "";
	/**
	 * Static rescan flag. gattDisConnect sets it, and while it is set addDevice reconnects to the
	 * scanned device whose MAC matches mBluetoothDevice, and mLeScanCallback skips its
	 * saved-device logic; onConnect clears it again.
	 */
	public static boolean isScanAgain = false;

	private static final int NO_DEVICE = -1;

	private static BluetoothManager mBluetoothManager = null;
	public static final byte battery = 0x00;
	public static final byte current_time = 0x01;
	public static final byte history_2s = 0x02;
	public static final byte history_30ms = 0x01;
	private static BLEManager ble_instance = null;
	private Activity mContext = null;

	private ProgressDialog mProgressDialog;

	// 当前的service
	private BluetoothGattService serv;
	/**
	 * Position in mDeviceInfoList of the device being connected; onConnect and the auto-connect
	 * path mark only this entry as connected, so it must match mBluetoothDevice.
	 */
	private int index;

	iYyeeGetEndDateHelper getEndDateHelper;

	SharedPreferences sp;

	// 同步用的日期字符串
	String[] temp;

	/**
	 * Cleared on every scan result and set only when the 5-second timer broadcasts a list of two
	 * or more device names.
	 */
	boolean hasSendList = false;

	// 设置是否扫描超时
	private boolean isNeedScanTimeout = true;
	// 设置是否连接超超时
	private boolean isNeedConnectTimeout = true;

	private final static int GATT_TIMEOUT = 100;
	// 扫描超时时间 单位：秒
	private int SCAN_TIMEOUT = 5;
	private int CONNECT_TIMEOUT = 10;

	// 增加一个地址
	String connectAddress = "0";

	// 将时间的间隔延迟5秒
	TimerTask tt = null;

	Timer autoConnectTimer;
	TimerTask autoConnectTask;

	/**
	 * One-shot daemon timer that runs tt 5000 ms after the first matching scan result; the task
	 * nulls both so a later scan can open a new window.
	 */
	Timer timer = null;

	/**
	 * Value of the "address" preference; "0" means nothing is bound, and any other value is
	 * compared with the advertised device name rather than the MAC.
	 */
	String originalAddress = "0";

	private boolean mBleSupported = true;
	private boolean mScanning = false;
	private List<BleDeviceInfo> mDeviceInfoList = null;
	private BluetoothAdapter mBtAdapter = null;
	private BluetoothDevice mBluetoothDevice = null;
	/**
	 * Set by the service binding and used for connect, disconnect and close; exit nulls it.
	 */
	private BluetoothLeService mBluetoothLeService = null;
	/**
	 * Taken from BluetoothLeService.getInstance() in startServiceDiscovery; every characteristic
	 * write and notification request goes through this reference.
	 */
	private BluetoothLeService mBtLeService = null;
	private IntentFilter mFilter = null;

	// 设备筛选名称
	private String[] mDeviceFilter = null;

	private BluetoothGatt mBtGatt = null;
	private List<BluetoothGattService> mServiceList = null;
	/**
	 * Set by displayServices and cleared by exit; while it is true, startServiceDiscovery does
	 * nothing.
	 */
	private boolean mServicesRdy = false;
	boolean haveTwoAddress = false;
	private boolean mInitialised = false;
	private NewScanBleDialog mScanBleDialog = null;

	// 设备的数组
	ArrayList<String> deviceList = new ArrayList<String>();

	/**
	 * Receives every status report; setBLEManagerObserver ignores null, so once set it can only be
	 * replaced.
	 */
	private BLEManagerObserver bleObserver = null;

	/**
	 * Private so the instance can only come from sharedBleManage.
	 */
	private BLEManager() {
	}

	/**
	 * Creates the instance lazily on first call; it is static, so state outlives the activity that
	 * first used it.
	 */
	public static BLEManager sharedBleManage() {
		Log.i("0507", "sharedBleManage()");
		if (ble_instance == null) {
			ble_instance = new BLEManager();
		}
		return ble_instance;
	}

	/**
	 * Replaces the activity and reruns init, which builds a new mDeviceInfoList, so earlier scan
	 * results are dropped.
	 */
	public void setContext(Activity context) {
		Log.i("0507", "setContext");
		this.mContext = context;
		init();
	}

	/**
	 * Does nothing without a context; otherwise it loads preferences, the adapter, an empty device
	 * list and the name-prefix filter.
	 */
	private void init() {
		Log.i("0507", "init()");
		if (null == mContext) {
			return;
		}

		// 记录绑定的设备
		sp = mContext.getSharedPreferences(Constants.SHARE_NAME, Context.MODE_PRIVATE);

		// Missing LE support only shows a toast and clears mBleSupported; setup continues, and
		// startScan later reports ERR_NOT_SUPPORT_BLE instead of scanning.
		if (mContext.getPackageManager() == null
				|| mContext.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE) == false) {
			Toast.makeText(mContext, R.string.ble_not_supported,
					Toast.LENGTH_LONG).show();
			mBleSupported = false;
		}

		mBluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBtAdapter = mBluetoothManager.getAdapter();

		if (mBtAdapter == null) {
			Toast.makeText(mContext, R.string.bt_not_supported,
					Toast.LENGTH_LONG).show();
			mBleSupported = false;
		}

		mDeviceInfoList = new ArrayList<BleDeviceInfo>();
		// Prefixes used by checkDeviceFilter; an empty array lets every device through.
		mDeviceFilter = mContext.getResources().getStringArray(
				R.array.device_filter);
	}

	/**
	 * Only stores the two timeouts; unlike the no-argument init, it touches no context or adapter.
	 */
	@Deprecated
	public void init(int scanTimeout, int connectTimeout) {
		setSCAN_TIMEOUT(scanTimeout);
		setCONNECT_TIMEOUT(connectTimeout);
	}

	// 设置监听
	public void setBLEManagerObserver(BLEManagerObserver bleObserver) {
		Log.i("0507", "BLEManager_setBLEManagerObserver()");
		// A null argument leaves the current observer in place.
		if (null != bleObserver) {
			this.bleObserver = bleObserver;
		}
	}

	public void setSCAN_TIMEOUT(int scanTimeout) {
		Log.i("0507", "setSCAN_TIMEOUT()");
		this.SCAN_TIMEOUT = scanTimeout;
	}

	public void setCONNECT_TIMEOUT(int connectTimeout) {
		Log.i("0507", "setCONNECT_TIMEOUT");
		this.CONNECT_TIMEOUT = connectTimeout;
	}

	public boolean isNeedScanTimeout() {
		Log.i("0507", "isNeedScanTimeout");
		return isNeedScanTimeout;
	}

	public void setNeedScanTimeout(boolean isNeedScanTimeout) {
		Log.i("0507", "setNeedScanTimeout");
		this.isNeedScanTimeout = isNeedScanTimeout;
	}

	public boolean isNeedConnectTimeout() {
		Log.i("0507", "isNeedConnectTimeout");
		return isNeedConnectTimeout;
	}

	public void setNeedConnectTimeout(boolean isNeedConnectTimeout) {
		Log.i("0507", "setNeedConnectTimeout");
		this.isNeedConnectTimeout = isNeedConnectTimeout;
	}

	// 获得设备信息的列表
	public List<BleDeviceInfo> getDeviceInfoList() {
		Log.i("0507", "getDeviceInfoList");
		return mDeviceInfoList;
	}

	// 开始启动蓝牙服务
	public void startBleService() {
		Log.i("0507", "startBleService");
		// If the adapter is on, the service is bound at once; otherwise the system enable dialog
		// opens with request code 0, and binding waits for receiverBleStateChange to see STATE_ON.
		if (mBtAdapter.isEnabled()) {
			startBluetoothLeService();
		} else {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mContext.startActivityForResult(enableIntent, 0);
		}
	}

	// 接受蓝牙状态改变的广播
	public void receiverBleStateChange() {
		Log.i("0507", "receiverBleStateChange");
		// Handles the adapter's current state: STATE_ON tells the observer and rebinds the
		// service, STATE_OFF clears mInitialised, and the turning-on and turning-off states are
		// only logged.
		switch (mBtAdapter.getState()) {
		case BluetoothAdapter.STATE_ON:
			bleObserver.onBluetoothStateON();
			startBluetoothLeService();
			break;
		case BluetoothAdapter.STATE_OFF:
			mInitialised = false;
			bleObserver.onBluetoothStateOFF();
			break;
		default:
			Log.w("BLEManager", "Action STATE CHANGED not processed ");
			break;
		}
	}

	public void reGattConnect() {
	}

	public void dis() {
		Log.i("0507", "");
		// Needs both a bound service and a selected device; it disconnects only that device's
		// address.
		mBluetoothLeService.disconnect(mBluetoothDevice.getAddress());
	}

	// 断开蓝牙
	public void disconnectBlueTooth() {
		Log.i("ssss", "mBtAdapter.isEnabled()" + mBtAdapter.isEnabled());
		// Turns off the whole adapter, not one link; the next state broadcast then goes through
		// the STATE_OFF branch of receiverBleStateChange.
		if (mBtAdapter.isEnabled()) {
			mBtAdapter.disable();
		}

	}

	// 已经连接成功
	public void gattConnectSuc(final Intent intent) {
		Log.i("0507", "gattConnectSuc()");
		// A missing status extra counts as GATT_FAILURE, so an intent without a status takes the
		// failure path.
		final int status = intent.getIntExtra("ti.android.ble.common.EXTRA_STATUS",
				BluetoothGatt.GATT_FAILURE);
		// On success the observer hears of the connection and discovery starts; on failure exit
		// clears the list and unbinds the service before startScan refills the list.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// 连接成功后再去发现服务
			Log.i(TAG, "bleObserver:" + bleObserver);
			bleObserver.onBleConnect();
			startServiceDiscovery();
		} else {
			Log.e(TAG, "gattConnectSuc fail");
			bleObserver.onBleDisConnect();
			exit();
			startScan();
		}
	}

	/**
	 * Resets the session: it drops service readiness and the device list, closes the service and
	 * unbinds. Any exception is swallowed, for example unbinding a connection that is not bound,
	 * so repeated calls do not throw.
	 */
	public void exit() {
		Log.i("0507", "exit()");
		try {
			mServicesRdy = false;
			mDeviceInfoList.clear();
			if (mBluetoothLeService != null) {
				mBluetoothLeService.close();
				Log.i("0416", "1");
			}
			if (mServiceConnection != null) {
				mContext.unbindService(mServiceConnection);
				Log.i("0406", "2");
			}
			mBluetoothLeService = null;
		} catch (Exception e) {

		}
	}

	// 连接失败
	public void gattDisConnect(final Intent intent) {

		Log.i("0507", "gattDisConnect()");

		// The status value is read but not used; the branch below depends only on the adapter
		// state.
		intent.getIntExtra("ti.android.ble.common.EXTRA_STATUS",
				BluetoothGatt.GATT_FAILURE);
		// Acts only while the adapter is on. If changeConnect set isChangeDev, nothing is rebound;
		// otherwise isScanAgain is set, so the next scan result with the old MAC reconnects on its
		// own, the service is rebound and the observer hears of the disconnect.
		if (mBtAdapter.getState() == BluetoothAdapter.STATE_ON) {
			if (isChangeDev) {
				Log.i(TAG, "isChangeDev");
			} else {
				Log.i(TAG, "");
				isScanAgain = true;
				startBluetoothLeService();
				bleObserver.onBleDisConnect();
			}

		}

	}

	// 重新扫描设备
	public void startScanAgain() {
		Log.i("0507", "startScanAgain()");
		startScan();
	}

	// 启动蓝牙服务
	private void startBluetoothLeService() {
		// exit runs first so at most one binding is live; the bind result is only logged, and
		// readiness is reported later by onServiceConnected.
		Log.i("0507", "startBluetoothLeService()");
		exit();
		boolean f = bind();
		if (f) {
			Log.d(TAG, "BluetoothLeService - success");
		} else {
			Log.d(TAG, "BluetoothLeService - fail");
		}
	}

	// 绑定蓝牙服务
	private boolean bind() {
		Log.i("0507", "bind()");
		final Intent bindIntent = new Intent(mContext, BluetoothLeService.class);
		// The service is started as well as bound, so it keeps running after the unbindService
		// call in exit.
		mContext.startService(bindIntent);
		final boolean ret = mContext.bindService(bindIntent,
				mServiceConnection, Context.BIND_AUTO_CREATE);
		return ret;
	}

	/**
	 * Returns true only when the adapter is already on; otherwise it opens the enable request and
	 * returns false at once without waiting for the user.
	 */
	public boolean checkBleState() {
		Log.i("0507", "checkBleState()");
		boolean result = false;
		if (!mBtAdapter.isEnabled()) {
			final Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mContext.startActivityForResult(enableIntent, 0);
		} else {
			result = true;
		}
		return result;
	}

	// 开始扫描
	public void startScan() {

		Log.i("0507", "startscan");
		// Calls made while a scan runs are ignored. Otherwise the list is cleared and scanning
		// starts, and if startLeScan refused, mScanning stays false and the observer gets
		// ERR_START_ERR. No timer here stops the scan.
		if (mBleSupported) {
			if (mScanning) {
				Log.i("0507", "isScaning");
			} else {
				mDeviceInfoList.clear();
				scanLeDevice(true);
				if (!mScanning) {
					bleObserver.onError(ERR_START_ERR);
				}
			}
		} else {
			bleObserver.onError(ERR_NOT_SUPPORT_BLE);
		}
	}

	// 停止扫描
	public void stopScan() {
		Log.i("0507", "stopScan()");
		mScanning = false;
		scanLeDevice(mScanning);
	}

	private boolean scanLeDevice(boolean enable) {

		Log.i("0507", "scanLeDevice");
		if (enable) {
			// mScanning follows what startLeScan returns, so a refused start leaves it false.
			mScanning = mBtAdapter.startLeScan(mLeScanCallback);

		} else {
			mScanning = false;
			mBtAdapter.stopLeScan(mLeScanCallback);

		}
		return mScanning;
	}

	// 设备超时的回调
	public void onScanTimeout() {
		// Only passes the timeout on to the observer; the caller decides when a scan has run too
		// long.
		if (null != bleObserver) {
			bleObserver.onBLEManagerScanTimeOut();
		}
	}

	// 显示设备正在连接的dialog
	private void progressShow(String message) {
		// The dialog is built once and reused, and touches outside it do not cancel it.
		if (null == mProgressDialog) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	// 删除设备正在连接的dialog
	private void progressHide() {
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
		}
	}

	// 显示多种蓝牙的dialog
	public void showScanDlg() {
		Log.i("0507", "showScanDlg");

		// When the dialog begins a connection, the connecting message appears in the shared
		// progress dialog.
		NewScanBleDialog.ScanCallbak mScanCallback = new NewScanBleDialog.ScanCallbak() {
			@Override
			public void startConnect() {
				Log.i("0507", "startConnect");
				progressShow(mContext.getResources().getString(
						R.string.connecting));
				Log.i("test", "");
			}
		};

		// A new dialog is built on each call but shown only when the adapter is on; otherwise
		// checkBleState opens the enable request instead.
		mScanBleDialog = new NewScanBleDialog(mContext, mScanCallback);
		if (sharedBleManage().checkBleState()) {
			Log.i("0508", "checkBleState=true");
			mScanBleDialog.show();
		}
	}

	// 创建设备
	private BleDeviceInfo createDeviceInfo(BluetoothDevice device, int rssi) {
		BleDeviceInfo deviceInfo = new BleDeviceInfo(device, rssi);
		Log.i("0507", "createDeviceInfo");
		return deviceInfo;
	}

	// 筛选设备
	private boolean checkDeviceFilter(BluetoothDevice device) {
		Log.i("0507", "checkDeviceFilter()");
		// Stops at the first matching prefix: with filter {"AB", "CD"} and name "CD-01", i=0 fails
		// and i=1 matches, so the device is kept.
		final int filterLen = mDeviceFilter.length;
		Log.i("0507", mDeviceFilter.length + "");
		if (filterLen > 0) {
			boolean found = false;
			for (int i = 0; (i < filterLen) && (!found); i++) {
				Log.i("0507", "device.getName():" + device.getName());
				found = device.getName().startsWith(mDeviceFilter[i]);
			}
			return found;
		}
		// A filter is not specified, so device should be shown
		return true;
	}

	/**
	 * Appends with no duplicate check, so repeated advertisements from one device add more
	 * entries, and the observer is notified after every append.
	 */
	private void addDevice(BleDeviceInfo device) {
		Log.i("0507", "addDevice()");
		System.out.println("addDevice"
				+ device.getBluetoothDevice().getAddress());
		mDeviceInfoList.add(device);
		// In rescan mode only the entry whose MAC equals the previously selected device's triggers
		// onConnect, and index is taken from the list first, so mBluetoothDevice must already be
		// set.
		if (isScanAgain) {
			Log.i("0507", "isScanAgain");
			Log.i("0507", device.getBluetoothDevice().getAddress() + "");
			Log.i("0507", mBluetoothDevice.getAddress() + "");
			Log.i("0603", "isScanAgain");
			if (device.getBluetoothDevice().getAddress()
					.equals(mBluetoothDevice.getAddress())) {
				Log.i(TAG, "getAddress===onConnect");

				index = mDeviceInfoList.indexOf(device);
				onConnect();
			}
		}
		if (null != bleObserver) {
			bleObserver.onBLEManagerDeviceListChanged();
		}
	}

	/**
	 * Linear search by MAC address over the scanned entries.
	 */
	private boolean deviceInfoExists(String address) {
		Log.i("0507", "deviceInfoExists()");
		for (int i = 0; i < mDeviceInfoList.size(); i++) {
			if (mDeviceInfoList.get(i).getBluetoothDevice().getAddress()
					.equals(address)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first entry with the same MAC as the given device, or null if none has been
	 * scanned.
	 */
	private BleDeviceInfo findDeviceInfo(BluetoothDevice device) {
		Log.i("0507", "findDeviceInfo()");
		for (int i = 0; i < mDeviceInfoList.size(); i++) {
			if (mDeviceInfoList.get(i).getBluetoothDevice().getAddress()
					.equals(device.getAddress())) {
				return mDeviceInfoList.get(i);
			}
		}
		return null;
	}

	// 点击item 连接设备
	public void onItemConnect(int pos) {
		// pos indexes mDeviceInfoList; scanning stops, the picked device and index are stored, and
		// isChangeDev is cleared before connecting.
		Log.i("0507", "onItemConnect()");
		Log.i("0120", "3");
		this.isChangeDev = false;
		if (mScanning) {
			stopScan();
		}
		mBluetoothDevice = mDeviceInfoList.get(pos).getBluetoothDevice();
		index = pos;
		onConnect();
	}

	// 点击设备切换 连接设备
	public void changeConnect(int pos) {
		Log.i("0507", "changeConnect()");
		// Like onItemConnect, but it sets isChangeDev and leaves any running scan alone; onConnect
		// clears the flag again before returning.
		isChangeDev = true;
		mBluetoothDevice = mDeviceInfoList.get(pos).getBluetoothDevice();
		index = pos;
		onConnect();
	}

	public void diss() {
		Log.i("0507", "diss()");
		// Drops every link the bound service holds; a service must be bound.
		mBluetoothLeService.disconnectAll();
	}

	private boolean isChangeDev = false;

	/**
	 * Checks the selected device's GATT state through BluetoothManager, and only DISCONNECTED
	 * leads to a connect request; CONNECTING and DISCONNECTING do nothing. Whatever branch runs,
	 * both flags are reset at the end.
	 */
	private void onConnect() {
		Log.i("0507", "onConnect()");
		Log.d(TAG, "onConnect");
		// With an empty list nothing is attempted, and only the flags are reset.
		if (mDeviceInfoList.size() > 0) {

			Log.i(TAG, "startConnectTimeoutTimer");

			// 当前设备的连接状态（连接 or 断开）
			final int connState = mBluetoothManager.getConnectionState(
					mBluetoothDevice, BluetoothProfile.GATT);

			Log.i(TAG, "connState:" + connState);

			switch (connState) {
			case BluetoothGatt.STATE_CONNECTED:
				Log.i(TAG, "STATE_CONNECTED");
				if (Build.MODEL.contains("")) {
					Intent intent = new Intent();
					intent.setAction("ble_error");
					mContext.sendBroadcast(intent);
					// This branch broadcasts "ble_error", turns the adapter off and, after a 1000
					// ms sleep that blocks the calling thread, turns it back on; if the sleep is
					// interrupted, enable is skipped.
					mBtAdapter.disable();

					try {
						Thread.sleep(1000);
						mBtAdapter.enable();
					} catch (Exception e) {
					}
				}

				Log.i(TAG, "stopConnectTimeoutTimer");
				break;

			case BluetoothGatt.STATE_CONNECTING:
				break;
			case BluetoothGatt.STATE_DISCONNECTING:
				break;
			case BluetoothGatt.STATE_DISCONNECTED:
				Log.i(TAG, "STATE_DISCONNECTED");
				Log.i(TAG, "address:" + mBluetoothDevice.getAddress());
				// When no service is bound, nothing is attempted and no error is reported.
				if (mBluetoothLeService != null) {
					boolean result = mBluetoothLeService
							.connect(mBluetoothDevice.getAddress());

					// On success every entry is marked disconnected and only the one at index is
					// marked connected, so one entry shows as connected.
					if (result) {
						Log.d(TAG, "connect success");
						for (BleDeviceInfo b : mDeviceInfoList) {
							b.setConnect(false);
						}
						mDeviceInfoList.get(index).setConnect(true);
					} else {
						bleObserver.onError(ERR_CONNECT_FAIL);
					}
				}
				break;

			}
		}

		isScanAgain = false;
		isChangeDev = false;
	}

	public void startServiceDiscovery() {
		Log.i("0507", "startServiceDiscovery()");
		Log.i(TAG, "startServiceDiscovery");
		// Both the service and the GATT come from BluetoothLeService's static accessors, not from
		// the bound reference.
		mBtLeService = BluetoothLeService.getInstance();
		mServiceList = new ArrayList<BluetoothGattService>();
		mBtGatt = BluetoothLeService.getBtGatt();

		// Discovery starts only if the service has no cached services; otherwise the cached ones
		// are used at once. Discovery runs asynchronously, so displayServices has to be called
		// again when it completes.
		if (!mServicesRdy && mBtGatt != null) {
			if (mBtLeService.getNumServices() == 0) {
				Log.i("0507", "discoverServices");
				discoverServices();
			} else {
				Log.i("0507", "displayServices");
				displayServices();

			}
		}

	}

	private void discoverServices() {
		Log.i("0507", "discoverServices()");
		// The service list is cleared only when the discovery request was accepted.
		if (mBtGatt.discoverServices()) {
			mServiceList.clear();
		} else {
			Log.e(TAG, "Service discovery start failed");
		}
	}

	/**
	 * Sets the ready flag before fetching so an exception can clear it; on failure the observer
	 * gets "Failed to read services" and no commands are sent.
	 */
	public void displayServices() {
		Log.i("0507", "displayServices()");
		Log.i(TAG, "displayServices");
		mServicesRdy = true;
		try {

			mServiceList = mBtLeService.getSupportedGattServices();
		} catch (Exception e) {
			e.printStackTrace();
			mServicesRdy = false;
		}

		// 根据uuid存储serv
		if (mServicesRdy) {
			initCommunication();
		} else {
			if (bleObserver != null) {
				bleObserver.onError("Failed to read services");
			}
		}
	}

	private void initCommunication() {

		Log.i("0507", "initCommunication()");
		Log.i(TAG, "initCommunication");
		if (mBtGatt != null) {
			// serv keeps its old value when there is no GATT; every command method below reads
			// characteristics from serv.
			serv = mBtGatt.getService(UUIDConfig
					.getUUID(UUIDConfig.SERVICE_UUID));
		}

		syncCurrentTime();

		// The connection counts as first-successful once the time sync has been queued.
		SyvoLin.isFirstConnectSuccess = true;
		Log.i("0507", "isFirstConnectSuccess:"
				+ SyvoLin.isFirstConnectSuccess);

	}

	// 同步当前时间
	private void syncCurrentTime() {
		Log.i("0507", "syncCurrentTime===serv:" + serv);
		// Every command here follows one pattern: find a config and a data characteristic on serv,
		// put the payload on config, turn on notifications for data, then write config. Nothing is
		// sent if either characteristic is missing.
		BluetoothGattCharacteristic characConfig = serv
				.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.GET_IYYEE_CONFIG_TIME));

		Log.i("0507", "initCharacConfig:" + characConfig);

		BluetoothGattCharacteristic characData = serv
				.getCharacteristic(UUIDConfig.getUUID(UUIDConfig.GET_IYYEE_DATA_TIME));
		Log.i("0507", "initCharacData:" + characData);

		if (characConfig != null && characData != null) {

			// The payload is the local time as 19 ASCII characters in "yyyy-MM-dd HH:mm:ss" form,
			// so its UTF-8 encoding is 19 bytes.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			String date = df.format(new Date());
			byte[] values = StringToByte(date, "UTF-8");

			Log.i("", "" + ByteToString(values, "UTF-8"));
			characConfig.setValue(values);
			// Notifications are turned on before the write so the device's answer on the data
			// characteristic is not missed.
			mBtLeService.setCNotification(characData, true);
			mBtLeService.write(characConfig);
		} else {
			Log.i("0507", "charac" + " == null");

		}
	}

	// 切换数据传输模式
	public void changeDataTransmissionMode(byte mode) {
		Log.i("0507", "changeDataTransmissionMode()");
		// Sends a two-byte command whose first byte is 3; changeDataTransmissionMode(history_2s)
		// writes {0x03, 0x02}.
		batteryUID((byte) 3, mode);
	}

	// 获取当前电量
	public void getCurrentBattery() {
		Log.i("0507", "getCurrentBattery()");
		Log.i("0107", "getCurrentBattery");
		// Sends {0x00, 0x02} through the same power-value characteristics.
		batteryUID((byte) 0, (byte) 2);
	}

	/**
	 * Writes the two bytes in the given order through the power-value config and data pair; serv
	 * must already be set by initCommunication.
	 */
	public void batteryUID(byte mode, byte mode2) {
		Log.i("0507", "batteryUID()");
		Log.i("0107", "serv:" + serv);

		BluetoothGattCharacteristic characConfig = serv
				.getCharacteristic(UUIDConfig
						.getUUID(UUIDConfig.CURRENT_POWER_VALUE_CONFIG_UDID));
		BluetoothGattCharacteristic characData = serv
				.getCharacteristic(UUIDConfig
						.getUUID(UUIDConfig.CURRENT_POWER_VALUE_DATA_UDID));
		if (characConfig != null && characData != null) {
			byte[] values = new byte[] { mode, mode2 };
			characConfig.setValue(values);
			mBtLeService.setCNotification(characData, true);
			mBtLeService.write(characConfig);
		}
	}

	// 同步历史的温度曲线
	public void syncHistoryTemperature(String time) {
		Log.i("0507", "syncHistoryTemperature()");
		BluetoothGattCharacteristic characConfig = serv
				.getCharacteristic(UUIDConfig
						.getUUID(UUIDConfig.HISTORY_VALUE_SYNC_CONFIG_UDID));

		BluetoothGattCharacteristic characData = serv
				.getCharacteristic(UUIDConfig
						.getUUID(UUIDConfig.HISTORY_VALUE_SYNC_DATA_UDID));

		if (characConfig != null && characData != null) {

			// Encoded with the platform default charset, which is UTF-8 on Android, so it matches
			// the explicit UTF-8 calls.
			byte[] values = time.getBytes();

			characConfig.setValue(values);
			mBtLeService.setCNotification(characData, true);
			mBtLeService.write(characConfig);

			Log.i("0113", "characData.getValue():" + characData.getValue());

		}

	}

	// 同步睡眠的数据
	public void syncSleepData() throws ParseException {
		Log.i("0507", "syncSleepData()");

		Log.i("1", mBtGatt + "");

		// The sync flag is set before the serv check, so even the early return marks a sync as
		// started.
		SyvoLin.isFirstSyncSuccess = true;
		if (null != serv) {

		} else {
			return;
		}

		if (serv != null) {
			BluetoothGattCharacteristic characConfig = serv
					.getCharacteristic(UUIDConfig
							.getUUID(UUIDConfig.GET_IYYEE_CONFIG_SLEEP_DATA));

			BluetoothGattCharacteristic characData = serv
					.getCharacteristic(UUIDConfig
							.getUUID(UUIDConfig.GET_IYYEE_DATA_SLEEP_DATA));

			if (characConfig != null && characData != null) {

				iYyeeSleepTempLogHelper helper = new iYyeeSleepTempLogHelper(
						mBluetoothLeService);

				Log.i("0507", "GetLastTime!!!!!");

				// 读取保存的起始时间
				String date = sp.getString("DataStartTime", "");
				// string to date
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// 首次同步还没有起始时间: 从8天前开始取, 与ProcessData回看的天数相同
				if (date.equals("")) date = sdf.format(addDate(new Date(), -8));
				// A stored value not in the given format throws ParseException, which reaches the
				// caller.
				Date dt = sdf.parse(date);
				// 起始时间往前回退600毫秒
				long backDateTime = dt.getTime() - (10 * 60);

				// The stored start time goes back 600 ms and is formatted at whole-second
				// precision, so "08:00:00" becomes 07:59:59.400 and is sent as "07:59:59", one
				// second earlier; the same instant goes to DeleteAllByTime before the request.
				Date dd = new Date(backDateTime);
				date = sdf.format(dd);
				iYyeeSleepTempLogHelper h = new iYyeeSleepTempLogHelper(
						mBluetoothLeService);
				h.DeleteAllByTime(dd);
				Log.i("0630", "date:" + date + "|" + date.length());

				// 最复制到条带中
				byte[] values = StringToByte(date, "UTF-8");
				// The payload is the 19-character start time in UTF-8.
				characConfig.setValue(values);
				mBtLeService.setCNotification(characData, true);
				mBtLeService.write(characConfig);
			}
		}
	}

	/**
	 * Fetches the helper's two sync strings into the temp field and sends only the first;
	 * getPregnantData_2 reads temp, so this method must run before it.
	 */
	public void getPregnantData_1() throws ParseException {
		Log.i("0507", "getBLESyncStringData()");

		Log.i("1", mBtGatt + "");

		SyvoLin.isFirstSyncSuccess = true;
		if (null != serv) {

		} else {
			return;
		}

		if (serv != null) {
			BluetoothGattCharacteristic characConfig = serv
					.getCharacteristic(UUIDConfig
							.getUUID(UUIDConfig.CURRENT_POWER_VALUE_CONFIG_UDID));

			BluetoothGattCharacteristic characData = serv
					.getCharacteristic(UUIDConfig
							.getUUID(UUIDConfig.CURRENT_POWER_VALUE_DATA_UDID));

			if (characConfig != null && characData != null) {

				iYyeeMenstrualHelper_New helper = new iYyeeMenstrualHelper_New(
						mContext);

				Log.i("0507", "GetLastTime!!!!!");

				// 先读取数据
				temp = helper.GetBLESyncString();

				Log.i("88", temp[0] + "====" + temp[1]);

				// 防止GetBLESyncString有参数是空
				if (null != temp[0] && null != temp[1]) {

					// 最复制到条带中
					byte[] values = StringToByte(temp[0], "UTF-8");
					Log.i("88", "");

					characConfig.setValue(values);
					mBtLeService.setCNotification(characData, true);
					mBtLeService.write(characConfig);

				}

			}
		}
	}

	/**
	 * Sends the second string cached by getPregnantData_1 through the same power-value
	 * characteristics; nothing is fetched again.
	 */
	public void getPregnantData_2() throws ParseException {
		Log.i("0507", "getBLESyncStringData()");

		Log.i("1", mBtGatt + "");

		SyvoLin.isFirstSyncSuccess = true;
		if (null != serv) {

		} else {
			return;
		}

		if (serv != null) {
			BluetoothGattCharacteristic characConfig = serv
					.getCharacteristic(UUIDConfig
							.getUUID(UUIDConfig.CURRENT_POWER_VALUE_CONFIG_UDID));

			BluetoothGattCharacteristic characData = serv
					.getCharacteristic(UUIDConfig
							.getUUID(UUIDConfig.CURRENT_POWER_VALUE_DATA_UDID));

			if (characConfig != null && characData != null) {

				iYyeeMenstrualHelper_New helper = new iYyeeMenstrualHelper_New(
						mContext);

				Log.i("0507", "GetLastTime!!!!!");

				Log.i("88", temp[0] + "====" + temp[1]);

				// 防止GetBLESyncString有参数是空
				if (null != temp[0] && null != temp[1]) {

					// 最复制到条带中
					byte[] values = StringToByte(temp[1], "UTF-8");
					Log.i("88", "");

					characConfig.setValue(values);
					mBtLeService.setCNotification(characData, true);
					mBtLeService.write(characConfig);

				}

			}
		}
	}

	/**
	 * Shifts by fixed 24-hour blocks in long arithmetic, not calendar days: day -8 subtracts
	 * 691,200,000 ms.
	 */
	public Date addDate(Date d, long day) throws ParseException {
		long time = d.getTime(); // 这里需要将date数据转成long类型
		time += day * 24 * 60 * 60 * 1000; // 每天有24小时，每小时有60分钟，每分钟有60秒，每秒有1000毫秒
		return new Date(time);
	}

	// 同步体温的数据
	public void syncTemperatureData() throws ParseException {

		BluetoothGattCharacteristic characConfig = serv
				.getCharacteristic(UUIDConfig
						.getUUID(UUIDConfig.GET_IYYEE_CONFIG_TEMPERATURE_DATA));

		BluetoothGattCharacteristic characData = serv
				.getCharacteristic(UUIDConfig
						.getUUID(UUIDConfig.GET_IYYEE_DATA_TEMPERATURE_DATA));

		if (characConfig != null && characData != null) {
			// The helper is kept in a field; the payload below does not use it.
			getEndDateHelper = new iYyeeGetEndDateHelper(mContext);

			// 使用一天前的时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			// The payload is yesterday's date as 10 characters in "yyyy-MM-dd" form, e.g. 24 hours
			// before now.
			String tempDate = sdf.format(addDate(new Date(), -1));
			Log.i("07011", "tempDate:" + tempDate);

			iYyeeSleepTempLogHelper helper = new iYyeeSleepTempLogHelper(
					mBluetoothLeService);

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式

			byte[] values = StringToByte(tempDate, "UTF-8");
			characConfig.setValue(values);
			mBtLeService.setCNotification(characData, true);
			mBtLeService.write(characConfig);
		}

	}

	/**
	 * A null or blank input gives an empty array, and "  " gives length 0; an unsupported charset
	 * name prints the stack trace and returns null.
	 */
	public static byte[] StringToByte(String str, String charEncode) {
		Log.i("0507", "StringToByte()");
		byte[] destObj = null;
		try {
			if (null == str || str.trim().equals("")) {
				destObj = new byte[0];
				return destObj;
			}
			destObj = str.getBytes(charEncode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return destObj;
	}

	/**
	 * Decodes with the named charset; in this class it is used only to log the time payload.
	 */
	public static String ByteToString(byte[] srcObj, String charEncode) {
		Log.i("0507", "ByteToString()");
		String destObj = null;
		try {
			destObj = new String(srcObj, charEncode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return destObj.replaceAll("", " ");
	}

	private void getDeviceSequenceNumber() {
		Log.i("0507", "getDeviceSequenceNumber()");
		BluetoothGattCharacteristic characConfig = serv
				.getCharacteristic(UUIDConfig
						.getUUID(UUIDConfig.SERIES_ID_CONFIG_UDID));

		BluetoothGattCharacteristic characData = serv
				.getCharacteristic(UUIDConfig
						.getUUID(UUIDConfig.SERIES_ID_DATA_UDID));
		if (characConfig != null && characData != null) {
			// The command is one zero byte written to the series-ID config characteristic.
			byte[] values = new byte[1];
			characConfig.setValue(values);
			mBtLeService.setCNotification(characData, true);
			mBtLeService.write(characConfig);
		}
	}

	/**
	 * Formats the current time with the same pattern as the time-sync payload.
	 */
	private String getNowDate() {
		Log.i("0507", "getNowDate()");
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	// 外界的观察者要实现的接口方法
	public interface BLEManagerObserver {
		void onBluetoothStateON();

		void onBluetoothStateOFF();

		/**
		 * Called only when the bound service reports no connected devices; exceptions it throws
		 * are swallowed.
		 */
		void onBluetoothLeServiceConnected();

		void onBluetoothLeServiceDisconnected();

		/**
		 * Receives one of the ERR_* constants or "Failed to read services".
		 */
		void onError(String errorMessage);

		/**
		 * Reached only through onScanTimeout, which outside code calls.
		 */
		void onBLEManagerScanTimeOut();

		void onConnectTimeOut();

		void onShow(String errorMessage);

		void onRefreshDisState(int mCount);

		void onRefreshDisStop();

		/**
		 * Called by gattConnectSuc on success, just before service discovery starts.
		 */
		void onBleConnect();

		/**
		 * Called by gattConnectSuc on failure and by gattDisConnect when a rebind begins.
		 */
		void onBleDisConnect();

		/**
		 * Fired after each entry is appended, including during a rescan.
		 */
		void onBLEManagerDeviceListChanged();
	}

	// 蓝牙服务绑定的回调
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			Log.i("0507", "onServiceConnected()");
			// The cast works only because the service returns its LocalBinder in the same process.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) rawBinder)
					.getService();
			// If initialize fails, the service reference stays set but the observer is not told.
			if (!mBluetoothLeService.initialize()) {
				Log.e("bleManager", "Unable to initialize BluetoothLeService");
			} else {
				int connectedCount = mBluetoothLeService.numConnectedDevices();
				// With devices already connected the observer hears nothing, so no new scan is
				// prompted.
				if (connectedCount <= 0) {
					Log.i("0507", "BLEManager_mBleObserver:" + bleObserver);
					try {
						bleObserver.onBluetoothLeServiceConnected();
						if (isScanAgain) {
							Log.i("bleManager", "startScanAgagin");
						}
					} catch (Exception e) {
					}
					Log.i("bleManager", "BluetoothLeService connected");
				}

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			Log.i("0507", "onServiceDisconnected()");
			mBluetoothLeService = null;
			bleObserver.onBluetoothLeServiceDisconnected();
			Log.i("bleManager", "BluetoothLeService disconnected");
		}
	};

	// 蓝牙扫描的回调
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			// Cleared on every callback, so it stays true only until the next advertisement
			// arrives.
			hasSendList = false;
			Log.i("0507", "");
			Log.i("0507", "device:" + device);
			if (checkDeviceFilter(device)) {
				Log.i("0507", "checkDeviceFilter");

				Log.i("0507", "stopScanTimeoutTimer");
				final BleDeviceInfo deviceInfo = createDeviceInfo(device, rssi);
				addDevice(deviceInfo);

				// 如果不是再次扫描
				if (!isScanAgain) {
					Log.i("0507", "device===name:" + device.getName());
					Log.i("0507", "device===MAC:" + device.getAddress());

					// 增加一个缓存保存设备的名字
					SharedPreferences share = mContext.getSharedPreferences(Constants.SHARE_NAME,
							Context.MODE_WORLD_READABLE);

					// "0" is the default when nothing has been saved.
					originalAddress = share.getString("address", "0");

					Log.i("0507", "originalAddress:" + originalAddress);

					if (originalAddress.equals("0")) {

						Log.i("0603", "");

						// 扫描回调和5秒定时器的线程都改 deviceList、tt、timer，两边都在同一把锁里改
						synchronized (BLEManager.this) {
							// Rebuilt here because the timer task nulls deviceList after it
							// decides.
							if (null == deviceList) {
								deviceList = new ArrayList<String>();
							}

							// Names are deduplicated, so advertisements from "X", "X" and "Y" give
							// size 2 and lead to the dialog broadcast; two devices with the same
							// name count as one.
							if (!deviceList.contains(device.getName())) {
								deviceList.add(device.getName());
							}

							Log.i("0603", "size==1:" + deviceList.size());

							Log.i("0603", "" + tt);

							// Only the first result in a window creates the task, so the 5 seconds
							// run from the first matching device, and later results only add
							// names.
							if (null == tt) {
								tt = new TimerTask() {
									@Override
									public void run() {
										synchronized (BLEManager.this) {
											Intent intent = new Intent();

											// One name leads to a "bindSuccess" broadcast with the
											// name in the "mac" extra; originalAddress takes the
											// MAC in memory only, and the preference is not
											// written here.
											if (deviceList.size() == 1) {
												Log.i("0603", "只有一个设备，直接绑定");
												originalAddress = device.getAddress();
												intent.setAction("bindSuccess");
												// 绑定的对象
												intent.putExtra("mac", device.getName());

												mContext.sendBroadcast(intent);

												deviceList = null;
												stopScan();

											} else if (deviceList.size() >= 2) {
												// Two or more names are handed to SyvoLin.deviceList
												// and a "showDialog" broadcast, and scanning stops
												// so the user can choose.
												Log.i("0603", "size==2:"
														+ deviceList.size());
												intent.setAction("showDialog");
												// 将list赋值给新的list
												SyvoLin.deviceList = deviceList;

												mContext.sendBroadcast(intent);

												hasSendList = true;

												deviceList = null;
												stopScan();
											} else {
												// 5秒内没找到任何的设备
												Log.i("0603", "5秒内没找到设备");
												intent.setAction("");
												mContext.sendBroadcast(intent);
											}
											// 销毁掉这个task对象
											cancel();
											// 销毁掉这个Timer对象
											timer.cancel();
											// 使他们两个等于null
											tt = null;
											// Nulling the task and timer lets a later scan in the
											// same mode open a fresh window.
											timer = null;
										}

									}
								};
							}

							if (null == timer) {
								// A daemon timer does not keep the process alive, and the task is
								// scheduled once, not repeated.
								timer = new Timer(true);
								timer.schedule(tt, 5000);
							}
						}

					} else if (originalAddress.equals(device.getName())) {

						// A saved name match stops the scan, broadcasts "autoConnect" and connects
						// directly, without onConnect's state check.
						stopScan();

						Intent intent = new Intent();
						intent.setAction("autoConnect");
						mContext.sendBroadcast(intent);

						Log.i("0507", "====");
						isChangeDev = false;
						if (mScanning) {
							stopScan();
						}
						Log.i("0507", "mBluetoothDevice==" + mBluetoothDevice);
						mBluetoothDevice = deviceInfo.getBluetoothDevice();
						// Index of the entry just appended by addDevice.
						index = mDeviceInfoList.indexOf(deviceInfo);
						// 代表连接成功; 服务还没绑定(或已exit)时算连接失败
						boolean result = mBluetoothLeService != null && mBluetoothLeService.connect(device
								.getAddress());

						if (result) {
							Log.d(TAG, "connect success");
							for (BleDeviceInfo b : mDeviceInfoList) {
								b.setConnect(false);
							}
							// As in onConnect, only this entry stays marked connected.
							mDeviceInfoList.get(index).setConnect(true);
						} else {
							bleObserver.onError(ERR_CONNECT_FAIL);
						}
					}

				}
			}
		}
	};

	// 获得当前服务的intent
	public Intent getServiceIntent() {
		Log.i("0507", "getServiceIntent()");
		Log.i("0416", "mBluetoothLeService:" + mBluetoothLeService);
		// Null while no service is bound, for example after exit.
		return mBluetoothLeService == null ? null : mBluetoothLeService
				.getServiceIntent();
	}

	// 读取蓝牙的信号量
	public void readRssi() {
		Log.i("0507", "readRssi()");
		// Needs a bound service; the RSSI value is reported by the service, not returned here.
		mBluetoothLeService.readrssi();
	}
}
