package com.syvolin.bean;

/**
 * Converts the thermometer's raw reading to degrees Celsius.
 */
public class ParsingXls {
	// The raw value is taken as hundredths of a degree Celsius: callers keep raw values from 667 to
	// 5302 and show 34-42 °C, so 3650 gives 36.5.
	public static float getTemper(int raw) {
		return raw / 100f;
	}
}
