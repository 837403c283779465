/*
 * Carries one day's log as public fields with getters and setters that pass values straight
 * through, with no checks or conversion. Unlike BodyLog, its setWeight takes a float, so a weight
 * such as 52.5 keeps its decimal. Both the fields and the accessors can be used, and either path
 * stores the same value.
 */
package com.syvolin.bean;

/**
 * The same daily record as BodyLog without IsShow. SyvoLin.bodyList holds these.
 */
public class BodyLog_New {
	/**
	 * Fields are public, so code may set them directly and bypass the setters entirely.
	 */
	public int ID;
	public String Date;
	public float Temperature;
	/**
	 * Left at 0.0 until set.
	 */
	public float Weight; // 体重
	public int Period; // 安全期 经期
	public int PeriodGone; // 经期是否来过
	public int Secretions;
	public int Pain;
	public int Blood;
	public int Sex;
	public int Drug;
	public String Bak;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public float getTemperature() {
		return Temperature;
	}

	public void setTemperature(float temperature) {
		Temperature = temperature;
	}

	public float getWeight() {
		return Weight;
	}

	public void setWeight(float weight) {
		Weight = weight;
	}

	public int getPeriod() {
		return Period;
	}

	public void setPeriod(int period) {
		Period = period;
	}

	public int getPeriodGone() {
		return PeriodGone;
	}

	public void setPeriodGone(int periodGone) {
		PeriodGone = periodGone;
	}

	public int getSecretions() {
		return Secretions;
	}

	public void setSecretions(int secretions) {
		Secretions = secretions;
	}

	public int getPain() {
		return Pain;
	}

	public void setPain(int pain) {
		Pain = pain;
	}

	public int getBlood() {
		return Blood;
	}

	public void setBlood(int blood) {
		Blood = blood;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public int getDrug() {
		return Drug;
	}

	public void setDrug(int drug) {
		Drug = drug;
	}

	public String getBak() {
		return Bak;
	}

	public void setBak(String bak) {
		Bak = bak;
	}

}
