/*
 * A Gson bean for one question entry in the "my_question_list" JSON. The card and report screens
 * use sort_id for the cell label and the picked result, and they compare user_answer with answer
 * to colour each cell.
 */
package com.pelvavex.android.onlineexamination.syyh.entity;

/** The answer record of one question; iscollect is null, "" or "0" when not collected. */
public class My_QuestionInfo {

	private String sort_id;
	private String tid;
	private int ttype;
	/**
	 * Answer_Card_Activity treats null and "" alike, as not answered.
	 */
	private String user_answer;
	private String answer;
	private String iscollect;

	public String getSort_id() {
		return sort_id;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getTtype() {
		return ttype;
	}

	public void setTtype(int ttype) {
		this.ttype = ttype;
	}

	public String getUser_answer() {
		return user_answer;
	}

	public void setUser_answer(String user_answer) {
		this.user_answer = user_answer;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getIscollect() {
		return iscollect;
	}

	public void setIscollect(String iscollect) {
		this.iscollect = iscollect;
	}
}
