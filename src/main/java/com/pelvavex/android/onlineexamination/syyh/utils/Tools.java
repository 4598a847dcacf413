package com.pelvavex.android.onlineexamination.syyh.utils;

/**
 * Small helpers shared by the screens.
 */
public class Tools {

	/**
	 * Turns a URL into a file name for the image cache: every character other than a letter or a
	 * digit becomes "_".
	 */
	public static String changeUrl2Path(String url) {
		return url.replaceAll("[^A-Za-z0-9]", "_");
	}
}
