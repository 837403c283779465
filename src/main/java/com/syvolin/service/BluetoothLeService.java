/*
 * Holds one GATT link to a remote device. initialize obtains the adapter, connect closes any
 * previous link and opens a new one, and mGattCallbacks turns connect, disconnect, discovery,
 * characteristic read, write and notify events into broadcasts. Notification setup and
 * characteristic writes pass through one FIFO guarded by this object's lock, and a new request
 * starts only after the previous one has called back. Disconnection and close both empty that
 * queue.
 */
package com.syvolin.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * GATT client for the thermometer. It connects to one device at a time and reports the link and
 * every GATT event as a broadcast: ti.android.ble.common.ACTION_GATT_CONNECTED,
 * ACTION_GATT_DISCONNECTED and ACTION_GATT_SERVICES_DISCOVERED (with EXTRA_STATUS),
 * ACTION_DATA_NOTIFY, ACTION_DATA_WRITE and ACTION_DATA_READ (with EXTRA_UUID, EXTRA_DATA and
 * EXTRA_STATUS). Descriptor writes are not broadcast.
 */
public class BluetoothLeService extends Service {
	private static final String TAG = "BluetoothLeService";

	public final static String ACTION_GATT_CONNECTED = "ti.android.ble.common.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "ti.android.ble.common.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_READ = "ti.android.ble.common.ACTION_DATA_READ";
	public final static String ACTION_DATA_NOTIFY = "ti.android.ble.common.ACTION_DATA_NOTIFY";
	public final static String ACTION_DATA_WRITE = "ti.android.ble.common.ACTION_DATA_WRITE";
	public final static String EXTRA_DATA = "ti.android.ble.common.EXTRA_DATA";
	public final static String EXTRA_UUID = "ti.android.ble.common.EXTRA_UUID";
	public final static String EXTRA_STATUS = "ti.android.ble.common.EXTRA_STATUS";

	// Client Characteristic Configuration descriptor
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no service is
	 * running.
	 */
	private static BluetoothLeService mThis = null;
	/**
	 * Static so that getBtGatt works without a service reference; connect replaces it and close
	 * nulls it.
	 */
	private static BluetoothGatt mBluetoothGatt = null;

	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBtAdapter = null;
	private String mBluetoothDeviceAddress = null;

	// Android runs one GATT request at a time: descriptor and characteristic writes wait here
	// until the previous one has called back.
	private final LinkedList<Object> mWriteQueue = new LinkedList<Object>();
	/**
	 * True while a queued write has started and its callback has not yet come. queueWrite only
	 * starts a write when this is false.
	 */
	private boolean mBusy = false;

	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			Log.i(TAG, "onConnectionStateChange status:" + status + " newState:" + newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED, status);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Pending writes cannot complete on a dropped link, so they are discarded and
				// mBusy is reset for the next connection.
				clearQueue();
				broadcastUpdate(ACTION_GATT_DISCONNECTED, status);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.i(TAG, "onServicesDiscovered status:" + status);
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications carry no status, so GATT_SUCCESS is sent to keep the extras the same
			// as for reads and writes.
			broadcastUpdate(ACTION_DATA_NOTIFY, characteristic,
					BluetoothGatt.GATT_SUCCESS);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			broadcastUpdate(ACTION_DATA_READ, characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			broadcastUpdate(ACTION_DATA_WRITE, characteristic, status);
			// Each write callback, successful or not, releases the queue for the next write.
			nextWrite();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			nextWrite();
		}
	};

	private void broadcastUpdate(final String action, final int status) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic, final int status) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
		intent.putExtra(EXTRA_DATA, characteristic.getValue());
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
	}

	public static BluetoothLeService getInstance() {
		return mThis;
	}

	public static BluetoothGatt getBtGatt() {
		return mBluetoothGatt;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mThis = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		close();
		mThis = null;
	}

	/**
	 * Must succeed before connect or numConnectedDevices. It fills mBluetoothManager once and
	 * fetches the adapter again on each call, returning false when the system service or its
	 * adapter is missing.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBtAdapter = mBluetoothManager.getAdapter();
		if (mBtAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	public int numConnectedDevices() {
		// mBluetoothManager must already be set by a successful initialize, or this call throws
		// NullPointerException.
		return mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT)
				.size();
	}

	public boolean connect(final String address) {
		if (mBtAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		final BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
		// Any earlier link is closed first, dropping its queued writes, so at most one GATT is
		// held. autoConnect false makes this a direct connection attempt.
		close();
		mBluetoothGatt = device.connectGatt(this, false, mGattCallbacks);
		mBluetoothDeviceAddress = address;
		Log.d(TAG, "Create a new GATT connection to " + address);
		// True only means the connection attempt was created; ACTION_GATT_CONNECTED reports when
		// the link is up.
		return mBluetoothGatt != null;
	}

	public void disconnect(String address) {
		// Only the device last passed to connect is disconnected, and address must be non-null
		// whenever a GATT exists. The GATT object stays until close.
		if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress)) {
			mBluetoothGatt.disconnect();
		}
	}

	public void disconnectAll() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * Unlike disconnect, this releases the GATT object, so a later connect starts afresh. It also
	 * runs from onDestroy.
	 */
	public void close() {
		clearQueue();
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public int getNumServices() {
		if (mBluetoothGatt == null) {
			return 0;
		}
		return mBluetoothGatt.getServices().size();
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			// Returns null, not an empty list, when no GATT is held.
			return null;
		}
		return mBluetoothGatt.getServices();
	}

	/**
	 * Turns notifications of a characteristic on or off, locally and in its CCCD on the device.
	 */
	public boolean setCNotification(BluetoothGattCharacteristic characteristic,
			boolean enable) {
		if (mBluetoothGatt == null) {
			return false;
		}
		// The result reflects only the local registration. The descriptor write is queued, and its
		// outcome is neither returned nor broadcast.
		boolean ok = mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
		BluetoothGattDescriptor clientConfig = characteristic
				.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		// Without a CCCD, only the local setting changes.
		if (clientConfig != null) {
			clientConfig.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			queueWrite(clientConfig);
		}
		return ok;
	}

	/**
	 * Writes the characteristic's current value; ACTION_DATA_WRITE follows when the device
	 * acknowledges it.
	 */
	public void write(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt == null) {
			return;
		}
		queueWrite(characteristic);
	}

	public Intent getServiceIntent() {
		return new Intent(this, BluetoothLeService.class);
	}

	public void readrssi() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.readRemoteRssi();
		}
	}

	private synchronized void queueWrite(Object o) {
		mWriteQueue.add(o);
		// If a write is in flight, this one waits until that write's callback calls nextWrite.
		if (!mBusy) {
			nextWrite();
		}
	}

	// Starts the next queued write; a write that cannot start is dropped.
	private synchronized void nextWrite() {
		Object o = mWriteQueue.poll();
		// An empty queue, or no GATT after close, ends the chain and marks the queue idle.
		if (o == null || mBluetoothGatt == null) {
			mBusy = false;
			return;
		}
		mBusy = true;
		boolean started;
		if (o instanceof BluetoothGattDescriptor) {
			started = mBluetoothGatt.writeDescriptor((BluetoothGattDescriptor) o);
		} else {
			started = mBluetoothGatt.writeCharacteristic((BluetoothGattCharacteristic) o);
		}
		// A write the stack refuses gets no callback, so the next one is tried at once. The
		// recursion ends when the queue empties.
		if (!started) {
			Log.w(TAG, "write not started");
			nextWrite();
		}
	}

	private synchronized void clearQueue() {
		mWriteQueue.clear();
		mBusy = false;
	}
}
