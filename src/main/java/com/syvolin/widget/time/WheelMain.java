/*
 * An empty public class: it holds no state and defines no behaviour.
 */
package com.syvolin.widget.time;

public class WheelMain {
}
