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

	public String getTitle() {
		return title;
	}

	public ArrayList<String> getTid() {
		return tid;
	}
}
