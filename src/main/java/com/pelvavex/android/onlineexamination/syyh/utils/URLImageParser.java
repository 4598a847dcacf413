/*
 * Supplies the images of Html text. getDrawable looks for a cached file named after the image URL.
 * When there is none, it shows the loading view and starts ImageTask, which downloads the image
 * and saves it under that same name. On success ImageTask asks the listener to render the text
 * again, so the next getDrawable finds the file.
 */
package com.pelvavex.android.onlineexamination.syyh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvavex.android.onlineexamination.syyh.MyOnlineExamination_Application;

import java.io.IOException;

import org.apache.http.util.EntityUtils;

/**
 * Serves the images of HTML text: a cached image scaled to the container's width, else the
 * loading bar shows while the image is downloaded into the cache, after which the listener is
 * told to render the text again.
 */
public class URLImageParser implements Html.ImageGetter {

	public interface OnLoadOkListener {
		void invalidate();
	}

	private TextView textView;
	private Context context;
	private int containerWidth;
	private RelativeLayout loading;
	private OnLoadOkListener onLoadOkListener;

	public URLImageParser(TextView textView, Context context,
			int containerWidth, RelativeLayout loading) {
		this.textView = textView;
		this.context = context;
		this.containerWidth = containerWidth;
		this.loading = loading;
	}

	public void setOnLoadOkListener(OnLoadOkListener onLoadOkListener) {
		this.onLoadOkListener = onLoadOkListener;
	}

	@Override
	public Drawable getDrawable(String source) {
		String path = ((MyOnlineExamination_Application) context
				.getApplicationContext()).getFile_image_path()
				+ Tools.changeUrl2Path(source) + "img";
		Bitmap bm = BitmapUtils.getBitmap(path, containerWidth);
		if (bm != null) {
			BitmapDrawable drawable = new BitmapDrawable(
					context.getResources(), bm);
			// Without bounds a BitmapDrawable has zero size, so the span would draw nothing.
			drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
			return drawable;
		}
		loading.setVisibility(View.VISIBLE);
		// The params go in the order doInBackground reads them: the URL first, then the cache
		// path.
		new ImageTask().execute(source, path);
		return null;
	}

	class ImageTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				BitmapUtils.save(BitmapUtils.getBitmap(EntityUtils
						.toByteArray(HttpUtil.getEntity(params[0], null, 1)), 1),
						params[1]);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// The loading view is hidden whether or not the download worked. The text is redrawn
			// only on success and only when a listener is set.
			loading.setVisibility(View.GONE);
			if (ok && onLoadOkListener != null) {
				onLoadOkListener.invalidate();
				textView.invalidate();
			}
		}
	}
}
