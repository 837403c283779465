/*
 * A mutable record filled through one setter per field. Each setter stores its argument as given,
 * so nothing here checks that a flag is 0 or 1 or that the date is well formed.
 */
package com.syvolin.model;

/**
 * One day's plan: its date, temperature text and six flags, each 1 when marked and 0 when not.
 */
public class Women {
	private String date;
	private String temperature;
	private int shengliqi;
	private int fenmiwu;
	private int pailuan;
	private int yichang;
	private int tongfang;
	private int fuyao;

	public void setDate(String date) {
		this.date = date;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public void setShengliqi(int shengliqi) {
		this.shengliqi = shengliqi;
	}

	public void setFenmiwu(int fenmiwu) {
		this.fenmiwu = fenmiwu;
	}

	public void setPailuan(int pailuan) {
		this.pailuan = pailuan;
	}

	public void setYichang(int yichang) {
		this.yichang = yichang;
	}

	public void setTongfang(int tongfang) {
		this.tongfang = tongfang;
	}

	public void setFuyao(int fuyao) {
		this.fuyao = fuyao;
	}
}
