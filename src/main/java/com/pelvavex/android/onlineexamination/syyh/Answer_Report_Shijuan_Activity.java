package com.pelvavex.android.onlineexamination.syyh;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvavex.android.onlineexamination.syyh.entity.My_Bodys;
import com.pelvavex.android.onlineexamination.syyh.entity.My_QuestionInfo;
import com.pelvavex.android.onlineexamination.syyh.utils.Tools;

/**
 * Report of a submitted paper: the correct (user_answer holds answer's options in any order),
 * answered and total counts and a cell a question, green when correct and red when wrong.
 * Picking one returns 100 with its sort_id; leaving returns 10.
 */
public class Answer_Report_Shijuan_Activity extends Answer_Card_Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int correct = 0, answered = 0, total = 0;
		for (My_Bodys bodys : my_question_list) {
			for (My_QuestionInfo info : bodys.getQuestion_list()) {
				total++;
				answered += isAnswered(info) ? 1 : 0;
				correct += isCorrect(info) ? 1 : 0;
			}
		}
		((TextView) findViewById(R.id.card_info)).setText(getString(
				R.string.report, correct, answered, total)
				+ "  " + getIntent().getStringExtra("time"));
	}

	private boolean isCorrect(My_QuestionInfo info) {
		return isAnswered(info) && Tools.isSameAnswer(info.getAnswer(), info.getUser_answer());
	}

	@Override
	protected String cellColor(My_QuestionInfo info) {
		if (!isAnswered(info)) {
			return "#e0e0e0";
		}
		return isCorrect(info) ? "#619916" : "#c31f28";
	}

	@Override
	protected int pickResult() {
		return 100;
	}

	@Override
	public void onBackPressed() {
		setResult(10);
		finish();
	}
}
