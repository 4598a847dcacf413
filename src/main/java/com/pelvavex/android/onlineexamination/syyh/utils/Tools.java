package com.pelvavex.android.onlineexamination.syyh.utils;

import java.util.Arrays;
import java.util.TreeSet;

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

	/**
	 * True when both answers hold the same comma-separated options in any order, so "C,A" matches
	 * "A,C"; false when either is null.
	 */
	public static boolean isSameAnswer(String answer, String user_answer) {
		return answer != null && user_answer != null
				&& new TreeSet<String>(Arrays.asList(answer.split(","))).equals(
						new TreeSet<String>(Arrays.asList(user_answer.split(","))));
	}
}
