/*
 * Lets the user bind or unbind a Bluetooth LE device. The bound address is kept in the "syvolin"
 * shared preferences under "address", where "0" means no device is bound. The text of bindTv
 * decides what a tap on the bind row does. When it reads "绑定设备", the tap shows a progress dialog,
 * registers myBroadcastReceiver for "bindSuccess", "showDialog" and "openiYyee", then starts the
 * BLE service and a scan with mBleObserver attached. A successful bind, direct or picked from
 * SyvoLin.deviceList, stores the address and opens VerticalScrollLayoutActivity after 1.2 seconds.
 * When the text reads "解绑设备", the tap clears the stored address and disconnects if a link is up.
 */
package com.syvolin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.ble.BLEManager;
import com.syvolin.util.RadioButtonDialogUtils;
import com.syvolin.widget.NewScanBleDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的设备
 */
public class MyDeviceActivity extends Activity implements View.OnClickListener {

    private RelativeLayout backImg;

    /**
     * Every use is guarded by a null check, so the observer callbacks that touch it do nothing
     * while it is null.
     */
    private NewScanBleDialog mScanBleDialog = null;

    /**
     * Set from the "mac" extra of a "bindSuccess" broadcast.
     */
    String macAddress = "";
    /**
     * Filled from SyvoLin.deviceList when the picker builds its rows; the confirm callback reads
     * it again for its first-device fallback.
     */
    ArrayList<String> deviceList = null;

