package com.pelvavex.android.onlineexamination.syyh.view;

import android.app.Dialog;
import android.content.Context;

import com.pelvavex.android.onlineexamination.syyh.R;

/**
 * Asks whether to submit while some questions are unanswered. The caller finds the yes and no
 * buttons in mDialog and sets what they do.
 */
public class Pop_Question_Submit_ISFinished {

	public Dialog mDialog;

	public Pop_Question_Submit_ISFinished(Context context) {
		mDialog = new Dialog(context);
		mDialog.setContentView(R.layout.pop_question_submit);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
