package com.pelvavex.android.onlineexamination.syyh.model;

import com.pelvavex.android.onlineexamination.syyh.utils.HttpUtil;

import java.io.IOException;

import org.apache.http.util.EntityUtils;

/**
 * Plain GET requests to the exam server.
 */
public class HTTP_Tool {

	/**
	 * Returns the body as text, or "" when the request fails.
	 */
	public static String getData(String url) {
		try {
			return EntityUtils.toString(HttpUtil.getEntity(url, null, 1), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
