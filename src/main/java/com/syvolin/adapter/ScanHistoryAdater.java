/*
 * Declares an empty public class with no members.
 */
package com.syvolin.adapter;

public class ScanHistoryAdater {
}
