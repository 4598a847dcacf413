package com.pelvavex.android.onlineexamination.syyh.entity;

/** The paper's head: title, time limit in minutes, the day it was stored and the paper id. */
public class XingCe_Question_Info {

	private String title;
	private String timelimit;
	private String date;
	private String id;

	public String getTitle() {
		return title;
	}

	public String getTimelimit() {
		return timelimit;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getId() {
		return id;
	}
}
