package com.pelvavex.android.onlineexamination.syyh.entity;

/**
 * One question. ttype: 1 single choice, 2 true/false, 3 fill-in, 4 question-and-answer, 5 multiple
 * choice. option holds the options joined by "&&", answer the letters ("A,C"), panswers an
 * earlier answer.
 */
public class XingCe_Question_Proinfo {

	private int ttype;
	private String title;
	private String titles;
	private String baseid;
	private String option;
	private String optionnum;
	private String answer;
	private String analysis;
	private String content;
	private String kd;
	private String panswers;

	public int getTtype() {
		return ttype;
	}

	public String getTitle() {
		return title;
	}

	public String getTitles() {
		return titles;
	}

	public String getBaseid() {
		return baseid;
	}

	public String getOption() {
		return option;
	}

	public String getOptionnum() {
		return optionnum;
	}

	public String getAnswer() {
		return answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public String getContent() {
		return content;
	}

	public String getKd() {
		return kd;
	}

	public String getPanswers() {
		return panswers;
	}

	public void setPanswers(String panswers) {
		this.panswers = panswers;
	}
}
