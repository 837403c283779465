/*
 * Holds the UUID strings of one Bluetooth service and its characteristics, grouped as data and
 * config pairs. Every characteristic string comes from format and differs from the service UUID
 * only in the four hex digits after "dddd". getUUID turns any of these strings into a
 * java.util.UUID.
 */
package com.syvolin.ble;

import android.util.Log;

import java.util.UUID;

public class UUIDConfig {
	
	public final static String SERVICE_UUID = "dddd1e08-93d4-4c06-bcba-e719578f1408";

	public final static String GET_IYYEE_DATA_TIME = format("aa02");
	
	public final static String GET_IYYEE_CONFIG_TIME = format("aa01");

	public final static String GET_IYYEE_DATA_SLEEP_DATA = format("aa04");
	
	public final static String GET_IYYEE_CONFIG_SLEEP_DATA = format("aa03");
	
	public final static String GET_IYYEE_DATA_TEMPERATURE_DATA = format("aa04");

	public final static String GET_IYYEE_CONFIG_TEMPERATURE_DATA = format("aa03");
	
	public final static String HISTORY_VALUE_SYNC_DATA_UDID = format("aa06");
	public final static String HISTORY_VALUE_SYNC_CONFIG_UDID = format("aa05");
	
	public final static String CURRENT_POWER_VALUE_DATA_UDID = format("aa08");
	public final static String CURRENT_POWER_VALUE_CONFIG_UDID = format("aa07");
	
	public final static String SERIES_ID_DATA_UDID = format("aa0a");
	public final static String SERIES_ID_CONFIG_UDID = format("aa09");
	
	/**
	 * Fills the four hex digits into the shared template; for example "aa02" gives
	 * "ddddaa02-93d4-4c06-bcba-e719578f1408".
	 */
	private static String format(String _serviceID) {
		return String.format("dddd%s-93d4-4c06-bcba-e719578f1408", _serviceID);
	}
	
	/**
	 * UUID.fromString throws IllegalArgumentException when the string is not in the standard UUID
	 * form.
	 */
	public static UUID getUUID(String _uuid) {
		Log.i("0507", "getUUID");
		return UUID.fromString(_uuid);
	}
}
