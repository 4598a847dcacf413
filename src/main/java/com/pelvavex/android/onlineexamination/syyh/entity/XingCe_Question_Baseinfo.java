package com.pelvavex.android.onlineexamination.syyh.entity;

/** Shared material of several questions: HTML that may hold images, and a picture. */
public class XingCe_Question_Baseinfo {

	private String content;
	private String titles;

	public String getContent() {
		return content;
	}

	public String getTitles() {
		return titles;
	}
}
