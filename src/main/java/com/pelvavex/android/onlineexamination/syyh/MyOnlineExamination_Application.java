package com.pelvavex.android.onlineexamination.syyh;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Holds what the screens share: the exam server's base URL (the url_host setting), the session id
 * that login gives (kept in prefs "online" so a later start has it), the image cache folder and the
 * picture that Exam_ShowPic_Activity shows.
 */
public class MyOnlineExamination_Application extends Application {

	private static MyOnlineExamination_Application instance;
	private Bitmap toShowPic;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * The app's folder on external storage, for File_Tool.
	 */
	public static File getExternal_path() {
		return instance.getExternalFilesDir(null);
	}

	public String getUrl_host() {
		return getString(R.string.url_host);
	}

	public String getSid() {
		return getSharedPreferences("online", Context.MODE_PRIVATE).getString(
				"sid", "");
	}

	public void setSid(String sid) {
		getSharedPreferences("online", Context.MODE_PRIVATE).edit()
				.putString("sid", sid).commit();
	}

	/**
	 * The image cache folder, ending in "/".
	 */
	public String getFile_image_path() {
		File dir = new File(getCacheDir(), "images");
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	public Bitmap getToShowPic() {
		return toShowPic;
	}

	public void setToShowPic(Bitmap toShowPic) {
		this.toShowPic = toShowPic;
	}
}
