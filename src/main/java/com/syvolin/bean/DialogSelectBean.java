package com.syvolin.bean;

/**
 * One row of a single-choice list: its text and whether it is checked.
 */
public class DialogSelectBean {
	private String content;
	private boolean ischecked;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
