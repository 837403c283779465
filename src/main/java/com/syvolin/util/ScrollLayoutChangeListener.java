/*
 * Single-method callback that receives a screen number and an index.
 */
package com.syvolin.util;

public interface ScrollLayoutChangeListener {
	public void doChange(int whichScreen, int index);
}
