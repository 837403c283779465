/*
 * Holds one day's body log in public fields with matching getters and setters. WeightActivity gets
 * one from SelectBodyByLogDate for a yyyy-MM-dd date and reads only its weight. A null result
 * there means no row for that date.
 */
package com.syvolin.bean;

public class BodyLog {
	public int ID;
	public String Date;
	public float Temperature;
	public int Period; // 安全期 经期
	public int Secretions;
	public int Pain;
	/**
	 * Stored as a float, so getWeight returns decimals such as 0.0 even for whole values.
	 */
	public float Weight;
	public int Blood;
	public int Sex;
	public int Drug;
	public String Bak;
	public int IsShow;
	public int PeriodGone;

	public float getWeight() {
		return Weight;
	}

	/**
	 * Takes an int, so setWeight(52) stores 52.0. A fractional value cannot pass through this
	 * setter and must be assigned to the field directly.
	 */
	public void setWeight(int weight) {
		Weight = weight;
	}

	public int getPeriodGone() {
		return PeriodGone;
	}

	public void setPeriodGone(int periodGone) {
		PeriodGone = periodGone;
	}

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

	public int getPeriod() {
		return Period;
	}

	public void setPeriod(int period) {
		Period = period;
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

	public int getIsShow() {
		return IsShow;
	}

	public void setIsShow(int isShow) {
		IsShow = isShow;
	}

}
