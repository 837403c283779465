package com.syvolin.widget.table;

/**
 * One point of LineChar: x is the day column, y the temperature row in half rows.
 */
public class Coordinate {
	private int x;
	private int y;

	public Coordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
