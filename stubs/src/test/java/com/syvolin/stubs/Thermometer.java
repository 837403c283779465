/*
 * Stand-in for the Bluetooth LE thermometer, written for this project (the device can't be had here).
 * It is built on Robolectric's Bluetooth shadows: the device advertises its name to every running LE
 * scan (advertise()), accepts the app's GATT connection, serves the service and characteristics of
 * ble/UUIDConfig, and answers the commands the app writes:
 * - aa01 (time), aa07 (cycle strings): acknowledged, nothing else;
 * - aa03 with "yyyy-MM-dd HH:mm:ss" (sleep request): on aa04 the records that start at or after that
 *   time, each an "ACC yyyyMMddHHmm" header, 20-byte sample frames (x,y,z of three minutes and a
 *   temperature, big-endian 16-bit words) and "END yyyyMMddHHmm", then twenty 0x01 bytes; with no
 *   record, "ACC NO HISTORY". The device keeps one record per calendar day, so a night that runs past
 *   midnight is two records; it sends whole frames only (an incomplete last frame is dropped);
 * - aa03 with "yyyy-MM-dd" (temperature request): on aa04 the dump of the night that began that day,
 *   "BF 1.0 EL BT <start> 60 EL <one raw value per minute> EL ET <end> EL EF EL" in 20-byte frames
 *   (the last padded with zeros); raw values are hundredths of a degree (bean/ParsingXls).
 * Readings are given per night: samples[i] = {x, y, z, raw temperature} of minute i+1 after the start.
 */
package com.syvolin.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.syvolin.ble.UUIDConfig;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Thermometer {
	private static final UUID SERVICE = UUID.fromString(UUIDConfig.SERVICE_UUID);
	private static final UUID DATA = UUID.fromString(UUIDConfig.GET_IYYEE_DATA_SLEEP_DATA);
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** Every command written to the device, e.g. "aa03 2024-01-01 22:59:59". */
	public final List<String> commands = new ArrayList<String>();
	private final Map<Date, int[][]> nights = new LinkedHashMap<Date, int[][]>();
	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;

	public Thermometer(String name, String address) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Keeps a night's readings in the device's memory. */
	public Thermometer wear(Date start, int[][] samples) {
		nights.put(start, samples);
		return this;
	}

	/** One advertising packet: every LE scan running now sees the device. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			scan.onLeScan(device, -60, new byte[0]);
		}
	}

	public boolean connected() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	// A new connection: the device offers its service and accepts the link a moment later.
	private void accept(BluetoothGatt g) {
		gatt = g;
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (String code : new String[] { "aa01", "aa02", "aa03", "aa04", "aa05", "aa06", "aa07", "aa08", "aa09", "aa0a" }) {
			boolean command = (Integer.parseInt(code, 16) & 1) == 1;
			BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString("dddd" + code + "-93d4-4c06-bcba-e719578f1408"),
					command ? BluetoothGattCharacteristic.PROPERTY_WRITE : BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_WRITE);
			if (!command) c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(c);
			shadowOf(g).allowCharacteristicNotification(c);
		}
		shadowOf(g).addDiscoverableService(service);
		app = shadowOf(g).getGattCallback();
		shadowOf(g).setGattCallback(new Link());
		new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(device.getAddress()));
	}

	// Passes the link's events to the app and answers each command it writes.
	private class Link extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
			app.onConnectionStateChange(g, status, state);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicWrite(g, c, status);
			String text = new String(c.getValue(), StandardCharsets.US_ASCII);
			String code = c.getUuid().toString().substring(4, 8);
			commands.add(code + " " + text);
			if (code.equals("aa03")) send(text.length() == 10 ? dump(text) : sleep(text));
		}
	}

	private void send(List<byte[]> frames) {
		new Handler(Looper.getMainLooper()).post(() -> {
			BluetoothGattCharacteristic data = gatt.getService(SERVICE).getCharacteristic(DATA);
			for (byte[] frame : frames) {
				data.setValue(frame);
				app.onCharacteristicChanged(gatt, data, frame);
			}
		});
	}

	private List<byte[]> sleep(String from) {
		Date since = parse("yyyy-MM-dd HH:mm:ss", from);
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		List<byte[]> out = new ArrayList<byte[]>();
		for (Map.Entry<Date, int[][]> night : nights.entrySet()) {
			int[][] s = night.getValue();
			Date header = null;
			for (int f = 0; f + 3 <= s.length; f += 3) {
				Date first = minutes(night.getKey(), f + 1);
				if (header == null || !day.format(first).equals(day.format(header))) {
					if (header != null && !header.before(since)) out.add(ascii("END " + stamp(minutes(night.getKey(), f))));
					header = minutes(first, -1);
					if (!header.before(since)) out.add(ascii("ACC " + stamp(header)));
				}
				if (header.before(since)) continue;
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				for (int k = 0; k < 3; k++) for (int a = 0; a < 3; a++) word(frame, s[f + k][a]);
				word(frame, s[f][3]);
				out.add(frame.toByteArray());
			}
			if (header != null && !header.before(since)) out.add(ascii("END " + stamp(minutes(night.getKey(), s.length / 3 * 3))));
		}
		if (out.isEmpty()) return Arrays.asList(ascii("ACC NO HISTORY"));
		byte[] end = new byte[20];
		Arrays.fill(end, (byte) 1);
		out.add(end);
		return out;
	}

	private List<byte[]> dump(String date) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		text.writeBytes(ascii("BF 1.0 EL "));
		for (Map.Entry<Date, int[][]> night : nights.entrySet()) {
			if (!new SimpleDateFormat("yyyy-MM-dd").format(night.getKey()).equals(date)) continue;
			text.writeBytes(ascii("BT " + stamp(night.getKey()) + " 60 EL "));
			for (int[] sample : night.getValue()) word(text, sample[3]);
			text.writeBytes(ascii(" EL ET " + stamp(minutes(night.getKey(), night.getValue().length)) + " EL "));
		}
		text.writeBytes(ascii("EF EL"));
		byte[] all = text.toByteArray();
		List<byte[]> out = new ArrayList<byte[]>();
		for (int i = 0; i < all.length; i += 20) out.add(Arrays.copyOfRange(all, i, i + 20));
		return out;
	}

	private static void word(ByteArrayOutputStream out, int w) {
		out.write(w >> 8);
		out.write(w);
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static String stamp(Date d) {
		return new SimpleDateFormat("yyyyMMddHHmm").format(d);
	}

	private static Date minutes(Date d, int n) {
		return new Date(d.getTime() + n * 60000L);
	}

	private static Date parse(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (java.text.ParseException e) {
			return new Date(0);
		}
	}
}
