/*
 * Adapts a list of BleDeviceInfo for a list view, one row per device showing its Bluetooth name
 * and address. Rows are inflated from listitem_device and reused when the list hands one back.
 */
package com.syvolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvolin.activity.R;
import com.syvolin.ble.BleDeviceInfo;

import java.util.List;

/**
 * Shows the scanned devices, name and address. The list is the scan's own list, not a copy, so
 * notifyDataSetChanged shows what the scan has added.
 */
public class DeviceListAdapter extends BaseAdapter {
	private Context context;
	private List<BleDeviceInfo> mDevices;

	public DeviceListAdapter(Context context, List<BleDeviceInfo> devices) {
		this.context = context;
		mDevices = devices;
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated. A recycled convertView already has both text views, and both
		// are overwritten below, so no earlier device's text remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_device, parent, false);
		}
		BleDeviceInfo device = mDevices.get(position);
		((TextView) convertView.findViewById(R.id.device_name)).setText(device
				.getBluetoothDevice().getName());
		((TextView) convertView.findViewById(R.id.device_address)).setText(device
				.getBluetoothDevice().getAddress());
		return convertView;
	}
}
