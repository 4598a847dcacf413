package com.pelvavex.android.onlineexamination.syyh.entity;

import java.util.ArrayList;

/** One part of a paper: its id, title and the ids of its questions in order. */
public class XingCe_Question_Body {

	private String bodyid;
	private String title;
	private ArrayList<String> tid;

	public String getBodyid() {
		return bodyid;
	}

	public void setBodyid(String bodyid) {
		this.bodyid = bodyid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<String> getTid() {
		return tid;
	}

	public void setTid(ArrayList<String> tid) {
		this.tid = tid;
	}
}
