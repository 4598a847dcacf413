package com.pelvavex.android.onlineexamination.syyh.entity;

/** Where a pager position's question stands: body index, index in the body, question id. */
public class My_Question_Number {

	private int bodys_id;
	private int list_id;
	private String tid;

	public int getBodys_id() {
		return bodys_id;
	}

	public void setBodys_id(int bodys_id) {
		this.bodys_id = bodys_id;
	}

	public int getList_id() {
		return list_id;
	}

	public void setList_id(int list_id) {
		this.list_id = list_id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
