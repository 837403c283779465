package com.syvolin.widget.table;

/**
 * One day of LineChar2: flags a to f are 1 when the day is marked for period, secretion,
 * ovulation pain, abnormal bleeding, intercourse and medication.
 */
public class Status {
	private int day;
	private int a;
	private int b;
	private int c;
	private int d;
	private int e;
	private int f;

	public Status(int day, int a, int b, int c, int d, int e, int f) {
		this.day = day;
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
		this.f = f;
	}

	public int getA() {
		return a;
	}

	public int getB() {
		return b;
	}

	public int getC() {
		return c;
	}

	public int getD() {
		return d;
	}

	public int getE() {
		return e;
	}

	public int getF() {
		return f;
	}
}
