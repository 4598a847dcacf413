/*
 * Builds a column of tappable cells from the JSON list in the "my_question_list" extra, with the
 * "title" and "time" extras above it. Each cell's text, colours and the result code it returns
 * come from three protected hooks (isAnswered, cellColor, pickResult), which
 * Answer_Report_Shijuan_Activity overrides to colour cells right or wrong and to return 100. A
 * pick sets that result code with the cell's sort_id and closes the screen.
 */
package com.pelvavex.android.onlineexamination.syyh;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvavex.android.onlineexamination.syyh.entity.My_Bodys;
import com.pelvavex.android.onlineexamination.syyh.entity.My_QuestionInfo;

import java.util.ArrayList;

/**
 * Lists the questions of "my_question_list", a cell each with its sort_id and whether it is
 * answered. Picking one returns 123 with its sort_id.
 */
public class Answer_Card_Activity extends BaseActivity {

	/**
	 * Protected and filled in onCreate, so a subclass can count over it after calling
	 * super.onCreate.
	 */
	protected ArrayList<My_Bodys> my_question_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_card);
		// The TypeToken keeps the element type, so Gson builds My_Bodys objects; the extra must be
		// present for the loop below to run.
		my_question_list = new Gson().fromJson(
				getIntent().getStringExtra("my_question_list"),
				new TypeToken<ArrayList<My_Bodys>>() {
				}.getType());
		((TextView) findViewById(R.id.card_title)).setText(getIntent()
				.getStringExtra("title"));
		((TextView) findViewById(R.id.card_info)).setText(getIntent()
				.getStringExtra("time"));
		LinearLayout list = (LinearLayout) findViewById(R.id.card_list);
		// One cell for each question, body by body and in list order within a body, with no cell
		// for the body itself.
		for (My_Bodys bodys : my_question_list) {
			for (final My_QuestionInfo info : bodys.getQuestion_list()) {
				TextView cell = new TextView(this);
				boolean answered = isAnswered(info);
				// For example, sort_id "3" with user_answer "B" gives "3. B"; an unanswered
				// question gets the fixed text after "3. " instead.
				cell.setText(info.getSort_id() + ". "
						+ (answered ? info.getUser_answer() : "\u672a\u4f5c\u7b54"));
				cell.setPadding(24, 24, 24, 24);
				cell.setTextColor(Color.parseColor(answered ? "#ffffff" : "#333333"));
				cell.setBackgroundColor(Color.parseColor(cellColor(info)));
				cell.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// info is captured per cell, so each listener returns its own sort_id; the
						// code comes from pickResult so subclasses change it without handling
						// clicks.
						setResult(pickResult(), new Intent().putExtra("sort_id",
								info.getSort_id()));
						finish();
					}
				});
				list.addView(cell);
			}
		}
	}

	/**
	 * Both null and "" count as unanswered; any other text, even a space, counts as answered.
	 */
	protected boolean isAnswered(My_QuestionInfo info) {
		return info.getUser_answer() != null && !"".equals(info.getUser_answer());
	}

	protected String cellColor(My_QuestionInfo info) {
		return isAnswered(info) ? "#2b7bcc" : "#e0e0e0";
	}

	protected int pickResult() {
		return 123;
	}
}
