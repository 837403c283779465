/*
 * Holds one sleep-history entry: a date string plus deep and shallow sleep durations, all set
 * together by the constructor and changeable through setters.
 */
package com.syvolin.bean;

public class HistorySleepBean {

	public String dates;
	/**
	 * The single constructor always overwrites these zero initializers.
	 */
	public double duration_deep = 0;
	public double duration_shallow = 0;

	public HistorySleepBean(String dates, double duration_deep,
			double duration_shallow) {
		this.dates = dates;
		this.duration_deep = duration_deep;
		this.duration_shallow = duration_shallow;
	}

	public String getDates() {
		return dates;
	}

	public void setDates(String dates) {
		this.dates = dates;
	}

	public double getDuration_deep() {
		return duration_deep;
	}

	public void setDuration_deep(double duration_deep) {
		this.duration_deep = duration_deep;
	}

	public double getDuration_shallow() {
		return duration_shallow;
	}

	public void setDuration_shallow(double duration_shallow) {
		this.duration_shallow = duration_shallow;
	}
}
