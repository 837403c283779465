package com.syvolin.ble;

import android.bluetooth.BluetoothDevice;

/**
 * One device found by the scan, its signal strength and whether it is the connected one.
 */
public class BleDeviceInfo {
	private BluetoothDevice mBtDevice;
	private int mRssi;
	private boolean isConnect;

	public BleDeviceInfo(BluetoothDevice device, int rssi) {
		mBtDevice = device;
		mRssi = rssi;
	}

	public BluetoothDevice getBluetoothDevice() {
		return mBtDevice;
	}

	public void setConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}
}
