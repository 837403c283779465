/*
 * A plain holder of two public TextView fields, set and read directly by callers.
 */
package com.syvolin.model;

import android.widget.TextView;

public class ViewHolder {
	public TextView text1;
	public TextView text2;
}
