package com.syvolin.widget.table;

/**
 * One day of LineChar2: the flags are 1 when the day is marked for period, secretion,
 * ovulation pain, abnormal bleeding, intercourse and medication.
 */
public class Status {
	private int day;
	private int period;
	private int secretions;
	private int pain;
	private int blood;
	private int sex;
	private int drug;

	public Status(int day, int period, int secretions, int pain, int blood, int sex, int drug) {
		this.day = day;
		this.period = period;
		this.secretions = secretions;
		this.pain = pain;
		this.blood = blood;
		this.sex = sex;
		this.drug = drug;
	}

	public int getPeriod() {
		return period;
	}

	public int getSecretions() {
		return secretions;
	}

	public int getPain() {
		return pain;
	}

	public int getBlood() {
		return blood;
	}

	public int getSex() {
		return sex;
	}

	public int getDrug() {
		return drug;
	}
}