    /**
     * Registered only in the bind branch of onClick, after pd has been created, so every handler
     * here finds pd set. Each action first dismisses the progress dialog.
     */
    private final BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Sent only by the 10-second timer in onClick, and only while the progress dialog is
            // still showing; the toast asks the user to press the device.
            if (action.equals("openiYyee")){
                if (pd.isShowing()){
                    pd.dismiss();
                }
                Toast.makeText(MyDeviceActivity.this, "长时间没有扫描到设备请轻按小怡", Toast.LENGTH_LONG).show();
            }
            if (action.equals("bindSuccess")) {

                // The "mac" extra becomes both the shown serial and the persisted "address", so
                // initView restores the bound state on the next launch.
                macAddress = intent.getStringExtra("mac");
                snTv.setText(macAddress);
                bindTv.setText("解绑设备");
                editor.putString("address", snTv.getText().toString());
                editor.commit();
                Toast.makeText(MyDeviceActivity.this, "绑定成功！", Toast.LENGTH_SHORT).show();
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // The 1.2 second delay keeps the success toast visible before this screen is
                // replaced and finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent_success = new Intent();
                        intent_success.setClass(MyDeviceActivity.this, VerticalScrollLayoutActivity.class);
                        startActivity(intent_success);
                        finish();
                    }
                }, 1200);
            } else if (action.equals("showDialog")) {
                // A "showDialog" broadcast means the scan found more than one device, so the user
                // chooses one from the picker.
                Log.i("0603", "有多个设备");
                if (pd.isShowing()){
                    pd.dismiss();
                }

                showDeviceDialog();

            }
        }
    };

    /**
     * sp is read in initView; editor is created once in onCreate and reused by every commit in
     * this class.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_device);
        // Must run before initView, which reads the stored address through sp.
        sp = getSharedPreferences("syvolin", MODE_PRIVATE);
        editor = sp.edit();
        initView();
    }

    /**
     * Fills a single-choice dialog with the scanned devices, one row per address in
     * SyvoLin.deviceList.
     */
    private void showDeviceDialog() {
        RadioButtonDialogUtils dialog = new RadioButtonDialogUtils(this, "选择一个设备进行绑定") {

            @Override
            protected ArrayList<HashMap<String, String>> getListDate() {
                ArrayList<HashMap<String, String>> listData = new ArrayList<>();
                // Each row is a map with the single key "test" holding one address; a fresh map is
                // made after each add so rows never share one map.
                HashMap<String, String> Item = new HashMap<>();

                // The list is read when the rows are built, so index 0 here is the same device the
                // confirm fallback uses.
                deviceList = SyvoLin.deviceList;

                Log.i("0602", "size==3:" + deviceList.size());
                for (int i = 0; i < deviceList.size(); i++) {

                    Log.i("0603", "多个设备:" + deviceList.get(i));

                    Log.i("0603", "i:" + i);
                    Item.put("test", deviceList.get(i));
                    listData.add(Item);

                    Item = new HashMap<String, String>();
                }
                return listData;
            }

            @Override
            protected int getDialogWidth() {
                return 590;
            }
        };
        dialog.onCreateDialog();
        // 选中设备后保存地址并进入主界面，未选中时取第一个设备
        dialog.setCallBack(new RadioButtonDialogUtils.SelectCallBack() {

            @Override
            public void isConfirm(String edString) {
                if (edString == null) {
                    snTv.setText(deviceList.get(0));
                } else {
                    snTv.setText(edString);
                }

                // Leaves the screen in the same bound state as a "bindSuccess" broadcast, so the
                // next bind-row tap unbinds.
                bindTv.setText("解绑设备");
                editor.putString("address", snTv.getText().toString());
                editor.commit();
                Toast.makeText(MyDeviceActivity.this, "绑定成功！", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent_success = new Intent();
                        intent_success.setClass(MyDeviceActivity.this, VerticalScrollLayoutActivity.class);
                        startActivity(intent_success);
                        finish();
                    }
                }, 1200);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 关闭时注销绑定时注册的接收器
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Needed because unregisterReceiver throws IllegalArgumentException for a receiver that is
        // not registered, which is the case when bind was never tapped.
        if (receiverRegistered) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }

    private void initView() {
        bindTv = (TextView) findViewById(R.id.bind_tv);
        snTv = (TextView) findViewById(R.id.layout1_input);
        // "0" is the not-bound value written on unbind. Any other stored value is shown, and the
        // label is flipped so the next tap unbinds.
        if (!sp.getString("address", "0").equals("0")) {
            snTv.setText(sp.getString("address", "0"));
            bindTv.setText("解绑设备");
        }

        wearLL = (LinearLayout) findViewById(R.id.wear_way);
        bindLL = (LinearLayout) findViewById(R.id.bind_device);
        wearLL.setOnClickListener(this);
        bindLL.setOnClickListener(this);

        backImg = (RelativeLayout) findViewById(R.id.back);
        backImg.setOnClickListener(this);
    }

    LinearLayout wearLL;
    LinearLayout bindLL;

    TextView bindTv;
    TextView snTv;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bind_device:
                Log.i("0507", "扫描设备");
                // The label text picks the branch, so label and stored address must stay in step.
                // Each path that stores an address also sets "解绑设备", and unbind sets "绑定设备" back.
                if (bindTv.getText().toString().equals("绑定设备")) {
                    //绑定设备
                    Log.i("0507", "绑定设备");

                    // A new dialog is made on each tap; the timer and the receiver both act on
                    // whichever pd is current.
                    pd = new ProgressDialog(MyDeviceActivity.this);
                    pd.setMessage(getResources().getString(R.string.scan_hold_on));
                    pd.show();

                    // 10秒内仍未扫描到设备则停止扫描并提示
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is still showing only if no "bindSuccess" or "showDialog"
                            // arrived, since both dismiss it. A scan that ended within 10 seconds
                            // therefore sends nothing and is not stopped here.
                            if (pd.isShowing()) {
                                Intent intent = new Intent();
                                intent.setAction("openiYyee");
                                sendBroadcast(intent);
                                BLEManager.sharedBleManage().stopScan();
                            }
                        }
                    }, 10000);

                    // Registered before scanning starts, so results broadcast during the scan are
                    // not missed. A later bind tap replaces the earlier registration, so each
                    // broadcast is handled once.
                    if (receiverRegistered) {
                        unregisterReceiver(myBroadcastReceiver);
                    }
                    receiverRegistered = true;
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("bindSuccess");
                    intentFilter.addAction("showDialog");
                    intentFilter.addAction("openiYyee");
                    // On API 33 and above, RECEIVER_NOT_EXPORTED limits delivery to broadcasts
                    // from this app; older versions use the two-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(myBroadcastReceiver, intentFilter);
                    }

                    // The context is set and the service started before the observer and the scan,
                    // so scan callbacks reach mBleObserver.
                    BLEManager.sharedBleManage().setContext(MyDeviceActivity.this);
                    BLEManager.sharedBleManage().startBleService();

                    BLEManager.sharedBleManage().setBLEManagerObserver(mBleObserver);
                    BLEManager.sharedBleManage().startScan();

                } else if (bindTv.getText().toString().equals("解绑设备")) {

                    // Writes back the "0" value that initView treats as no device.
                    editor.putString("address", "0");
                    editor.commit();
                    snTv.setText("");
                    bindTv.setText("绑定设备");
                    Toast.makeText(MyDeviceActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                    // Disconnects only when VerticalScrollLayoutActivity's static flag says a link
                    // is up.
                    if (VerticalScrollLayoutActivity.isBleConnect){
                        BLEManager.sharedBleManage().dis();
                    }
                }
                break;
        }
    }

    private ProgressDialog pd;
    /**
     * Set only in the bind branch and never cleared, so onDestroy unregisters exactly when some
     * bind tap registered.
     */
    private boolean receiverRegistered = false;

    /**
     * 蓝牙观察者
     */
    private BLEManager.BLEManagerObserver mBleObserver = new BLEManager.BLEManagerObserver() {
        @Override
        public void onBluetoothLeServiceConnected() {
            Log.i("test", "onBluetoothLeServiceConnected");
        }

        @Override
        public void onBluetoothLeServiceDisconnected() {
            Log.i("test", "onBluetoothLeServiceDisconnected");
            if (mScanBleDialog != null && mScanBleDialog.isShowing()) {
                mScanBleDialog.dismiss();
            }
        }

        @Override
        public void onBluetoothStateON() {
            Log.i("test", "onBluetoothStateON");
        }

        @Override
        public void onBluetoothStateOFF() {
            Log.i("test", "onBluetoothStateOFF");
        }

        @Override
        public void onBLEManagerDeviceListChanged() {
            Log.i("test", "onBLEManagerDeviceListChanged");
            //设备列表改变
            handler.post(new Runnable() {
                public void run() {
                    Log.i("test", "aaaa");
                    if (mScanBleDialog != null && mScanBleDialog.isShowing()) {
                        Log.i("test", "bbbb");
                        mScanBleDialog.notifyDataSetChanged();
                        Log.i("test", "ccccc");
                    }
                }
            });
        }


        @Override
        public void onBleConnect() {
            Log.i("test", "onBleConnect");
            //连接上某个设备
            if (mScanBleDialog != null) {
                mScanBleDialog.dismiss();
            }

        }

        @Override
        public void onBleDisConnect() {

            //断开连接
            Log.i("test", "onBleDisConnect");

            Log.i("test", "updateQuanState====2");
        }

        @Override
        public void onShow(String txt) {
            Log.i("test", "onShow");
        }

        @Override
        public void onError(String errorTips) {
            Log.i("test", "onError");
        }

        @Override
        public void onConnectTimeOut() {
            Log.i("test", "onConnectTimeOut");

            //连接设备超时

        }

        @Override
        public void onBLEManagerScanTimeOut() {

            Log.i("test", "onBLEManagerScanTimeOut");
            //扫描超时后回到主线程，在扫描弹框中提示超时
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mScanBleDialog != null && mScanBleDialog.isShowing()) {
                        mScanBleDialog.showTimeOutTip();
                    }
                }
            });
        }

        @Override
        public void onRefreshDisState(int disStatu) {

        }

        @Override
        public void onRefreshDisStop() {

        }
    };
    /**
     * Created during field initialisation on the main thread, so runnables posted through it run
     * on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
}
