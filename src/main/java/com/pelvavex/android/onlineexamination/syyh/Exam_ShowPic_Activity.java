/*
 * Reads the Bitmap that its opener stored with setToShowPic on the application object into a new
 * ImageView, which becomes the whole content view with no layout file.
 */
package com.pelvavex.android.onlineexamination.syyh;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the application's picture full size; a tap closes it.
 */
public class Exam_ShowPic_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		// A null picture leaves the view empty.
		image.setImageBitmap(((MyOnlineExamination_Application) getApplicationContext())
				.getToShowPic());
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
	}
}
