/*
 * Reuses the parent's submit dialog with another message, and hides the second text and the no
 * button so that only the yes button is left for the caller to wire.
 */
package com.pelvavex.android.onlineexamination.syyh.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelvavex.android.onlineexamination.syyh.R;

/**
 * Says that nothing is answered yet; it has only the yes button.
 */
public class Pop_Question_Submit_ISnull extends Pop_Question_Submit_ISFinished {

	public Pop_Question_Submit_ISnull(Context context) {
		super(context);
		((TextView) mDialog.findViewById(R.id.appupdate_ok_text))
				.setText(R.string.submit_null);
		mDialog.findViewById(R.id.appupdate_ok_text1).setVisibility(View.GONE);
		mDialog.findViewById(R.id.s_appupdate_ok_no).setVisibility(View.GONE);
	}
}
