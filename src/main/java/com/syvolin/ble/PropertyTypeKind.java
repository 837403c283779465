/*
 * Byte codes for device property kinds: current time, power, interval setting, calibration data
 * and transmit power.
 */
package com.syvolin.ble;

public class PropertyTypeKind {
	public final static byte CURRENT_TIME = 0x1;
	
	public final static byte CURRENT_POWER = 0x2;
	
	public final static byte SET_INTERVAL = 0x3;
	
	public final static byte GET_CALIBRATE_DATA = 0x4;
	
	public final static byte SET_TXPOWER = 0x5;
}
